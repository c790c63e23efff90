/*
 * Asks the server, through RestServices.verifyUser, about one customer and reports to a listener
 * whether that customer still exists. The callback in fetchAndSaveAvailableMachineData reads the
 * response body into a string, and getDataJson reduces it to a boolean. That boolean is wrapped in
 * an Exsists object for onDataReceived, while read failures and other exceptions go to onError.
 * setOnDataReceivedListener must run before the response arrives, because the callback uses the
 * listener without checking it.
 */
package com.evvotec.childjournal.app.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.app.interfaces.OnDataReceivedListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.model.BankModel;
import com.evvotec.childjournal.model.Exsists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StripAchVerifyCustomerUtil {
    private Gson mGson;
    private RestServices mRestServices;
    private OnDataReceivedListener<Exsists> mOnDataReceivedListener;

    public StripAchVerifyCustomerUtil(RestServices restServices, Gson gson) {
        mRestServices = restServices;
        mGson = gson;
    }

    /**
     * Returns false only when the root object has a "deleted" key whose value is true. For
     * example, {"deleted":true} gives false. {"id":"x"} makes get throw JSONException and gives
     * true, and malformed JSON or a non-boolean value also gives true.
     */
    private boolean getDataJson(String jsonResponse) {
        try {
            JSONObject rootObj = new JSONObject(jsonResponse); //get object data from json.
            if(rootObj.get("deleted")!=null && rootObj.getBoolean("deleted")) {
                return false;
            }
            else {
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }


    }

    private ArrayList<BankModel> parsingAppData(String response) {
        Type type = new TypeToken<ArrayList<BankModel>>() {
        }.getType();
        ArrayList<BankModel> result = mGson.fromJson(response, type);

        return result;
    }

    /**
     * Collects the whole body in memory with a newline after each line, then closes the reader and
     * then the body.
     */
    private String writeResponseBodyToDisk(ResponseBody body) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
        String line;
        StringBuilder responseOutput = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                responseOutput.append(line);
                responseOutput.append("\n");
            }
        } finally {
            reader.close();
            body.close();
        }

        AppLogger.Logger.debug("Response body: ", "line / " + responseOutput);

        return responseOutput.toString();
    }

    public void fetchAndSaveAvailableMachineData(String url, String customerId) {

        mRestServices.verifyUser(url, new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> responseHandler) {
                String errorMsg = "Unable to fetch data from server.";
                // A null body and any exception other than IOException both end in the generic
                // fetch message below. An IOException while reading sends the read/write message
                // and returns early.
                ResponseBody body = responseHandler.getValue();
                if (body != null) {
                    try {
                        String jsonResponse = writeResponseBodyToDisk(body);
                        boolean exsists = getDataJson(jsonResponse);
                        Exsists responseModel = new Exsists();
                        responseModel.setExsistes(exsists);
                        mOnDataReceivedListener.onDataReceived(responseModel);
                        return;
                    } catch (IOException e) {
                        errorMsg = "Unable to read/write data.";
                        mOnDataReceivedListener.onError(errorMsg);
                        return;
                    } catch (Exception e) {
                        // falls through to the generic fetch error below
                    }
                }
                mOnDataReceivedListener.onError(errorMsg);
            }
        }, customerId);
    }

    public void setOnDataReceivedListener(OnDataReceivedListener<Exsists> onDataReceivedListener) {
        mOnDataReceivedListener = onDataReceivedListener;
    }

}
