/*
 * Stand-in written for this project for the library cn.trinea.android.common (FailedReason).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.entity;

/**
 * Handed to onGetFailed when an image could not be had; this app reads nothing from it.
 */
public class FailedReason {
}
