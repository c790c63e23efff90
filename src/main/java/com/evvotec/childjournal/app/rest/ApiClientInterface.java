/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method describes one
 * request and returns a Call, which the caller executes or enqueues. Requests take three shapes:
 * form posts built from field maps and repeated array fields, bodies serialized from model
 * objects, and GETs or DELETEs aimed at a URL the caller supplies. Paths without a scheme resolve
 * against the base URL of whichever Retrofit instance creates this interface. Paths built from the
 * constants below are absolute and bypass that base. Most form posts also take a per-call header
 * map.
 */
package com.evvotec.childjournal.app.rest;

import com.evvotec.childjournal.app.rest.dto.ResponseDto;
import com.evvotec.childjournal.model.BluePayInvoice;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.rest_models.AnnouncementNotification;
import com.evvotec.childjournal.model.rest_models.GeneratePdfModel;
import com.evvotec.childjournal.model.rest_models.MessageNotification;
import com.evvotec.childjournal.model.rest_models.SendIssueForm;
import com.evvotec.childjournal.model.rest_models.SendReferForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Each returned Call can be executed only once, so a retry needs call.clone() rather than reusing
 * the same object.
 */
public interface ApiClientInterface {

    /**
     * Annotation paths that start with this prefix include a scheme, so Retrofit treats them as
     * full URLs and ignores its configured base URL.
     */
    String SECURE_BASE_URL = "https://portal.daycare-app.example/";
    String BASE_URL = "https://portal.daycare-app.example/webservice/";
    /**
     * Compile-time constant formed by appending the endpoint name to BASE_URL, so editing BASE_URL
     * moves this address too.
     */
    String TIME_ZONES_LIST = BASE_URL + "getTimezoneList";

    /**
     * Holds its own copy of the same text as BASE_URL, so changing one constant leaves the other
     * untouched.
     */
    String BASE_URL_DAYCRE_SIGNUP_EMAIL = "https://portal.daycare-app.example/webservice/";
    String COUNTRY_LIST_URL = "http://static.daycare-app.example/dev2/countries.json";

    @GET
    Call<ResponseDto> fetchSubscriptionPlans(@Url String url, @HeaderMap HashMap<String, String> headerMap);

