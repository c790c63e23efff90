/*
 * Single-method callback that receives an untyped ResponseHandler result.
 */
package com.evvotec.childjournal.app.rest.responsemodel;

public interface onServerResponseCallBack {
    void onServerResponse(ResponseHandler serverResponse);
}
