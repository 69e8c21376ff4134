// A plain stand-in written for this project (not the library's code): Facebook Audience Network's
// AdError, with the members the project calls.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String errorMessage;

    /**
     * errorCode is dropped; the library's AdError keeps it for getErrorCode().
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
