/*
 * Declares payment, invoice, refund, notification, sharing and posting operations as methods that
 * return void. Results arrive only through the ResponseCallBackHandler passed first. That handler
 * is used as a raw type, so no method fixes the type of value it delivers. Arguments come in three
 * shapes: a single model object, a field map alone, or a header map plus a field map, sometimes
 * with extra string lists.
 */
package com.evvotec.childjournal.app.service;

import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.model.BluePayInvoice;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.rest_models.AnnouncementNotification;
import com.evvotec.childjournal.model.rest_models.GeneratePdfModel;
import com.evvotec.childjournal.model.rest_models.MessageNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;

public interface UserServices {
    /**
     * This method differs from payInvoiceUsingBluePay only in letter case, so Java treats them as
     * two separate methods. This one takes a raw field map, the other a BluePayInvoice model.
     */
    void payInvoiceUsingBluepay(ResponseCallBackHandler callBackHandler, @FieldMap Map<String, String> itemData);
    void counterUpdates(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void createOrUpdateSourceCard(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    /**
     * The four lists travel as separate arguments next to the Object-valued map. The interface
     * itself sets no rule on their lengths or order.
     */
    void editSavedTemplate(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, Object> jsonObject, List<String> startDateArrays, List<String> discountArrays, List<String> quantityArrays, List<String> itemIdArrays);
    void payInvoiceUsingBluePay(ResponseCallBackHandler callBackHandler,BluePayInvoice bluePayInvoice);
    void payInvoice(ResponseCallBackHandler callBackHandler,PayInvoice invoiceObject);
    void payStripACHInvoice(ResponseCallBackHandler callBackHandler,PayInvoice payInvoice);
    /**
     * This takes three lists, where saveInvoice takes four; the extra one there is categoryItemId.
     */
    void updateInvoice(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, Object> itemInformation,List<String> dateList, List<String> discountList,List<String> quantityList);
    void saveInvoice(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, Object> itemInformation,List<String> dateList, List<String> discountList,List<String> quantityList,List<String> categoryItemId);
    void sendActivityNotification(ResponseCallBackHandler callBackHandler,ActivityNotification activityData);
    void sendMessageNotification(ResponseCallBackHandler callBackHandler,MessageNotification messageData);
    void sendAnnouncementNotification(ResponseCallBackHandler callBackHandler,AnnouncementNotification announcementNotification);
    void calendarPlanSharing(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void updateCenterCounter(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void sendInvoiceReminder(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void centerSubscribeRequest(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void createWallPost(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    /**
     * Shares its parameter list with SiblingInvoiceSharing, which is a distinct method despite the
     * similar name, so the compiler cannot catch a call to the wrong one.
     */
    void invoiceSharing(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, Object> jsonObject,List<String> startDate,List<String> quantityParams,List<String> discountParams,List<String> categoryItemIdParams);
    void SiblingInvoiceSharing(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, Object> jsonObject,List<String> startDate,List<String> quantityParams,List<String> discountParams,List<String> categoryItemIdParams);
    void getReport(ResponseCallBackHandler callBackHandler,GeneratePdfModel generatePdf);
    void invoiceMarkPaid(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    /**
     * cancelInvoice, manualRefund and onlineRefund share one signature, so mixing them up still
     * compiles.
     */
    void cancelInvoice(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void manualRefund(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void onlineRefund(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
    void fetchParentCardDetails(ResponseCallBackHandler callBackHandler,HashMap<String, String> headers,Map<String, String> itemInformation);
}
