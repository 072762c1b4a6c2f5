/*
 * Static state for one location request at a time; each StartLocation overwrites what the previous
 * call left.
 */
package com.privotix.unityplugin;

import android.app.Activity;

/**
 * Unity's location manager. Each start asks for one location, sent to the given game object and
 * method by GoogleLocationUtil.
 */
public class LBSManager {
    // Set once a location was sent for the current request.
    public static boolean _bGetLocation = false;
    // Use the last known location instead of fresh updates.
    public static boolean _bGetLastKnownLocation = false;

    public static void StartLocation(Activity activity, String gameObjectName, String functionName, boolean lastKnownLocation) {
        // Reset first, so a flag left set by the previous request does not mark this one as
        // answered.
        _bGetLocation = false;
        _bGetLastKnownLocation = lastKnownLocation;
        // The target is stored before the request starts, so any answer finds it.
        GoogleLocationUtil.setGoogleLocation(gameObjectName, functionName);
        GoogleLocationUtil.getInstance().requestLocation(activity);
    }
}
