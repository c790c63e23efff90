/*
 * Deletes a bank entry through RestServices and turns the raw response into a DeleteBankModel. The
 * caller sets a listener and then calls deleteBank. The callback reads the response body into a
 * string and pulls the boolean "deleted" field from it. The result goes to onDataReceived; a null
 * body or any exception goes to onError with a fixed message. The listener must be set before the
 * response arrives, since the callback uses it without a null check.
 */
package com.evvotec.childjournal.app.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.app.interfaces.OnDataReceivedListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.model.BankModel;
import com.evvotec.childjournal.model.DeleteBankModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

// Deletes a bank account and reports the result to the listener
public class StripAchDeleteBankUtil {

    private Gson mGson;
    private RestServices mRestServices;
    /**
     * Null until setOnDataReceivedListener is called.
     */
    private OnDataReceivedListener<DeleteBankModel> mOnDataReceivedListener;

    public StripAchDeleteBankUtil(RestServices restServices, Gson gson) {
        mRestServices = restServices;
        mGson = gson;
    }

    /**
     * org.json's get throws JSONException for a missing key, so a body without "deleted", a
     * non-boolean value or invalid JSON all end in the catch and give false; {"deleted":true}
     * gives true.
     */
    private boolean getDataJson(String json) {
        boolean isDeleted;
        try {
            JSONObject objects = new JSONObject(json);

            if (objects.get("deleted") != null) {
                isDeleted = objects.getBoolean("deleted");
            }else{
                isDeleted = false;
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * TypeToken keeps the generic element type so Gson builds BankModel items instead of plain
     * maps from a JSON array.
     */
    private ArrayList<BankModel> parsingAppData(String jsonResponse) {
        Type listType = new TypeToken<ArrayList<BankModel>>() {
        }.getType();
        return mGson.fromJson(jsonResponse, listType);
    }

    /**
     * Reads the whole body into memory as a string, with a newline after each line; the finally
     * block closes the body even when reading throws.
     */
    private String  writeResponseBodyToDisk(ResponseBody body) throws IOException {
        String output="";
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(body.byteStream()));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } finally {
            body.close();
        }

        AppLogger.Logger.debug("Response body: ", "line / " + stringBuilder);
        output = stringBuilder.toString();
        return output;
    }

    /**
     * The result arrives asynchronously in the callback; mobile is passed through unchanged as the
     * last argument of RestServices.deleteBank.
     */
    public void deleteBank(final String bankId, final String mobile) {
        mRestServices.deleteBank(bankId, new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> responseHandler) {
                // An exception thrown inside the listener's onDataReceived is also caught by the
                // catch blocks below and reported as an error.
                try {
                    boolean isDeleted;
                    ResponseBody body = responseHandler.getValue();
                    if (body != null) {
                        String jsonString = writeResponseBodyToDisk(body);

                        isDeleted = getDataJson(jsonString);

                        DeleteBankModel deleteBank = new DeleteBankModel();
                        deleteBank.setDeleted(isDeleted);
                        mOnDataReceivedListener.onDataReceived(deleteBank);
                    } else {
                        mOnDataReceivedListener.onError("Unable to fetch data from server.");
                    }
                } catch (IOException e) {
                    // Failures while reading the body get this message; all other exceptions get
                    // the generic one below.
                    mOnDataReceivedListener.onError("Unable to read/write data.");
                } catch (Exception e) {
                    mOnDataReceivedListener.onError("Unable to fetch data from server.");
                }
            }
        }, mobile);
    }

    /**
     * Call before deleteBank; the callback reads this field when the response arrives.
     */
    public void setOnDataReceivedListener(OnDataReceivedListener<DeleteBankModel> onDataReceivedListener) {
        mOnDataReceivedListener = onDataReceivedListener;
    }
}