    /**
     * Each field map entry becomes one URL-encoded key=value pair in the body. A null key or value
     * in the map makes Retrofit throw while it builds the request.
     */
    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/create_wall_post")
    Call<ResponseDto> createWallPost(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/send_invoice_reminder")
    Call<ResponseDto> sendInvoiceReminder(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/refund_manual_payment")
    Call<ResponseDto> manualRefund(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    /**
     * Relative path with no header map, so the request goes to the Retrofit base URL and carries
     * only the headers that client adds.
     */
    @FormUrlEncoded
    @POST("generate_qr_code_post")
    Call<ResponseDto> generateQrCode(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/center_subscribe_request")
    Call<ResponseDto> centerSubscribeRequest(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/update_center_counter")
    Call<ResponseDto> updateCenterCounter(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/online_payment_refund")
    Call<ResponseDto> onlineRefund(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/fetch_parent_card_details")
    Call<ResponseDto> fetchParentCardDetails(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/create_or_update_source_card")
    Call<ResponseDto> createOrUpdateSourceCard(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ResponseBody> getStripBank(@Url String url, @QueryMap Map<String, String> value
            , @HeaderMap Map<String, String> header);

    /**
     * DELETE carries no body, so the target is identified only by the URL and the headers.
     */
    @DELETE
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ResponseBody> deleteBank(@Url String url
            , @HeaderMap Map<String, String> header);

    /**
     * Also returns an unparsed ResponseBody, so no converter is involved and the caller must read
     * and close it.
     */
    @GET
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ResponseBody> verifyCustomer(@Url String url, @HeaderMap Map<String, String> header);


    /**
     * The model is serialized by the converter registered on the Retrofit instance, and the reply
     * is parsed into ResponseDto by the same converters.
     */
    @POST("generate_pdf")
    Call<ResponseDto> generatePdf(@Body GeneratePdfModel generatePdfModel);

    @POST("activity_notification")
    Call<ResponseDto> sendActivityNotification(@Body ActivityNotification activityNotification);

    @POST("message_notification")
    Call<ResponseDto> sendMessageNotification(@Body MessageNotification messageNotification);

    @POST("announcement_notification")
    Call<ResponseDto> sendAnnouncementNotification(@Body AnnouncementNotification announcementNotification);

    @POST("report_an_issue")
    Call<ResponseDto> sendIssueFormData(@Body SendIssueForm sendIssueForm);

    @POST("refer_a_friend")
    Call<ResponseDto> sendReferFormData(@Body SendReferForm sendReferFormData);

    /**
     * Relative form post without headers, so any authentication must travel inside the fields.
     */
    @FormUrlEncoded
    @POST("familyMemberSignupEmail")
    Call<ResponseDto> memberSignupEmail(@FieldMap Map<String, String> fields);

    /**
     * The URL is taken whole from the caller, and the raw body comes back for the caller to parse
     * and close.
     */
    @GET
    Call<ResponseBody> getCountryData(@Url String url);


    @FormUrlEncoded
    @POST("staffSignupEmail")
    Call<ResponseDto> staffSignupEmail(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("parentSignupEmail")
    Call<ResponseDto> parentSignupEmail(@FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/daycare_signup_email")
    Call<ResponseDto> daycareSignupEmail(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/counter_updates")
    Call<ResponseDto> counterUpdates(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/edit_invoice_payment")
    Call<ResponseDto> updateInvoice(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, Object> fields
            , @Field("amount[]") List<String> amountList
            , @Field("item_type[]") List<String> itemTypeList
            , @Field("notes[]") List<String> notesList);

    /**
     * Same layout as updateInvoice plus a selected_student[] entry for every student id in the
     * list.
     */
    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/submit_create_invoice")
    Call<ResponseDto> invoiceSharing(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, Object> fields
            , @Field("selected_student[]") List<String> selected_students
            , @Field("amount[]") List<String> amountList
            , @Field("item_type[]") List<String> itemTypeList
            , @Field("notes[]") List<String> notesList);

    /**
     * Sends one student_sibling[] entry per list element, with the same repeated amount, item type
     * and notes fields as the other invoice calls.
     */
    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/sibling_create_invoice")
    Call<ResponseDto> SiblingInvoiceSharing(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, Object> fields
            , @Field("student_sibling[]") List<String> selected_siblings
            , @Field("amount[]") List<String> amountList
            , @Field("item_type[]") List<String> itemTypeList
            , @Field("notes[]") List<String> notesList);

    /**
     * Takes exactly the same parameters as invoiceSharing but posts them to the save endpoint.
     */
    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/save_invoice")
    Call<ResponseDto> saveInvoice(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, Object> fields
            , @Field("selected_student[]") List<String> selected_students
            , @Field("amount[]") List<String> amountList
            , @Field("item_type[]") List<String> itemTypeList
            , @Field("notes[]") List<String> notesList);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/calendar_plan_sharing")
    Call<ResponseDto> calendarPlanSharing(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/mark_invoice_complete")
    Call<ResponseDto> invoiceMarkPaid(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/cancel_invoice_submit")
    Call<ResponseDto> cancelInvoice(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);

    /**
     * Template edits reuse the invoice field layout, including one selected_student[] entry per
     * element.
     */
    @FormUrlEncoded
    @POST(SECURE_BASE_URL + "/edit_saved_template")
    Call<ResponseDto> editSavedTemplate(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, Object> fields
            , @Field("selected_student[]") List<String> selected_students
            , @Field("amount[]") List<String> amountList
            , @Field("item_type[]") List<String> itemTypeList
            , @Field("notes[]") List<String> notesList);


    /**
     * Relative form post with no headers, so it goes to the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("deleteUserFromAuthentication")
    Call<ResponseDto> deleteUserFromAuthentication(@FieldMap Map<String, String> fields);

    // Resend Invites for Parent Members
    @FormUrlEncoded
    @POST("resendInviteToFamilyMember")
    Call<ResponseDto> resendInviteToMember(@FieldMap Map<String, String> fields);

    // Resend Invites for Parent
    @FormUrlEncoded
    @POST("resendInviteToParent")
    Call<ResponseDto> resendInviteToParent(@FieldMap Map<String, String> fields);

    // Resend Invites for Staff Members/Members
    @FormUrlEncoded
    @POST("resendInviteToStaff")
    Call<ResponseDto> resendInviteToStaff(@FieldMap Map<String, String> fields);

    /**
     * Built from BASE_URL rather than SECURE_BASE_URL, so it points at the webservice path as an
     * absolute URL.
     */
    @FormUrlEncoded
    @POST(BASE_URL + "/SendEventAnnouncements")
    Call<ResponseDto> sendEventAnnouncements(@HeaderMap HashMap<String, String> headerMap
            , @FieldMap Map<String, String> fields);


    // Payment
    @POST("pay_invoice")
    Call<ResponseDto> payInvoice(@Body PayInvoice payInvoice);

    /**
     * Sends the same PayInvoice body as payInvoice, but to the ACH endpoint.
     */
    @POST("stripe_ACH_pay_invoice")
    Call<ResponseDto> payStripACHInvoice(@Body PayInvoice payInvoice);

    /**
     * Form-encoded BluePay variant that takes plain string fields.
     */
    @FormUrlEncoded
    @POST("pay_invoice_using_bluepay")
    Call<ResponseDto> payInvoiceUsingBluepay(@FieldMap Map<String, String> fields);

    /**
     * The body-based BluePay variant carries its own leading path segment, which is resolved
     * against the Retrofit base URL.
     */
    @POST("Webservice/pay_invoice_using_bluepay")
    Call<ResponseDto> payInvoiceSingBluePay(@Body BluePayInvoice bluePayInvoice);

}
