/*
 * Declares school administration requests: subscription plans, signup emails, QR codes, invite
 * resends, event announcements and auth user deletion. Each method returns void and reports its
 * outcome through the raw ResponseCallBackHandler passed first, so no method fixes the type of
 * value it will deliver.
 */
package com.evvotec.childjournal.app.service;

import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;

public interface ManageSchoolServices {

    void deleteUserFromAuthentication(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> rawCenterProfileData);
    void fetchSubscriptionPlans(ResponseCallBackHandler callBackHandler,HashMap<String, String> params);
    void memberSignupEmail(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    void parentSignupEmail(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    /**
     * This is one of two methods here that take a separate header map ahead of the field map. The
     * other is sendEventAnnouncements.
     */
    void daycareSignupEmail(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void staffSignupEmail(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    void generateQRCode(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    /**
     * The three resend methods share one signature and differ only by name, so calling the wrong
     * one still compiles.
     */
    void resendInviteToStaff(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    void resendInviteToMember(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    void resendInviteToParent(ResponseCallBackHandler callBackHandler,@FieldMap Map<String, String> itemInformation);
    void sendEventAnnouncements(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> rawEventAnnouncementData);
}
