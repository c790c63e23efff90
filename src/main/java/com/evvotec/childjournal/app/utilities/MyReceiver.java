/*
 * Broadcast receiver that retries stored unfinished invoice payments once the device has a
 * connected network. Each onReceive reloads the user session, checks connectivity through the
 * application context, and sends one pay request per map in the session's uncompleted-invoice
 * list. When the server reports success, the callback passes the sent parameter map to the
 * session's clearUnCompletedInvoiceList. When it reports failure, the callback only logs, so that
 * entry is not cleared here and is sent again on the next broadcast that finds a connection.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Both fields are reassigned on every onReceive, and the payment callbacks read mUserSession
     * through this field.
     */
    private UserSession mUserSession;
    private UserServicesImpl userServices;

    /**
     * Uses the application context, not the receiver's context, so it works the same for any
     * broadcast; a null active network (for example with no network at all) gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getMyApplicationInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reloaded per broadcast so the list read below reflects what the session currently holds.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        userServices = new UserServicesImpl();

        Log.e("NET", "onReceive");

        if (!isNetworkAvailable()) {
            Log.e("NET", "Not Connected");

        } else {
            Log.e("NET", "Connected");
            // A null or empty list sends nothing; otherwise one request is sent per stored map, in
            // list order.
            ArrayList<Map<String, String>> arrayUnCompletedInvoiceList = mUserSession.getArrayUnCompletedInvoiceList();
            if (arrayUnCompletedInvoiceList != null && arrayUnCompletedInvoiceList.size() > 0) {
                for (Map<String, String> map : arrayUnCompletedInvoiceList) {
                    callPayInvoiceApi(map);
                }
            }
        }
    }

    /**
     * Copies exactly these ten keys from the stored map; a key missing from the stored map is sent
     * with a null value, because HashMap.get returns null.
     */
    private void callPayInvoiceApi(Map<String, String> invoiceData) {
        final Map<String, String> paymentParams = new HashMap<String, String>();
        paymentParams.put("invoice_id", invoiceData.get("invoice_id"));
        paymentParams.put("daycare_id", invoiceData.get("daycare_id"));
        paymentParams.put("amount", invoiceData.get("amount"));
        paymentParams.put("payment_mode", invoiceData.get("payment_mode"));
        paymentParams.put("payment_method", invoiceData.get("payment_method"));
        paymentParams.put("transaction_type", invoiceData.get("transaction_type"));
        paymentParams.put("transaction_id", invoiceData.get("transaction_id"));
        paymentParams.put("transaction_status", invoiceData.get("transaction_status"));
        paymentParams.put("transaction_message", invoiceData.get("transaction_message"));
        paymentParams.put("auth_code", invoiceData.get("auth_code"));


        AppLogger.Logger.error("map", ">> \n" + paymentParams.toString());


        // On success the callback hands the request map paymentParams to the session, not the
        // original stored map; on failure nothing is cleared.
        userServices.payInvoiceUsingBluepay(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                String message = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {                                        //If data not get right
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                } else {
                    mUserSession.clearUnCompletedInvoiceList(paymentParams);

                }
            }
        }, paymentParams);
    }
}
