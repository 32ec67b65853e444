package com.bralerex.picstagrab.billingutil;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is success) and a
 * message.
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Every code other than 0 counts as a failure, unknown codes included.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        // E.g. "IabResult: Done (response 0)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
