package com.evvotec.childjournal.app.rest.responsemodel;

/**
 * Result of one web-service call as handed to the callers: whether the server accepted the
 * operation, the user-visible message (never null) and the call's value.
 */
public class ResponseHandler<T> {

    private boolean mExecuted;
    private String mMessage = "";
    private T mValue;

    public ResponseHandler() {
    }

    public boolean isExecuted() {
        return mExecuted;
    }

    public void setExecuted(boolean executed) {
        this.mExecuted = executed;
    }

    /**
     * Never null: an unset or null message reads as "".
     */
    public String getMessage() {
        return mMessage != null ? mMessage : "";
    }

    public void setMessage(String message) {
        this.mMessage = message != null ? message : "";
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "ResponseHandler{executed=" + mExecuted
                + ", message='" + getMessage() + '\''
                + ", value=" + mValue + '}';
    }
}
