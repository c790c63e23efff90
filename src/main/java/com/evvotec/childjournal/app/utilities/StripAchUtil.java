/*
 * Fetches a list of bank accounts from a URL through RestServices and hands the result to one
 * listener. fetchAndSaveAvailableMachineData starts the request. Its callback reads the whole
 * response body into a string with writeResponseBodyToDisk, turns the "data" array into BankModel
 * objects with getDataJson, and then calls either onDataReceived or onError.
 * setOnDataReceivedListener must be called before the response arrives, because the callback uses
 * the listener without a null check.
 */
package com.evvotec.childjournal.app.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.app.interfaces.OnDataReceivedListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.model.BankModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StripAchUtil {
    private Gson mGson;
    private RestServices mRestServices;
    /**
     * Single receiver of both results and errors; each call to setOnDataReceivedListener replaces
     * it.
     */
    private OnDataReceivedListener<ArrayList<BankModel>> mOnDataReceivedListener;

    public StripAchUtil(RestServices restServices, Gson gson) {
        mRestServices = restServices;
        mGson = gson;
    }

    /**
     * Builds one BankModel for each element of the root "data" array, copying id, last4, bank_name
     * and customer. If "data" is missing, an element is not an object, or any of the four keys is
     * absent, org.json throws JSONException. The method then returns null instead of a partial
     * list, and the caller still passes that null to onDataReceived.
     */
    private ArrayList<BankModel> getDataJson(String jsonResponse) {
        ArrayList<BankModel> mBankModels;
        try {
            JSONObject rootObj = new JSONObject(jsonResponse); //get object data from json.
            JSONArray dataArray = rootObj.getJSONArray("data"); //get array data from json.

            mBankModels = new ArrayList<>();
            if (dataArray != null) { //check the array data if available
                for (int i = 0; i < dataArray.length(); i++) {

                    //get id from object /  array
                    Object id = dataArray.getJSONObject(i).get("id");

                    //get last4 from object / array
                    Object last4 = dataArray.getJSONObject(i).get("last4");

                    //get bank_name from object / array
                    Object bankName = dataArray.getJSONObject(i).get("bank_name");

                    //get customer from object / array
                    Object customer = dataArray.getJSONObject(i).get("customer");

                    BankModel bankModel = new BankModel();

                    // String.valueOf turns numbers into their text and a JSON null into the text
                    // "null".
                    bankModel.setId(String.valueOf(id));
                    bankModel.setLast4(String.valueOf(last4));
                    bankModel.setBankName(String.valueOf(bankName));
                    bankModel.setCustomer(String.valueOf(customer));
                    mBankModels.add(bankModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mBankModels = null;
        }

        return mBankModels;
    }

    /**
     * Maps a JSON array straight onto BankModel fields with Gson, using the generic list type
     * captured by the anonymous TypeToken.
     */
    private ArrayList<BankModel> parsingAppData(String response) {
        Type type = new TypeToken<ArrayList<BankModel>>() {
        }.getType();
        ArrayList<BankModel> result = mGson.fromJson(response, type);

        return result;
    }

    /**
     * Reads the body line by line into memory and returns it with a newline after each line, so
     * "a\nb" comes back as "a\nb\n". The nested finally closes the body even if closing the reader
     * throws.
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
            try {
                reader.close();
            } finally {
                body.close();
            }
        }

        AppLogger.Logger.debug("Response body: ", "line / " + responseOutput);

        return responseOutput.toString();
    }

    public void fetchAndSaveAvailableMachineData(String urlGetBankDetails, Map<String, String> headers, String bodyParams) {

        mRestServices.getDataStripUrls(urlGetBankDetails, new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> responseHandler) {
                String errorMsg = "Unable to fetch data from server.";
                // A null body, or any non-IO exception raised while parsing or inside the
                // listener, ends in the generic fetch error at the bottom. An IOException while
                // reading reports the read/write message instead.
                ResponseBody body = responseHandler.getValue();
                if (body != null) {
                    try {
                        String jsonResponse = writeResponseBodyToDisk(body);
                        ArrayList<BankModel> stripBankModel = getDataJson(jsonResponse);
                        mOnDataReceivedListener.onDataReceived(stripBankModel);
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
        }, headers, bodyParams);
    }

    public void setOnDataReceivedListener(OnDataReceivedListener<ArrayList<BankModel>> onDataReceivedListener) {
        mOnDataReceivedListener = onDataReceivedListener;
    }

}
