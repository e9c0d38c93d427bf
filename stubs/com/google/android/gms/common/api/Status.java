/*
 * Stand-in for a Play-services type (no served package holds this name): a status code with its
 * message.
 */
package com.google.android.gms.common.api;

public class Status {
    /**
     * No getters here, unlike Play services' getStatusCode and getStatusMessage.
     */
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
