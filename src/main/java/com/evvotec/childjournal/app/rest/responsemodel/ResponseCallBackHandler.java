/*
 * Callback interface that receives a ResponseHandler whose value has type T.
 */
package com.evvotec.childjournal.app.rest.responsemodel;

public interface ResponseCallBackHandler<T> {
    void returnResponse(ResponseHandler<T>  result);
}
