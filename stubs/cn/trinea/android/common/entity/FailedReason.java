/*
 * Stand-in written for this project for the library cn.trinea.android.common (FailedReason).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.entity;

/**
 * Why an image could not be had: a short message and the error behind it, if any.
 */
public class FailedReason {

    private final String message;
    private final Throwable cause;

    public FailedReason(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return cause == null ? message : message + ": " + cause;
    }
}
