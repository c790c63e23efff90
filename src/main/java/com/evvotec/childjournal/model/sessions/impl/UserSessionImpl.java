/*
 * Implements the session by storing every value in PreferencesUtil under a fixed string key, so
 * all methods share state only through those keys. Strings and booleans pass straight through. The
 * user, the user preference and the two map lists are written as JSON with Gson and parsed back on
 * each read. A parse failure is logged, and the read then returns null, an empty list or a default
 * object. login and logout change the login flag together with the stored user, while logout
 * leaves most other keys in place.
 */
package com.evvotec.childjournal.model.sessions.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.PreferencesUtil;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.data_models.UserPreference;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Map;

public class UserSessionImpl implements UserSession {
    private static final String TAG=UserSessionImpl.class.getCanonicalName();
    private PreferencesUtil mPreferencesUtil;
    private Gson mGson;


    /**
     * Preference keys used by the getters and setters; renaming one leaves values already saved
     * under the old string unreachable.
     */
    private String IS_LOGIN = "isLogin";

    private String TEACHER_PIN_CHECK = "teacherPinCheck";
    private String KIOPSK_MODE = "kioskMode";

    private String IS_HOME_KIOSK_CHECK = "isHomeKiosk";


    private String USER_DATA = "userData";
    private String UNCOMPLETED_TRANSACTIONS = "uncompletedTransactions";
    private String LOCAL_SAVED_ANNOUNCEMENTS = "localSavedAnnouncements";
    private String USER_PREFERENCE = "user_preference";
    private String DAY_CARE_CODE = "dayCareCode";

    private String CUSTOMER_STRIPE_ID = "customer_stripe_id";
    private String PASSWORD = "password";

    private String LOG_IN_HISTORY_DOC_ID = "loginHistoryDocId";
    private String DEVICE_TOKEN = "deviceToken";
    private String OLD_PASSWORD = "oldPassword";

    private String DAY_CARE_NAME = "dayCareName";
    private static final String IS_CHANGE_PASSWORD_DONE = "isChangePasswordDone";
    private String USER_TYPE = "userType";


    /**
     * Both collaborators are kept for the object's lifetime; every method goes through
     * mPreferencesUtil, and the JSON-backed ones also use mGson.
     */
    public UserSessionImpl(PreferencesUtil preferencesUtil, Gson gson){
        AppLogger.Logger.debug("UserSession", "Cons");
        mPreferencesUtil = preferencesUtil;
        mGson=gson;
    }

    @Override
    public void clearLocallySavedAnnouncementsList() {
        // Writes null rather than an empty JSON array, so the getter parses that null instead of
        // an empty list.
        mPreferencesUtil.savePreferences(LOCAL_SAVED_ANNOUNCEMENTS, null);
    }

    @Override
    public void clearUnCompletedInvoiceList(Map<String, String> invoice) {
        // The read can give null, for a stored JSON null or an empty string, and then the method
        // returns without writing anything.
        ArrayList<Map<String,String>> localData=getArrayUnCompletedInvoiceList();
        if(localData==null){
            return;
        }
        // contains and remove compare by Map.equals, so any map with the same key-value pairs
        // matches; only the first match is removed, e.g. a list holding the same invoice twice
        // keeps one copy.
        if(localData.contains(invoice)){
            localData.remove(invoice);
        }
        // The list is written back even when nothing was removed, which re-serializes the same
        // content.
        setArrayUnCompletedInvoiceList(localData);
    }

    @Override
    public void clearUnCompletedInvoiceListLogout(Map<String, String> invoice) {
        // The invoice argument is not used; the whole stored list is dropped at once.
        mPreferencesUtil.savePreferences(UNCOMPLETED_TRANSACTIONS, null);
    }

    @Override
    public ArrayList<Map<String, Object>> getArrayLocallySavedAnnouncementsList() {
        // This empty list survives only if reading or parsing throws; a successful parse replaces
        // it, and Gson gives null for a null or empty stored string.
        ArrayList<Map<String,Object>> list=new ArrayList<>();
        try{
            list = mGson.fromJson(mPreferencesUtil.getPreferences(LOCAL_SAVED_ANNOUNCEMENTS),
                    new TypeToken<ArrayList<Map<String,Object>>>() {}.getType());
        }catch (Exception e){
            AppLogger.Logger.error(TAG,e.getMessage(),e);
        }
        return list;

    }

