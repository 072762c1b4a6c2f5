// Stand-in for Google Play services' SettingsClient: the check passes while the GPS provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private static final String TAG = "SettingsClient";
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "checkLocationSettings, gps enabled: " + enabled);
        if (enabled) {
            return new Task<LocationSettingsResponse>(new LocationSettingsResponse(), null);
        }
        // A plain Exception, where Play services gives a ResolvableApiException that callers can
        // resolve by asking the user.
        return new Task<LocationSettingsResponse>(null, new Exception("location settings not satisfied: gps is off"));
    }
}
