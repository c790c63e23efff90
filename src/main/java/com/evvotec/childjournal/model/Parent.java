/*
 * Holds one parent account: names, email, phone, daycare and check codes, status, user id and
 * token, user type, emergency pickup person details, and a map named student from string keys to
 * Boolean flags. It is built either empty for setters or from a key-value map. The map constructor
 * treats fields differently: most values are copied unconditionally, so a missing key sets them to
 * null, while user_type and the emergency fields are copied only when present. The name getters
 * substitute empty strings, so getFullName never prints null.
 */
package com.evvotec.childjournal.model;

import java.util.HashMap;
import java.util.Map;

public class Parent {

    /**
     * The emergency pickup fields default to empty and keep that value when the map lacks their
     * keys.
     */
    private String emergency_pick_person_name = "";

    private String emergency_pick_person_code = "";

    private String emergency_pick_person_phone = "";

    private String daycare_code;

    private String first_name;

    private String last_name;

    private String parent_check_code;

    private String parent_email;

    private String parents_code;

    /**
     * Starts empty, but the map constructor overwrites it with null when the status key is
     * missing.
     */
    private String status = "";

    private String user_id;

    private String user_idToken;

    /**
     * Initialised empty so a parent built through setters has a usable map; the map constructor
     * replaces it, possibly with null.
     */
    private HashMap<String, Boolean> student = new HashMap<>();

    private String phone_number;

    private String user_type;

    public Parent() {
    }

    public Parent(Map<String, Object> map) {
        if (map != null) {
            // Unconditional copies: each key absent from the map becomes null here, even for
            // fields with an empty default.
            this.daycare_code = toString(map.get("daycare_code"));
            this.first_name = toString(map.get("first_name"));
            this.last_name = toString(map.get("last_name"));
            this.parent_check_code = toString(map.get("parent_check_code"));
            this.parent_email = toString(map.get("parent_email"));
            this.parents_code = toString(map.get("parents_code"));
            this.status = toString(map.get("status"));
            this.user_id = toString(map.get("user_id"));
            this.user_idToken = toString(map.get("user_idToken"));

            // Raw cast of the stored value, which must be a HashMap rather than just any Map or a
            // ClassCastException is thrown; a missing key leaves student null.
            this.student = (HashMap) map.get("student");

            this.phone_number = toString(map.get("phone_number"));

            // Skips both null and empty user_type, keeping the field's prior value, which is null
            // for a fresh object.
            if (((map.get("user_type") != null) && !"".equals(map.get("user_type")))) {
                this.user_type = toString(map.get("user_type"));
            }

            if ((map.get("emergency_pick_person_name") != null))
                emergency_pick_person_name = toString(map.get("emergency_pick_person_name"));
            if ((map.get("emergency_pick_person_phone") != null))
                emergency_pick_person_phone = toString(map.get("emergency_pick_person_phone"));
            if ((map.get("emergency_pick_person_code") != null))
                emergency_pick_person_code = toString(map.get("emergency_pick_person_code"));

        }
    }

    /**
     * Converts any value with its own toString, e.g. a Long 5 becomes "5", while null stays null.
     */
    private String toString(Object var) {
        return var == null ? null : var.toString();
    }

    public String getDaycare_code() {
        return this.daycare_code;
    }

    public void setDaycare_code(String daycare_code) {
        this.daycare_code = daycare_code;
    }

    public String getFirst_name() {
        // Null becomes empty so callers can concatenate the name safely.
        return this.first_name == null ? "" : this.first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return this.last_name == null ? "" : this.last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getParent_check_code() {
        return this.parent_check_code;
    }

    public void setParent_check_code(String parent_check_code) {
        this.parent_check_code = parent_check_code;
    }

    public String getParent_email() {
        return this.parent_email;
    }

    public void setParent_email(String parent_email) {
        this.parent_email = parent_email;
    }

    public String getParents_code() {
        return this.parents_code;
    }

    public void setParents_code(String parents_code) {
        this.parents_code = parents_code;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_idToken() {
        return this.user_idToken;
    }

    public void setUser_idToken(String user_idToken) {
        this.user_idToken = user_idToken;
    }

    public HashMap<String, Boolean> getStudent() {
        return this.student;
    }

    public void setStudent(HashMap<String, Boolean> student) {
        this.student = student;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getFullName() {
        // Joins with one space, so a first name alone gives that name plus a trailing space and
        // two missing names give a single space.
        return getFirst_name() + " " + getLast_name();
    }

    // Emergency(Pick Person) Details
    public String getEmergencyPickPersonName() {
        return emergency_pick_person_name;
    }

    public void setEmergencyPickPersonName(String pick_person_name) {
        this.emergency_pick_person_name = pick_person_name;
    }

    public String getEmergencyPickPersonPhone() {
        return emergency_pick_person_phone;
    }

    public void setEmergencyPickPersonPhone(String pick_person_phone) {
        this.emergency_pick_person_phone = pick_person_phone;
    }

    public String getEmergency_pick_person_code() {
        return emergency_pick_person_code;
    }

    public void setEmergency_pick_person_code(String emergency_pick_person_code) {
        this.emergency_pick_person_code = emergency_pick_person_code;
    }
}
