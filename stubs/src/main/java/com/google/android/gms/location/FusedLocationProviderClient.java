// Stand-in for Google Play services' FusedLocationProviderClient: its fixes come from Android's LocationManager (GPS).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String TAG = "FusedLocationClient";
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "getLastLocation: " + location);
        return new Task<Location>(location, null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        // Only the interval reaches LocationManager, with no minimum distance; priority and
        // fastest interval are just logged, whereas Play services uses them to choose providers
        // and cap the update rate.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, listener, looper);
        Log.i(TAG, "requestLocationUpdates, interval: " + request.interval + " priority: " + request.priority);
        return new Task<Void>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
            Log.i(TAG, "removeLocationUpdates");
        }
        return new Task<Void>(null, null);
    }
}
