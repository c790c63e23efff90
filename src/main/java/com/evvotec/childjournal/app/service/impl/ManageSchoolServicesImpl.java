/*
 * Wraps school-management server calls behind the ManageSchoolServices interface: signup and
 * invite emails, invite resends, event announcements, removal from authentication, QR code
 * generation and subscription plan lookup. The constructor builds an ApiClientInterface from the
 * application's Gson and Retrofit client. Each method passes one Retrofit call to
 * RestParser.getRequestToServer with an anonymous onServerResponseCallBack that forwards the
 * ResponseHandler to the caller. Most methods forward the response unchanged, generateQRCode turns
 * the value into a string, and fetchSubscriptionPlans rebuilds it as a list of UpgradePlans. If
 * setting up a request throws, the caller receives a new ResponseHandler and the exception is
 * logged.
 */
package com.evvotec.childjournal.app.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.ApiClientInterface;
import com.evvotec.childjournal.app.rest.dto.RestParser;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.rest.responsemodel.onServerResponseCallBack;
import com.evvotec.childjournal.app.service.ManageSchoolServices;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.model.MonthPlans;
import com.evvotec.childjournal.model.UpgradePlans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class ManageSchoolServicesImpl implements ManageSchoolServices {

    /**
     * Log lines from this class carry UserServices' simple name as their tag, so search the logs
     * under that name.
     */
    private static final String TAG = UserServices.class.getSimpleName();

    /**
     * Shared Gson from the application, also used by fetchSubscriptionPlans to map each plan
     * object.
     */
    private Gson mGson;
    private ApiClientInterface mApiClientInterface;

    /**
     * Throws RuntimeException when the application cannot provide Gson or Retrofit, so every
     * instance has an API interface.
     */
    public ManageSchoolServicesImpl() {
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
    public void daycareSignupEmail(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> emailList, Map<String, String> daycareNameAndCode) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.daycareSignupEmail(emailList, daycareNameAndCode), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while creating or starting the call lands here, and the caller
            // still gets a response in the form of a new ResponseHandler.
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void deleteUserFromAuthentication(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.deleteUserFromAuthentication(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void fetchSubscriptionPlans(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> body) {

        try {
            RestParser.getRequestToServer(mApiClientInterface.fetchSubscriptionPlans("https://login.kidsapp.example/fetch_subscription_plans", body), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    // Only executed responses are parsed, and a failed response keeps its original
                    // value.
                    if (response.isExecuted()) {
                        try {
                            // The expected body is a "plans_array" object whose values are plan
                            // objects under arbitrary keys. If the body is not valid JSON, the
                            // outer catch replaces the response with an empty, unexecuted one.
                            JSONObject json = new JSONObject(response.getValue().toString());
                            // The list is set as the value even when plans_array is missing or
                            // holds no plan objects, so callers then see an executed response with
                            // zero plans.
                            ArrayList<UpgradePlans> plansList = new ArrayList<UpgradePlans>();
                            plansList.clear();
                            if (json.has("plans_array")) {
                                JSONObject jsonObject = json.getJSONObject("plans_array");
                                // Plans are added in the order the keys iterator yields them, and
                                // the keys themselves are not kept.
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    try {
                                        JSONObject jsonObject2 = jsonObject.getJSONObject(key);
                                        // Each plan object is parsed twice from the same JSON:
                                        // once as MonthPlans for the monthly plan, and once as
                                        // UpgradePlans, which supplies the yearly plan.
                                        MonthPlans plans1 = mGson.fromJson(jsonObject2.toString(), new TypeToken<MonthPlans>() {
                                        }.getType());
                                        // The label comes from the metadata's student count; for
                                        // example, a student_count of 25 gives "1- 25 Students".
                                        plans1.setPlanName("1- " + plans1.getMetdaData().getStudent_count() + " Students");
                                        UpgradePlans plans2 = mGson.fromJson(jsonObject2.toString(), new TypeToken<UpgradePlans>() {
                                        }.getType());
                                        // The separately parsed MonthPlans replaces whatever
                                        // monthly data UpgradePlans' own parse produced.
                                        plans2.setMonthPlans(plans1);
                                        // The yearly plan gets its label from its own metadata in
                                        // the same way, so the two labels differ if their metadata
                                        // counts differ.
                                        String planName = "1- " + plans2.getYearlyPlans().getMetdaData().getStudent_count() + " Students";
                                        MonthPlans yearlyPlans = plans2.getYearlyPlans();
                                        yearlyPlans.setPlanName(planName);
                                        plans2.setYearlyPlans(yearlyPlans);
                                        plansList.add(plans2);
                                    } catch (JSONException e) {
                                        // entries that are not plan objects are skipped
                                    }
                                }
                            }
                            response.setValue(plansList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            response = new ResponseHandler();
                        }

                    }

                    // Reached for both executed and failed responses, so a failed request is
                    // passed to the caller unmodified.
                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void generateQRCode(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> siteURLAndCode) {

        try {
            RestParser.getRequestToServer(mApiClientInterface.generateQrCode(siteURLAndCode), new onServerResponseCallBack() {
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
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void memberSignupEmail(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.memberSignupEmail(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void parentSignupEmail(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.parentSignupEmail(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void resendInviteToMember(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.resendInviteToMember(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }


    }

    @Override
    public void resendInviteToParent(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.resendInviteToParent(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void resendInviteToStaff(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.resendInviteToStaff(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void sendEventAnnouncements(final ResponseCallBackHandler responseCallBackHandler, HashMap<String, String> params, Map<String, String> students) {
        try {
            RestParser.getRequestToServer(mApiClientInterface.sendEventAnnouncements(params, students), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }

    }

    @Override
    public void staffSignupEmail(final ResponseCallBackHandler responseCallBackHandler, Map<String, String> params) {

        try {
            RestParser.getRequestToServer(mApiClientInterface.staffSignupEmail(params), new onServerResponseCallBack() {
                @Override
                public void onServerResponse(ResponseHandler response) {
                    AppLogger.Logger.info(TAG, response.toString());
                    response.isExecuted();

                    if (responseCallBackHandler != null) {
                        responseCallBackHandler.returnResponse(response);
                    }
                }
            });
        } catch (Exception e) {
            if (responseCallBackHandler != null) {
                responseCallBackHandler.returnResponse(new ResponseHandler());
            }
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }



}