    @Override
    public ArrayList<Map<String, String>> getArrayUnCompletedInvoiceList() {
        // Same fallback as the announcements getter: an exception leaves the empty list, while a
        // null or empty stored string gives null.
        ArrayList<Map<String,String>> list=new ArrayList<>();
        try{
            list = mGson.fromJson(mPreferencesUtil.getPreferences(UNCOMPLETED_TRANSACTIONS),
                    new TypeToken<ArrayList<Map<String,String>>>() {}.getType());
        }catch (Exception e){
            AppLogger.Logger.error(TAG,e.getMessage(),e);
        }
        return list;
    }

    @Override
    public String getCustomerStripeId() {
        return mPreferencesUtil.getPreferences(CUSTOMER_STRIPE_ID);
    }

    @Override
    public String getDayCareCode() {
        return mPreferencesUtil.getPreferences(DAY_CARE_CODE);
    }

    @Override
    public String getDayCareName() {
        return mPreferencesUtil.getPreferences(DAY_CARE_NAME);
    }

    @Override
    public String getDeviceToken() {
        return mPreferencesUtil.getPreferences(DEVICE_TOKEN);
    }

    @Override
    public User getLoggedUserData() {
        // Stays null when no user JSON is stored or it cannot be parsed into User.
        User user=null;
        try{
            user = mGson.fromJson(mPreferencesUtil.getPreferences(USER_DATA), User.class);
        }catch (Exception e){
            AppLogger.Logger.error(TAG,e.getMessage(),e);
        }

        return user;
    }

    @Override
    public String getLoginHistoryDocId() {
        return mPreferencesUtil.getPreferences(LOG_IN_HISTORY_DOC_ID);
    }

    @Override
    public String getOldPassword() {
        return mPreferencesUtil.getPreferences(OLD_PASSWORD);
    }

    @Override
    public String getPassword() {
        return mPreferencesUtil.getPreferences(PASSWORD);
    }
    @Override
    public long getUserID() {
        User user=getLoggedUserData();
        // No stored user gives 0; otherwise the id string is parsed, e.g. "42" becomes 42L, and a
        // null or non-numeric id throws NumberFormatException, which is not caught here.
        return user==null?0: Long.parseLong(user.getUserId());
    }

    @Override
    public UserPreference getUserPreference() {
        UserPreference userPreference=null;
        try{
            userPreference = mGson.fromJson(mPreferencesUtil.getPreferences(USER_PREFERENCE), UserPreference.class);
        }catch (Exception e){
            AppLogger.Logger.error(TAG,e.getMessage(),e);
        }
        // Never returns null: a missing or unparseable preference becomes a fresh UserPreference
        // with its default field values.
        return userPreference==null?new UserPreference():userPreference;
    }

    @Override
    public String getUserType() {
        return mPreferencesUtil.getPreferences(USER_TYPE);
    }

    @Override
    public boolean isChangePasswordDone() {
        return  mPreferencesUtil.getPreferencesBoolean(IS_CHANGE_PASSWORD_DONE);
    }

    @Override
    public boolean isHomeKioskCheck() {
        return mPreferencesUtil.getPreferencesBoolean(IS_HOME_KIOSK_CHECK);

    }

    @Override
    public boolean isKioskModeCheck() {
        return mPreferencesUtil.getPreferencesBoolean(KIOPSK_MODE);
    }

    @Override
    public boolean isLogin() {
        return mPreferencesUtil.getPreferencesBoolean(IS_LOGIN);
    }

    @Override
    public boolean isTeacherPinCheck() {
        return mPreferencesUtil.getPreferencesBoolean(TEACHER_PIN_CHECK);
    }

    @Override
    public void login(User user) {
        // Stores the user as JSON, the form getLoggedUserData parses back.
        mPreferencesUtil.savePreferencesBoolean(IS_LOGIN,true);
        mPreferencesUtil.savePreferences(USER_DATA,mGson.toJson(user));
    }

    @Override
    public void loginNew() {
        // Only the flag is set, so getLoggedUserData keeps returning whatever user JSON is already
        // stored, or null.
        mPreferencesUtil.savePreferencesBoolean(IS_LOGIN,true);
    }

    @Override
    public void logout() {
        // Resets the login, teacher PIN and kiosk mode flags and removes the user data and login
        // history doc id; the home kiosk check, day care code and name, passwords, device token,
        // customer id, user type, preferences and both lists stay stored.
        mPreferencesUtil.savePreferencesBoolean(IS_LOGIN,false);
        mPreferencesUtil.savePreferencesBoolean(TEACHER_PIN_CHECK, false);
        mPreferencesUtil.savePreferencesBoolean(KIOPSK_MODE, false);
        mPreferencesUtil.savePreferences(USER_DATA,null);
        mPreferencesUtil.savePreferences(LOG_IN_HISTORY_DOC_ID,null);

    }

