/**
 * Stand-in for the networking library's request error (not served): the HTTP status of a reply
 * that was not 2xx, or 0 when no reply came.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
