/*
 * Sends the app's account, invoice, payment, notification and report requests to the server and
 * hands each reply back to the caller's handler. The constructor takes the shared Gson and
 * Retrofit setup from the application instance and builds one API client proxy; every method then
 * follows one path: ask that proxy for a call with the caller's arguments, pass the call to
 * RestParser.getRequestToServer, and relay the ResponseHandler from its callback to the caller's
 * ResponseCallBackHandler. All methods return void, so results only ever arrive through the
 * handler. getReport is the one method that reshapes the payload before relaying it.
 */
package com.evvotec.childjournal.app.service.impl;

import com.google.gson.Gson;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.ApiClientInterface;
import com.evvotec.childjournal.app.rest.dto.RestParser;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.rest.responsemodel.onServerResponseCallBack;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.model.BluePayInvoice;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.rest_models.AnnouncementNotification;
import com.evvotec.childjournal.model.rest_models.GeneratePdfModel;
import com.evvotec.childjournal.model.rest_models.MessageNotification;
import com.evvotec.childjournal.model.rest_models.ReportGenerated;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Holds no per-request state; the Gson instance and API proxy are set once in the constructor and
 * reused by every call.
 */
public class UserServicesImpl implements UserServices {
    /**
     * Log tag built from the interface name, so log lines from this class read as "UserServices",
     * not the implementation's name.
     */
    private static final String TAG = UserServices.class.getSimpleName();

    /**
     * Same Gson passed to Retrofit; getReport reuses it to turn a successful raw payload into a
     * ReportGenerated.
     */
    private Gson mGson;
    /**
     * Retrofit-generated proxy; each of its methods only builds a request object, and RestParser
     * is what actually sends it.
     */
    private ApiClientInterface mApiClientInterface;

    /**
     * Fails fast at construction, so a half-built service object can never exist; callers must
     * create it after MyApplication has its instance ready.
     */
    public UserServicesImpl() {
        this.mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        // Gson is checked first because the Retrofit client is built from it; a null here would
        // otherwise leave Retrofit without the converter this class relies on.
        if (this.mGson == null)
            throw new RuntimeException("Gson object can not be empty");

        // The Retrofit client is requested with this Gson, so request and response bodies use the
        // same serialization rules that getReport later applies by hand.
        Retrofit retrofit = MyApplication.getMyApplicationInstance().getRetrofitClient(mGson);
        if (retrofit == null)
            throw new RuntimeException("Retrofit object can not created");

        // Retrofit turns the annotated ApiClientInterface into a working implementation; every
        // service method below depends on this field being set.
        this.mApiClientInterface = retrofit.create(ApiClientInterface.class);
    }

