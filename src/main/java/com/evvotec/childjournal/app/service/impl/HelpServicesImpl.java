/*
 * Sends help-screen issue and referral forms to the server through an ApiClientInterface that the
 * constructor builds from the application's shared Gson and Retrofit client. Each method hands its
 * Retrofit call to RestParser.getRequestToServer and, on success, replaces the value with its
 * string form before passing the ResponseHandler to the caller's handler. If starting the request
 * throws, the handler gets a new ResponseHandler instead and the exception is logged.
 */
package com.evvotec.childjournal.app.service.impl;

import com.google.gson.Gson;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.ApiClientInterface;
import com.evvotec.childjournal.app.rest.dto.RestParser;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.rest.responsemodel.onServerResponseCallBack;
import com.evvotec.childjournal.app.service.HelpServices;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.model.rest_models.SendIssueForm;
import com.evvotec.childjournal.model.rest_models.SendReferForm;

import retrofit2.Retrofit;

public class HelpServicesImpl implements HelpServices {

    private static final String TAG = HelpServicesImpl.class.getSimpleName();

    private Gson mGson;
    private ApiClientInterface mApiClientInterface;

    /**
     * Throws RuntimeException if the application has no Gson or cannot build a Retrofit client, so
     * every instance holds an API interface.
     */
    public HelpServicesImpl() {
        this.mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        if (mGson == null) {
            throw new RuntimeException("Gson object can not be empty");
        }

        Retrofit retrofit = MyApplication.getMyApplicationInstance().getRetrofitClient(mGson);
        if (retrofit == null) {
            throw new RuntimeException("Retrofit object can not created");
        }

        this.mApiClientInterface = retrofit.create(ApiClientInterface.class);
    }



    @Override
    public void sendIssueData(final ResponseCallBackHandler responseCallBackHandler, SendIssueForm sendIssueForm) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.sendIssueFormData(sendIssueForm), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    if (response.isExecuted()) {
                        Object responseRCVD = response.getValue();
                        String stringResponseRCVD = responseRCVD.toString();
                        response.setValue(stringResponseRCVD);
                    }
                    responseCallBackHandler.returnResponse(response);
                }
            });


        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler<>());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void sendReferData(final ResponseCallBackHandler responseCallBackHandler, SendReferForm sendReferForm) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.sendReferFormData(sendReferForm), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    if (response.isExecuted()) {
                        Object responseRCVD = response.getValue();
                        String stringResponseRCVD = responseRCVD.toString();
                        response.setValue(stringResponseRCVD);
                    }
                    responseCallBackHandler.returnResponse(response);
                }
            });


        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler<>());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }
}
