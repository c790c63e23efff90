/*
 * Declares the two help-form submissions, issue and refer. Each method takes a raw
 * ResponseCallBackHandler first and returns void, so its outcome comes back only through that
 * callback.
 */
package com.evvotec.childjournal.app.service;

import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.model.rest_models.SendIssueForm;
import com.evvotec.childjournal.model.rest_models.SendReferForm;

public interface HelpServices {
    void sendIssueData(ResponseCallBackHandler callBackHandler, SendIssueForm issue);
    void sendReferData(ResponseCallBackHandler callBackHandler, SendReferForm refer);
}
