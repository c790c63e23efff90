/*
 * Declares the session contract the app uses to read and change its signed-in state: login and
 * logout, kiosk and teacher-PIN flags, the logged user and its preferences, two lists of maps for
 * announcements and uncompleted invoices, and string values such as day care code, password and
 * tokens. UserSessionImpl keeps each of these under its own preference key.
 */
package com.evvotec.childjournal.model.sessions;

import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.data_models.UserPreference;

import java.util.ArrayList;
import java.util.Map;

public interface UserSession {
    void login(User user);
    /**
     * Unlike login(User), the implementation only raises the login flag and stores no user data.
     */
    void loginNew();
    void logout();
    void setHomeKioskCheck(boolean check);
    void setKioskModeCheck(boolean kioskMode);
    boolean isHomeKioskCheck();
    boolean isKioskModeCheck();
    void setTeacherPinCheck(boolean kioskMode);
    boolean isTeacherPinCheck();
    void saveUserPreference(UserPreference userPreference);
    User getLoggedUserData();
    boolean isLogin();
    long getUserID();
    UserPreference getUserPreference();
    ArrayList<Map<String,Object>>  getArrayLocallySavedAnnouncementsList();
    void setArrayLocallySavedAnnouncementsList(ArrayList<Map<String,Object>> list);

    void clearLocallySavedAnnouncementsList();


    ArrayList<Map<String,String>>  getArrayUnCompletedInvoiceList();
    void setArrayUnCompletedInvoiceList(ArrayList<Map<String,String>> list);
    void clearUnCompletedInvoiceList(Map<String,String> invoice);
    /**
     * In the implementation the invoice argument is ignored and the whole list is cleared, whereas
     * clearUnCompletedInvoiceList removes a single entry.
     */
    void clearUnCompletedInvoiceListLogout(Map<String,String> invoice);

    void setDayCareCode(String dayCareCode);
    String getDayCareCode();

    void setDayCareName(String dayCareName);
    String getDayCareName();

    void setPassword(String password);
    String getPassword();

    void setCustomerStripeId(String customerStripeId);
    String getCustomerStripeId();

    void setLoginHistoryDocId(String loginHistoryDocId);
    String getLoginHistoryDocId();

    void setDeviceToken(String deviceToken);
    String getDeviceToken();

    void setOldPassword(String dayCareCode);
    String getOldPassword();

    void setChangePasswordDone(boolean done);
    void setChangePasswordFalse(boolean done);
    boolean isChangePasswordDone();

    void setUserType(String dayCareCode);
    String getUserType();

}
