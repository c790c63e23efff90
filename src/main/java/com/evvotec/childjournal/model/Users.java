/*
 * Holds the sign-in subset of an account record: id, tokens, status, email, login status, role and
 * an email-verified flag. It is built from a raw database map whose scalars are turned into
 * Strings, and it exposes @PropertyName accessors that tie each field to its snake_case key.
 * Because a constructor with an argument is declared, the class has no no-argument constructor.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.Map;

public class Users {

    private String mUserId;
    private String mUserIdToken;
    private String mUserRefreshToken;
    private String status;
    private String user_email;
    private String loginStatus;
    private String userRole;
    private boolean emailVerified;

    /**
     * Returns null for a null input and obj.toString() otherwise, so a numeric value such as 7
     * becomes "7".
     */
    private String getString(Object obj) {
        if (obj != null)
            return obj.toString();
        return null;
    }

    /**
     * A null map leaves every field null or false. The id, tokens, status and email are always
     * assigned, becoming null when their key is absent. Login status, role and the verified flag
     * change only when their key exists.
     */
    public Users(Map<String, Object> map) {
        if (map != null) {
            setUserId(getString(map.get("user_id")));
            setUserIdToken(getString(map.get("user_idToken")));
            setUserRefreshToken(getString(map.get("user_refreshToken")));
            setStatus(getString(map.get("status")));
            setUser_email(getString(map.get("user_email")));
            if (map.get("login_status") != null)
                setLoginStatus(getString(map.get("login_status")));
            if (map.get("user_role") != null)
                setUserRole(getString(map.get("user_role")));
            if (map.get("email_verified") != null)
                setVerified((Boolean) map.get("email_verified"));

            // Users does not override toString, so this logs the default class-name-and-hash form
            // at error level under the tag "to_string".
            AppLogger.Logger.error("to_string", ">>" + toString());
        }
    }


    @PropertyName("status")
    public String getStatus() {
        return status;
    }

    @PropertyName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @PropertyName("user_id")
    public String getUserId() {
        return mUserId;
    }

    @PropertyName("user_id")
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @PropertyName("user_refreshToken")
    public String getUserRefreshToken() {
        return mUserRefreshToken;
    }

    @PropertyName("user_refreshToken")
    public void setUserRefreshToken(String userRefreshToken) {
        mUserRefreshToken = userRefreshToken;
    }

    @PropertyName("user_idToken")
    public String getUserIdToken() {
        return mUserIdToken;
    }

    @PropertyName("user_idToken")
    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    @PropertyName("login_status")
    public String getLoginStatus() {
        return loginStatus;
    }

    @PropertyName("login_status")
    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    @PropertyName("user_role")
    public String getUserRole() {
        return userRole;
    }

    @PropertyName("user_role")
    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    @PropertyName("email_verified")
    public boolean isVerified() {
        return emailVerified;
    }

    @PropertyName("email_verified")
    public void setVerified(boolean verified) {
        emailVerified = verified;
    }
}
