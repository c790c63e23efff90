/*
 * Holds one login session record as string fields: id, email, IP, source, status, login and logout
 * times, user id and user type. Every field starts as an empty string, the copy constructor
 * duplicates a record field by field, and identity rests on login_id alone, so equals and hashCode
 * treat two records with the same login id as one session whatever their other fields hold.
 */
package com.evvotec.childjournal.model;

public class LogInStatus {

    /**
     * Sole identity key for equals and hashCode, starting empty rather than null.
     */
    private String login_id = "";
    private String email = "";
    private String ip = "";
    private String login_from = "";
    private String login_status = "";
    private String login_time = "";
    private String logout_time = "";
    private String user_id = "";
    private String user_type = "";

    public LogInStatus() {
    }

    /**
     * Helper that returns null for null input instead of the text "null".
     */
    private String toString(Object var) {
        return var == null ? null : var.toString();
    }

    /**
     * Reads each of the nine fields through its getter; the strings are shared, which is harmless
     * because String is immutable.
     */
    public LogInStatus(LogInStatus pt) {
        this.login_id = pt.getLogin_id();
        this.email = pt.getEmail();
        this.ip = pt.getIp();
        this.login_from = pt.getLogin_from();
        this.login_status = pt.getLogin_status();
        this.login_time = pt.getLogin_time();
        this.logout_time = pt.getLogout_time();
        this.user_id = pt.getUser_id();
        this.user_type = pt.getUser_type();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match rather than instanceof, so a subclass instance never equals a
        // LogInStatus.
        if (LogInStatus.class != obj.getClass())
            return false;

        LogInStatus other = (LogInStatus) obj;
        // Only login_id is compared, so records differing only in times or status are equal.
        return login_id.equals(other.login_id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing login_id alone, with null mapped to 0.
        return login_id == null ? 0 : login_id.hashCode();
    }

    public String getEmail() {
        return email;
    }

    public String getIp() {
        return ip;
    }

    public String getLogin_from() {
        return login_from;
    }

    public String getLogin_id() {
        return login_id;
    }

    public String getLogin_status() {
        return login_status;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getLogout_time() {
        return logout_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLogin_from(String login_from) {
        this.login_from = login_from;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setLogout_time(String logout_time) {
        this.logout_time = logout_time;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