    /**
     * The five argument groups are passed to the proxy in the same order they arrive; swapping
     * toDelete, emails or devices would send them under the wrong request parts.
     */
    @Override
    public void updateInvoice(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, Object> body, List<String> toDelete, List<String> emails, List<String> devices) {
        // The handler is used without a null check, so callers must pass a non-null
        // ResponseCallBackHandler or the callback will throw when the reply arrives.
        RestParser.getRequestToServer(mApiClientInterface.updateInvoice(params, body, toDelete, emails, devices), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Same as updateInvoice, with an extra siblings list appended last, matching the argument
     * order the proxy method takes.
     */
    @Override
    public void SiblingInvoiceSharing(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, Object> body, List<String> toDelete, List<String> emails,List<String> devices, List<String> siblings) {
        RestParser.getRequestToServer(mApiClientInterface.SiblingInvoiceSharing(params, body, toDelete, emails, devices, siblings), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay: params and body go to the proxy unchanged and the reply is passed on as is; the
     * handler must be non-null.
     */
    @Override
    public void counterUpdates(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.counterUpdates(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay like counterUpdates; whatever the server returns, success or failure, reaches
     * the handler inside the ResponseHandler.
     */
    @Override
    public void invoiceMarkPaid(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.invoiceMarkPaid(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay of params and body; the handler is dereferenced without a check.
     */
    @Override
    public void updateCenterCounter(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.updateCenterCounter(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay; card details come back inside the ResponseHandler value, not as a return value.
     */
    @Override
    public void fetchParentCardDetails(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.fetchParentCardDetails(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Unlike most methods here, a null handler is allowed: the reply is then only logged. Takes a
     * flat map, not a typed invoice, and differs from payInvoiceUsingBluePay below only by letter
     * case.
     */
    @Override
    public void payInvoiceUsingBluepay(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> data) {
        // The try covers building the call and handing it to RestParser; an exception there is
        // turned into an empty ResponseHandler, so the caller still gets exactly one reply.
        try {
            RestParser.getRequestToServer(mApiClientInterface.payInvoiceUsingBluepay(data), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    // Logs the whole response via its toString before relaying it.
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();
                    // Guard that lets this method be fired with no listener.
                    if (responseCallBackHandler != null)
                        responseCallBackHandler.returnResponse(response);
                }
            });
        } catch (Exception error) {
            // A freshly constructed ResponseHandler stands for the failure; callers can't tell it
            // from a server reply except by its default field values.
            if (responseCallBackHandler != null)
                responseCallBackHandler.returnResponse(new ResponseHandler());

            AppLogger.Logger.error(TAG, error.getMessage(), error);
        }
    }

    /**
     * Typed variant taking a BluePayInvoice; it has none of the logging, null guard or exception
     * handling of payInvoiceUsingBluepay, so the handler must be non-null and build errors reach
     * the caller.
     */
    @Override
    public void payInvoiceUsingBluePay(final ResponseCallBackHandler responseCallBackHandler, BluePayInvoice invoice){
        // Calls the proxy method payInvoiceSingBluePay; the name differs from this method's, so
        // search for it as written.
        RestParser.getRequestToServer(mApiClientInterface.payInvoiceSingBluePay(invoice), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }


    /**
     * Plain relay of params and body for the card create or update request.
     */
    @Override
    public void createOrUpdateSourceCard(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.createOrUpdateSourceCard(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay; the handler is required.
     */
    @Override
    public void centerSubscribeRequest(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.centerSubscribeRequest(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay of the sharing request.
     */
    @Override
    public void calendarPlanSharing(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.calendarPlanSharing(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay of the reminder request.
     */
    @Override
    public void sendInvoiceReminder(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.sendInvoiceReminder(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Sends the MessageNotification object as the request; the reply is forwarded unchanged.
     */
    @Override
    public void sendMessageNotification(final ResponseCallBackHandler responseCallBackHandler, MessageNotification msgNotification) {
        RestParser.getRequestToServer(mApiClientInterface.sendMessageNotification(msgNotification), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Same pattern with an ActivityNotification payload; the parameter keeps the name
     * msgNotification.
     */
    @Override
    public void sendActivityNotification(final ResponseCallBackHandler responseCallBackHandler, ActivityNotification msgNotification) {
        RestParser.getRequestToServer(mApiClientInterface.sendActivityNotification(msgNotification), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Same pattern with an AnnouncementNotification payload.
     */
    @Override
    public void sendAnnouncementNotification(final ResponseCallBackHandler responseCallBackHandler, AnnouncementNotification msgNotification) {
        RestParser.getRequestToServer(mApiClientInterface.sendAnnouncementNotification(msgNotification), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Same six-argument shape as SiblingInvoiceSharing; argument order must match the proxy's.
     */
    @Override
    public void saveInvoice(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, Object> body, List<String> toDelete, List<String> emails, List<String> devices, List<String> siblings) {
        RestParser.getRequestToServer(mApiClientInterface.saveInvoice(params, body, toDelete, emails, devices, siblings), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Sends a PayInvoice object; shares its argument type with payStripACHInvoice, and only the
     * proxy method picked tells them apart.
     */
    @Override
    public void payInvoice(final ResponseCallBackHandler responseCallBackHandler, PayInvoice invoice) {
        RestParser.getRequestToServer(mApiClientInterface.payInvoice(invoice), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Same PayInvoice payload as payInvoice, routed to the proxy's payStripACHInvoice call.
     */
    @Override
    public void payStripACHInvoice(final ResponseCallBackHandler responseCallBackHandler, PayInvoice invoice) {
        RestParser.getRequestToServer(mApiClientInterface.payStripACHInvoice(invoice), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * On success the handler gets a ReportGenerated as the response value; on failure it gets the
     * response as received, so callers must check success before casting getValue().
     */
    @Override
    public void getReport(final ResponseCallBackHandler responseCallBackHandler, GeneratePdfModel generatePdfModel) {
        // As in payInvoiceUsingBluepay, exceptions while building or dispatching the call are
        // turned into an empty ResponseHandler and logged.
        try {
            RestParser.getRequestToServer(mApiClientInterface.generatePdf(generatePdfModel), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    // The conversion runs only when isExecuted() is true, so a failed reply is
                    // never parsed.
                    if(response.isExecuted()){
                        // The value is serialized back to text through toString, so this works
                        // only if that string is valid JSON for the Gson parser.
                        String jsonString = response.getValue().toString();
                        // Parses with the same Gson that Retrofit uses, so field mapping matches
                        // the rest of the client.
                        ReportGenerated model = mGson.fromJson(jsonString,ReportGenerated.class);
                        // Replaces the raw value in place; the handler receives the same
                        // ResponseHandler object, now carrying the typed model.
                        response.setValue(model);
                    }
                    // Called for both success and failure; unlike the catch block below, this path
                    // does not check the handler for null.
                    responseCallBackHandler.returnResponse(response);
                }
            });
        } catch (Exception error) {
            // Null guard only on this error path.
            if (responseCallBackHandler != null)
                responseCallBackHandler.returnResponse(new ResponseHandler());

            AppLogger.Logger.error(TAG, error.getMessage(), error);
        }
    }

    /**
     * Plain relay of the online refund request.
     */
    @Override
    public void onlineRefund(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.onlineRefund(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay of the manual refund request; same shape as onlineRefund, different proxy
     * method.
     */
    @Override
    public void manualRefund(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.manualRefund(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Six-argument relay like saveInvoice, sent through the proxy's editSavedTemplate call.
     */
    @Override
    public void editSavedTemplate(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, Object> body, List<String> toDelete, List<String> emails, List<String> devices, List<String> siblings) {
        RestParser.getRequestToServer(mApiClientInterface.editSavedTemplate(params, body, toDelete, emails, devices, siblings), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Six-argument relay with the same argument order as saveInvoice.
     */
    @Override
    public void invoiceSharing(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, Object> body, List<String> toDelete, List<String> emails, List<String> devices, List<String> siblings) {
        RestParser.getRequestToServer(mApiClientInterface.invoiceSharing(params, body, toDelete, emails, devices, siblings), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }


    /**
     * Plain relay; cancel outcome comes back only through the handler.
     */
    @Override
    public void cancelInvoice(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.cancelInvoice(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }

    /**
     * Plain relay of params and body to create a wall post; the handler must be non-null.
     */
    @Override
    public void createWallPost(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> body) {
        RestParser.getRequestToServer(mApiClientInterface.createWallPost(params, body), new onServerResponseCallBack() {
            @Override
            public void onServerResponse(ResponseHandler response) {
                response.isExecuted();
                responseCallBackHandler.returnResponse(response);
            }
        });
    }
}