    @Override
    public void saveUserPreference(UserPreference userPreference) {
        mPreferencesUtil.savePreferences(USER_PREFERENCE, mGson.toJson(userPreference));
    }

    /**
     * Rewrites the caller's maps in place before serializing, so the passed list itself ends up
     * holding strings; a null list throws NullPointerException at list.size().
     */
    @Override
    public void setArrayLocallySavedAnnouncementsList(ArrayList<Map<String, Object>> list) {
        // Millisecond values are stored as strings so they survive the JSON round trip
        for (int i=0;i<list.size();i++){
            Map<String, Object> announcement= list.get(i);
            try {
                // All three values are cast and unboxed before any map changes. If one is missing
                // (null unboxing) or is not a Long (ClassCastException), the entry keeps all its
                // original values and the loop moves on. For example, a Long 1500 under
                // addedDateInMillis becomes the string "1500".
                long addedDate = (Long) announcement.get("addedDateInMillis");
                long startDate = (Long) announcement.get("event_start_millis");
                long endDate = (Long) announcement.get("event_end_millis");
                announcement.remove("addedDateInMillis");
                announcement.remove("event_start_millis");
                announcement.remove("event_end_millis");
                announcement.put("addedDateInMillis", String.valueOf(addedDate));
                announcement.put("event_start_millis", String.valueOf(startDate));
                announcement.put("event_end_millis", String.valueOf(endDate));
            }catch (ClassCastException | NullPointerException e){
                System.out.println(e.getMessage());
            }
        }
        // Every entry is serialized, whether it was converted or not.
        mPreferencesUtil.savePreferences(LOCAL_SAVED_ANNOUNCEMENTS,mGson.toJson(list));


    }

    @Override
    public void setArrayUnCompletedInvoiceList(ArrayList<Map<String, String>> list) {
        // The list is serialized as given; a null list becomes the JSON text null.
        mPreferencesUtil.savePreferences(UNCOMPLETED_TRANSACTIONS, mGson.toJson(list));
    }

    @Override
    public void setChangePasswordDone(boolean done) {
        // The argument is ignored: this always stores true, and setChangePasswordFalse always
        // stores false.
        mPreferencesUtil.savePreferencesBoolean(IS_CHANGE_PASSWORD_DONE,true);
    }

    @Override
    public void setChangePasswordFalse(boolean done) {
        mPreferencesUtil.savePreferencesBoolean(IS_CHANGE_PASSWORD_DONE,false);
    }

    @Override
    public void setCustomerStripeId(String customerStripeId) {
        mPreferencesUtil.savePreferences(CUSTOMER_STRIPE_ID,customerStripeId);
    }

    @Override
    public void setDayCareCode(String dayCareCode) {
        mPreferencesUtil.savePreferences(DAY_CARE_CODE,dayCareCode);
    }

    @Override
    public void setDayCareName(String dayCareName) {
        mPreferencesUtil.savePreferences(DAY_CARE_NAME,dayCareName);
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        mPreferencesUtil.savePreferences(DEVICE_TOKEN,deviceToken);
    }

    @Override
    public void setHomeKioskCheck(boolean kioskMode) {
        // The argument is stored under the home kiosk key, separate from the kiosk mode key that
        // logout resets.
        mPreferencesUtil.savePreferencesBoolean(IS_HOME_KIOSK_CHECK,kioskMode);

    }

    @Override
    public void setKioskModeCheck(boolean kioskMode) {
        mPreferencesUtil.savePreferencesBoolean(KIOPSK_MODE,kioskMode);
    }

    @Override
    public void setLoginHistoryDocId(String loginHistoryDocId) {
        mPreferencesUtil.savePreferences(LOG_IN_HISTORY_DOC_ID,loginHistoryDocId);

    }

    @Override
    public void setOldPassword(String dayCareCode) {
        // The argument, despite its name, is saved under the old password key.
        mPreferencesUtil.savePreferences(OLD_PASSWORD,dayCareCode);
    }

    @Override
    public void setPassword(String password) {
        mPreferencesUtil.savePreferences(PASSWORD,password);
    }

    @Override
    public void setTeacherPinCheck(boolean kioskMode) {
        mPreferencesUtil.savePreferencesBoolean(TEACHER_PIN_CHECK,kioskMode);
    }

    @Override
    public void setUserType(String dayCareCode) {
        // The argument, despite its name, is saved under the user type key.
        mPreferencesUtil.savePreferences(USER_TYPE,dayCareCode);
    }
}
