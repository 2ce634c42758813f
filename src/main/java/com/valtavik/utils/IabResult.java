/*
 * Pairs a response code with a message. isSuccess is true only for code 0, so positive service
 * codes and IabHelper's negative codes both count as failures.
 */
package com.valtavik.utils;

/**
 * The outcome of a billing operation: a response code of the billing service (0 is success) or
 * one of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String msg) {
        mResponse = response;
        mMessage = msg;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMsg() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
