/* STAND-IN for the Crashlytics kit of Fabric, not served here; see io/fabric/sdk/android/Fabric.java. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty in this stub, unlike Crashlytics, which reports crashes.
 */
public class Crashlytics extends Kit {
}
