/*
 * Stand-in for the app-integrity client's error (com.barun.appiron.android): a code (11xx for
 * network errors) and a message.
 */
package com.barun.appiron.android;

public class AppIronException extends Exception {

    private final int errorCode;

    public AppIronException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
