/*
 * Wraps a failed IabResult in a checked exception whose message is the result's message. This lets
 * consume report failure by throwing, and lets consumeAsync read the result back through
 * getResult.
 */
package com.valtavik.utils;

/**
 * Thrown by the blocking billing calls; it carries the failed IabResult.
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMsg());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
