/*
 * Models one account record from the realtime database and carries it between the database, the
 * screens and Java serialization. A record is built in one of two ways. The map constructor reads
 * raw snake_case keys and turns each scalar into a String through getString. The Firebase mapper
 * instead uses the no-argument constructor and the @PropertyName accessors. toMap converts a
 * subset of the fields back into a keyed map. Callers can also set state that neither the
 * constructor nor toMap touches, such as selection, unread counters and last-message text and
 * times, and compareTo orders users by a case-normalized full name.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class User implements Serializable, Comparable<User> {

    /**
     * Starts as "", but the map constructor always overwrites it, so it becomes null when the map
     * has no "user_idToken" key.
     */
    private String mUserIdToken = "";
    private String mUserRefreshToken;
    private String mUserId;
    private String address;
    private String adminAccess;
    private String daycareCode;
    private String firstName;
    private String lastName;
    private String phoneNumber1;
    private String phoneNumber;
    /**
     * These three start as "", and the map constructor assigns them only when their key is
     * present, so an absent key leaves "" here rather than null.
     */
    private String emergencyPickPersonName = "";
    private String emergencyPickPersonPhoneNumber = "";
    private String emergencyPickPersonCode = "";
    private String status;
    private String teacherCode;
    private String parentCode;
    private String teacherCheckCode;
    private String parentCheckCode;
    private String user_email;
    private String added_by;
    private String user_type;
    private String profileUrl;
    private String stripeCustomerId;
    /**
     * Defaults to "" and is replaced only when "user_role" is present; toMap writes it back under
     * that key.
     */
    private String userRole = "";
    private String adminOwnerAccess;
    private String daycare_id;
    private boolean invoice_access;
    /**
     * Filled only through setmStudentData; the map constructor and toMap never read or write it.
     */
    private ArrayList<Student> mStudentData = new ArrayList<>();
    private String phoneNumber2;
    private String daycareCodeForCenters;
    private String loginStatus = "";
    private String mUserType;
    private boolean mSelected;
    private String teacherPass;
    private String parentPass;
    /**
     * Replaced wholesale by the "daycare_list" value in the map constructor; otherwise it stays an
     * empty list.
     */
    private List<String> dayCareList = new ArrayList<String>();
    /**
     * Keys are room ids taken from "room_number". The default is an empty map, so the getter
     * returns null only after a caller passes null to the setter.
     */
    private HashMap<String, Boolean> mRoomIdMap = new HashMap<>();
    private HashMap<String, Boolean> mStudentIdMap = new HashMap<>();
    /**
     * Kept as ints, but their getters turn 0 into an empty string for display.
     */
    private int readChatLabelCount = 0, readLabelCount = 0;
    /**
     * Set by callers only, and returned boxed as Long, so the getter never yields null.
     */
    private long msgSentTime = 0;
    private String lastMessage = "";
    private String timeOrDate = "";
    private long sendtMessageTime = 0;

    /**
     * Public and mutable; it appears in toString but is neither read by the map constructor nor
     * written by toMap.
     */
    public Map<String, Boolean> stars = new HashMap<>();

    /**
     * Returns null for a null input and obj.toString() otherwise, so a Long 42 becomes "42" and a
     * Boolean true becomes "true".
     */
    private String getString(Object obj) {
        if (obj != null)
            return obj.toString();
        return null;
    }

    /**
     * A null map leaves every field at its declared default. The first group of keys is assigned
     * unconditionally, so an absent key there sets the field to null even if it had a default.
     */
    public User(Map<String, Object> map) {
        if (map != null) {
            setAddress(getString(map.get("address")));
            setAdminAccess(getString(map.get("admin_access")));
            setAdminOwnerAccess(getString(map.get("admin_owner_access")));
            setUserId(getString(map.get("user_id")));
            setUserIdToken(getString(map.get("user_idToken")));
            setUserRefreshToken(getString(map.get("user_refreshToken")));
            setDaycareCode(getString(map.get("daycare_code")));
            setDaycare_id(getString(map.get("daycare_id")));

            setFirstName(getString(map.get("first_name")));
            setLastName(getString(map.get("last_name")));
            setParentCheckCode(getString(map.get("parent_check_code")));
            setTeacherCheckCode(getString(map.get("teacher_check_code")));
            setPhoneNumber(getString(map.get("phone_number")));

            // An empty room list arrives as "[]" instead of a map
            if (map.get("room_number") != null) {
                // Any other non-null value is cast to HashMap, so it must be one or a
                // ClassCastException is thrown; the map object itself is stored, not copied.
                if (!map.get("room_number").toString().equals("[]")) {
                    mRoomIdMap = (HashMap<String, Boolean>) map.get("room_number");
                }
            }

            // The instanceof check means a non-map value, such as a list, leaves the empty default
            // map in place.
            if (map.get("student") != null && map.get("student") instanceof HashMap)
                mStudentIdMap = (HashMap<String, Boolean>) map.get("student");

            setStatus(getString(map.get("status")));
            setTeacherCode(getString(map.get("teacher_code")));
            setParentCode(getString(map.get("parents_code")));
            setUser_email(getString(map.get("user_email")));
            // From here on each key is read only when present, so an absent key keeps the field's
            // current value, its declared default after construction.
            if (map.get("added_by") != null) setAdded_by(getString(map.get("added_by")));
            if (map.get("user_type") != null) setUser_type(getString(map.get("user_type")));
            // The value must be a Boolean; it is unboxed into the primitive setter, and any other
            // type throws a ClassCastException.
            if (map.get("Invoice_access") != null)
                setInvoice_access((Boolean) map.get("Invoice_access"));
            if (map.get("profile_url") != null) setProfileUrl(getString(map.get("profile_url")));
            if (map.get("phone_number") != null)
                setPhoneNumber(getString(map.get("phone_number")));
            if (map.get("phone_number1") != null)
                setPhoneNumber1(getString(map.get("phone_number1")));
            if (map.get("stripe_customer_id") != null)
                setStripeCustomerId(getString(map.get("stripe_customer_id")));
            if (map.get("user_role") != null)
                setUserRole(getString(map.get("user_role")));
            if (map.get("admin_owner_access") != null)
                setAdminOwnerAccess(getString(map.get("admin_owner_access")));
            if (map.get("daycare_list") != null) {
                // Raw cast: the value must be an ArrayList, and its elements are not checked to be
                // Strings at this point.
                dayCareList = (ArrayList) map.get("daycare_list");
            }
            if (map.get("teacher_pass") != null)
                setTeacherPass(getString(map.get("teacher_pass")));
            if (map.get("parent_pass") != null)
                setParentPass(getString(map.get("parent_pass")));
            if (map.get("emergency_pick_person_name") != null)
                setEmergencyPickPersonName(getString(map.get("emergency_pick_person_name")));
            if (map.get("emergency_pick_person_phone") != null)
                setEmergencyPickPersonPhoneNumber(getString(map.get("emergency_pick_person_phone")));
            if (map.get("emergency_pick_person_code") != null)
                setEmergencyPickPersonCode(getString(map.get("emergency_pick_person_code")));
            if (map.get("login_status") != null)
                setLoginStatus(getString(map.get("login_status")));

            // Logs the parsed user id at error level under the tag "to_string" each time a
            // non-null map is parsed.
            AppLogger.Logger.error("to_string", ">>" + getUserId());
        }
    }

    /**
     * Leaves every field at its declared default; used where an empty user is filled through
     * setters.
     */
    public User() {
    }

    /**
     * Both full names pass through WordUtils.capitalizeFully before a plain String comparison, so
     * letter case is ignored word by word: "anna LEE" becomes "Anna Lee" and sorts before "john
     * smith" ("John Smith"). Users with equal names return 0.
     */
    @Override
    public int compareTo(User user) {
        return WordUtils.capitalizeFully(getFullName()).compareTo(WordUtils.capitalizeFully(user.getFullName()));
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    @PropertyName("address")
    public String getAddress() {
        return address;
    }

    @PropertyName("address")
    public void setAddress(String address) {
        this.address = address;
    }

    @PropertyName("admin_access")
    public String getAdminAccess() {
        return adminAccess;
    }

    @PropertyName("admin_access")
    public void setAdminAccess(String adminAccess) {
        this.adminAccess = adminAccess;
    }

    @PropertyName("daycare_code")
    public String getDaycareCode() {
        return daycareCode;
    }

    @PropertyName("daycare_code")
    public void setDaycareCode(String daycareCode) {
        this.daycareCode = daycareCode;
    }

    @PropertyName("first_name")
    public String getFirstName() {
        // Never returns null, which keeps getFullName and compareTo free of the text "null".
        return (firstName == null) ? "" : firstName;
    }

    @PropertyName("first_name")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @PropertyName("last_name")
    public String getLastName() {
        // Same null-to-empty rule as getFirstName.
        return (lastName == null) ? "" : lastName;
    }

    @PropertyName("last_name")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


    @PropertyName("phone_number")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @PropertyName("phone_number")
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @PropertyName("status")
    public String getStatus() {
        return status;
    }

    @PropertyName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @PropertyName("teacher_code")
    public String getTeacherCode() {
        return teacherCode;
    }

    @PropertyName("teacher_code")
    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    @PropertyName("teacher_check_code")
    public String getTeacherCheckCode() {
        return teacherCheckCode;
    }

    @PropertyName("teacher_check_code")
    public void setTeacherCheckCode(String teacherCheckCode) {
        this.teacherCheckCode = teacherCheckCode;
    }

    @PropertyName("room_number")
    public HashMap<String, Boolean> getRoomIdMap() {
        return mRoomIdMap;
    }

    @PropertyName("room_number")
    public void setRoomIdMap(HashMap<String, Boolean> roomIdMap) {
        mRoomIdMap = roomIdMap;
    }

    @PropertyName("parents_code")
    public String getParentCode() {
        return parentCode;
    }

    @PropertyName("parents_code")
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    @PropertyName("parent_check_code")
    public String getParentCheckCode() {
        return parentCheckCode;
    }

    @PropertyName("parent_check_code")
    public void setParentCheckCode(String parentCheckCode) {
        this.parentCheckCode = parentCheckCode;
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

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    /**
     * Primitive boolean, so it is false unless "Invoice_access" was present and true, or the
     * setter was called.
     */
    public boolean getInvoice_access() {
        return this.invoice_access;
    }

    public void setInvoice_access(boolean invoice_access) {
        this.invoice_access = invoice_access;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    @PropertyName("profile_url")
    public String getProfileUrl() {
        return profileUrl;
    }

    @PropertyName("profile_url")
    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("user_id", mUserId);
        result.put("user_idToken", mUserIdToken);
        result.put("user_refreshToken", mUserRefreshToken);
        result.put("address", address);
        result.put("admin_access", adminAccess);
        result.put("daycare_code", daycareCode);
        result.put("daycare_id", daycare_id);
        result.put("first_name", firstName);
        result.put("last_name", lastName);
        result.put("user_type", user_type);
        result.put("added_by", added_by);
        // The boolean is autoboxed, and the key keeps the capital "I" that the constructor also
        // reads.
        result.put("Invoice_access", invoice_access);
        result.put("phone_number", phoneNumber);
        result.put("phone_number1", phoneNumber1);
        result.put("status", status);
        result.put("teacher_code", teacherCode);
        result.put("parents_code", parentCode);
        result.put("parent_check_code", parentCheckCode);
        result.put("user_email", user_email);
        result.put("user_role", userRole);
        result.put("teacher_pass", teacherPass);
        result.put("parent_pass", parentPass);
        return result;

    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean isSelected) {
        mSelected = isSelected;
    }

    public String getTeacherPass() {
        return teacherPass;
    }

    public void setTeacherPass(String teacherPass) {
        this.teacherPass = teacherPass;
    }

    public String getParentPass() {
        return parentPass;
    }

    public void setParentPass(String parentPass) {
        this.parentPass = parentPass;
    }

    @PropertyName("user_role")
    public String getUserRole() {
        return userRole;
    }

    @PropertyName("user_role")
    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    @PropertyName("admin_owner_access")
    public String getAdminOwnerAccess() {
        return adminOwnerAccess;
    }

    @PropertyName("admin_owner_access")
    public void setAdminOwnerAccess(String adminOwnerAccess) {
        this.adminOwnerAccess = adminOwnerAccess;
    }

    @PropertyName("stripe_customer_id")
    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    @PropertyName("stripe_customer_id")
    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    /**
     * Returns the stored list itself; the setter likewise stores the caller's list without
     * copying.
     */
    public ArrayList<Student> getmStudentData() {
        return mStudentData;
    }

    public void setmStudentData(ArrayList<Student> mStudentData) {
        this.mStudentData = mStudentData;
    }

    @PropertyName("daycare_id")
    public String getDaycare_id() {
        return daycare_id;
    }

    @PropertyName("daycare_id")
    public void setDaycare_id(String daycare_id) {
        this.daycare_id = daycare_id;
    }

    @PropertyName("daycare_list")
    public List<String> getDayCareList() {
        return dayCareList;
    }

    @PropertyName("daycare_list")
    public void setDayCareList(List<String> dayCareList) {
        this.dayCareList = dayCareList;
    }

    @PropertyName("phone_number2")
    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    @PropertyName("phone_number2")
    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    @PropertyName("phone_number1")
    public String getPhoneNumber1() {
        return phoneNumber1;
    }

    @PropertyName("phone_number1")
    public void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    @PropertyName("student")
    public HashMap<String, Boolean> getStudentIdMap() {
        return mStudentIdMap;
    }

    @PropertyName("student")
    public void setStudentIdMap(HashMap<String, Boolean> studentIdMap) {
        mStudentIdMap = studentIdMap;
    }

    /**
     * Returns "" for 0 so an unread badge can show nothing; otherwise the decimal text, so 3 gives
     * "3" and -2 gives "-2".
     */
    public String getReadChatLabelCount() {
        if (readChatLabelCount == 0) {
            return "";
        } else {
            return String.valueOf(readChatLabelCount);
        }
    }

    public void setReadChatLabelCount(int readChatLabelCount) {
        this.readChatLabelCount = readChatLabelCount;
    }

    /**
     * Same rule as getReadChatLabelCount, applied to readLabelCount.
     */
    public String getReadLabelCount() {
        if (readLabelCount == 0) {
            return "";
        } else {
            return String.valueOf(readLabelCount);
        }
    }

    public void setReadLabelCount(int readLabelCount) {
        this.readLabelCount = readLabelCount;
    }

    public String getDaycareCodeForCenters() {
        return daycareCodeForCenters;
    }

    public void setDaycareCodeForCenters(String daycareCodeForCenters) {
        this.daycareCodeForCenters = daycareCodeForCenters;
    }

    public void setMsgSentTime(long msgSentTime) {
        this.msgSentTime = msgSentTime;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 until a caller sets it.
     */
    public Long getMsgSentTime() {
        return msgSentTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @PropertyName("emergency_pick_person_name")
    public String getEmergencyPickPersonName() {
        return emergencyPickPersonName;
    }

    @PropertyName("emergency_pick_person_name")
    public void setEmergencyPickPersonName(String emergencyPickPersonName) {
        this.emergencyPickPersonName = emergencyPickPersonName;
    }

    @PropertyName("emergency_pick_person_phone")
    public String getEmergencyPickPersonPhoneNumber() {
        return emergencyPickPersonPhoneNumber;
    }

    @PropertyName("emergency_pick_person_phone")
    public void setEmergencyPickPersonPhoneNumber(String emergencyPickPersonPhoneNumber) {
        this.emergencyPickPersonPhoneNumber = emergencyPickPersonPhoneNumber;
    }

    @PropertyName("emergency_pick_person_code")
    public String getEmergencyPickPersonCode() {
        return emergencyPickPersonCode;
    }

    @PropertyName("emergency_pick_person_code")
    public void setEmergencyPickPersonCode(String emergencyPickPersonCode) {
        this.emergencyPickPersonCode = emergencyPickPersonCode;
    }

    public String getTimeOrDate() {
        return timeOrDate;
    }

    public void setTimeOrDate(String timeOrDate) {
        this.timeOrDate = timeOrDate;
    }

    public void setSendtMessageTime(long msgSendTime) {
        this.sendtMessageTime = msgSendTime;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 until a caller sets it.
     */
    public Long getSendtMessageTime() {
        return sendtMessageTime;
    }

    /**
     * Uses the null-safe getters, so a missing first name with last name "Lee" gives " Lee", and
     * two missing names give a single space.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public String toString() {
        return "User{" +
                "mUserId='" + mUserId + '\'' +
                ", address='" + address + '\'' +
                ", adminAccess='" + adminAccess + '\'' +
                ", daycareCode='" + daycareCode + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", user_type='" + user_type + '\'' +
                ", added_by='" + added_by + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", status='" + status + '\'' +
                ", teacherCode='" + teacherCode + '\'' +
                ", parentCode='" + parentCode + '\'' +
                ", parentCheckCode='" + parentCheckCode + '\'' +
                ", user_email='" + user_email + '\'' +
                ", stripe_customer_id='" + stripeCustomerId + '\'' +
                ", stars=" + stars +
                ", user_role=" + userRole +
                '}';
    }
}
