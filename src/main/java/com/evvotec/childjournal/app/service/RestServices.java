/*
 * Wraps a Retrofit-generated ApiClientInterface, so each public method issues one HTTP call and
 * reports back through a ResponseCallBackHandler<ResponseBody> instead of returning a value. The
 * constructor pulls the application context, Gson and Retrofit client from the MyApplication
 * singleton, so that singleton must be ready before any RestServices is created. Every public
 * method follows the same path: build the Call, check connectivity, then either enqueue it or hand
 * off to returnNoConnection. Each result is a fresh ResponseHandler whose executed flag separates
 * a received HTTP answer (true, with the body as value) from a transport failure or offline state
 * (false, with a message).
 */
package com.evvotec.childjournal.app.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.ApiClientInterface;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class RestServices {

    /**
     * Used only as the argument to ConnectivityReceiver.isConnected before each request.
     */
    private final Context mContext;
    private final Gson mGson;
    /**
     * Retrofit proxy built once in the constructor. Every request method obtains its Call from it.
     */
    private ApiClientInterface mAPIClientInterface;
    private final Retrofit mRetrofit;

    public RestServices() {
        mContext = MyApplication.getMyApplicationInstance().getApplicationContext();
        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        // Gson is checked before the Retrofit client is requested, because getRetrofitClient is
        // handed this Gson. A null here fails construction at once rather than at the first
        // request.
        if (mGson == null) {
            throw new RuntimeException("GSon Build can't be null, Please check it first.");
        }
        mRetrofit = MyApplication.getMyApplicationInstance().getRetrofitClient(mGson);
        // Without a client the API proxy cannot be created, so construction aborts with a
        // RuntimeException.
        if (mRetrofit == null) {
            throw new RuntimeException("Need Retrofit client to use this service");
        }
        mAPIClientInterface = mRetrofit.create(ApiClientInterface.class);
    }

    /**
     * Returns the member's value via getAsString, or null when the key is absent. has() is true
     * for a key whose value is JSON null, so such a key reaches getAsString rather than the null
     * branch.
     */
    @Nullable
    private String getJsonObjectAsString(JsonObject json, String m) {
        if (json.has(m)) {
            return(json.get(m).getAsString());
        } else {
            return(null);
        }
    }

    /**
     * Returns 0 for a missing key, so a missing key and a stored zero look the same. For example,
     * {"count":0} and {} both give 0 for "count".
     */
    @Nullable
    private long getJsonObjectAsLong(JsonObject json, String m) {
        if (json.has(m)) {
            return(json.get(m).getAsLong());
        } else {
            return(0);
        }
    }

    /**
     * Reports the runtime Gson element type stored under the key, such as JsonPrimitive for
     * {"a":1} or JsonArray for {"a":[]}. This lets a caller pick the right accessor. Null means
     * the key is absent.
     */
    @Nullable
    private Class<? extends JsonElement> getJsonObjectAsClass(JsonObject json, String m) {
        if (json.has(m)) {
            return(json.get(m).getClass());
        } else {
            return(null);
        }
    }

    /**
     * Sends the verify-customer request with a bearer token. The method returns before any result
     * exists, and the outcome reaches callBackHandler later.
     */
    public void verifyUser(String url, ResponseCallBackHandler<ResponseBody> callBackHandler, String accessToken) {
        HashMap<String,String> header=new HashMap<>();
        // The header value is the token behind a "Bearer " prefix, so token abc123 gives "Bearer
        // abc123". A null token becomes the literal text "Bearer null".
        header.put("Authorization","Bearer "+accessToken);
        Call<ResponseBody> call = mAPIClientInterface.verifyCustomer(url,header);
        // When offline the call is never enqueued, so the handler receives a failure result
        // instead.
        if(ConnectivityReceiver.isConnected(mContext)){
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // Retrofit leaves body() null for non-2xx statuses. A 401 or 500 therefore
                    // arrives here with executed true and a null value, so callers must check the
                    // value and not just the flag.
                    ResponseBody responseBody = response.body();
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setValue(responseBody);
                    responseResponseHandler.setExecuted(true);
                    callBackHandler.returnResponse(responseResponseHandler);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setExecuted(false);
                    // getLocalizedMessage can return null for exceptions without a message, so the
                    // result's message may be null on failure.
                    responseResponseHandler.setMessage(t.getLocalizedMessage());
                    callBackHandler.returnResponse(responseResponseHandler);
                }
            });
        } else {
            returnNoConnection(callBackHandler);
        }

    }

    /**
     * Same contract as verifyUser: a failure result when offline, and executed is true for any HTTP
     * answer.
     */
    public void deleteBank(String url, ResponseCallBackHandler<ResponseBody> callBackHandler, String accessToken) {
        HashMap<String,String> header = new HashMap<>();
        header.put("Authorization","Bearer "+accessToken);
        Call<ResponseBody> call = mAPIClientInterface.deleteBank(url,header);
        if(ConnectivityReceiver.isConnected(mContext)){
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    ResponseBody responseBody = response.body();
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setValue(responseBody);
                    responseResponseHandler.setExecuted(true);
                    callBackHandler.returnResponse(responseResponseHandler);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setExecuted(false);
                    responseResponseHandler.setMessage(t.getLocalizedMessage());
                    callBackHandler.returnResponse(responseResponseHandler);
                }
            });
        } else {
            returnNoConnection(callBackHandler);
        }
    }

    /**
     * Works like verifyUser, but also passes itemInformation to getStripBank unchanged, alongside
     * the bearer header.
     */
    public void getDataStripUrls(String endUrl, ResponseCallBackHandler<ResponseBody> callBackHandler,Map<String, String> itemInformation, String authToken) {
        HashMap<String,String> header = new HashMap<>();
        header.put("Authorization","Bearer "+authToken);
        Call<ResponseBody> call = mAPIClientInterface.getStripBank(endUrl,itemInformation,header);
        if(ConnectivityReceiver.isConnected(mContext)){
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    ResponseBody responseBody = response.body();
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setValue(responseBody);
                    responseResponseHandler.setExecuted(true);
                    callBackHandler.returnResponse(responseResponseHandler);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setExecuted(false);
                    responseResponseHandler.setMessage(t.getLocalizedMessage());
                    callBackHandler.returnResponse(responseResponseHandler);
                }
            });
        } else {
            returnNoConnection(callBackHandler);
        }
    }

    /**
     * No Authorization header is built here, so only the URL reaches getCountryData.
     */
    public void getDataFromUrls(String endUrl, ResponseCallBackHandler<ResponseBody> callBackHandler) {
        Call<ResponseBody> call = mAPIClientInterface.getCountryData(endUrl);
        if(ConnectivityReceiver.isConnected(mContext)){
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    ResponseBody responseBody = response.body();
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setValue(responseBody);
                    responseResponseHandler.setExecuted(true);
                    callBackHandler.returnResponse(responseResponseHandler);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                    responseResponseHandler.setExecuted(false);
                    responseResponseHandler.setMessage(t.getLocalizedMessage());
                    callBackHandler.returnResponse(responseResponseHandler);
                }
            });
        } else {
            returnNoConnection(callBackHandler);
        }
    }

    /**
     * Posted to the main thread like a network answer, so callers that set their listener after
     * the call (DialogSelectStripPaymentType) still receive it.
     */
    private void returnNoConnection(final ResponseCallBackHandler<ResponseBody> callBackHandler) {
        // The Handler targets the main Looper, so run() executes on the UI thread after the
        // current call stack unwinds. This holds even when the public method was called from a
        // background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new result is built inside run() for each offline call. It has the same shape
                // as the onFailure result but a fixed message.
                ResponseHandler<ResponseBody> responseResponseHandler = new ResponseHandler<>();
                responseResponseHandler.setExecuted(false);
                responseResponseHandler.setMessage("No internet connection");
                callBackHandler.returnResponse(responseResponseHandler);
            }
        });
    }
}
