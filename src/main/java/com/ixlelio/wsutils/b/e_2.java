package com.ixlelio.wsutils.b;

/**
 * The outcome of an in-app billing operation: a response code of Play's billing service (the
 * message given to the constructor is not kept). Code 0 is success.
 */
public class e_2 {
    private static final String TAG = "com.ixlelio.wsutils.b.e";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final int mResponse;

    public e_2(int response, String message) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == BILLING_RESPONSE_RESULT_OK;
    }
}
