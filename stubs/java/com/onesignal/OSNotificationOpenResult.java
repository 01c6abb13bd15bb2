/* STAND-IN for OneSignal's OSNotificationOpenResult (3.x field names); see OneSignal.java. */
package com.onesignal;

public class OSNotificationOpenResult {
    /**
     * There is no action field, unlike OneSignal 3.x's result.
     */
    public OSNotification notification;
}
