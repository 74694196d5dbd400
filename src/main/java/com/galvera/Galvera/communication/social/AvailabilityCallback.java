/*
 * FacebookHelper.checkPermission calls onResult once, on the main thread.
 */
package com.galvera.Galvera.communication.social;

/**
 * true: log in through the Facebook SDK; false: fall back to the web login.
 */
public interface AvailabilityCallback {

    public void onResult(boolean available);
}
