/*
 * Gets one device location through the fused location provider of Google Play services and sends
 * it to a Unity method as "latitude|longitude", or sends "NoProvider" when the settings check or
 * the last-location lookup fails. requestLocation lazily builds a shared request and client.
 * Depending on LBSManager._bGetLastKnownLocation, it then reads the last known location or starts
 * live updates. Results go to the target set by setGoogleLocation. LBSManager._bGetLocation lets
 * only the first result through: once it is true, later results are not sent. All fields except
 * locationCallback are static and shared across instances.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleLocationUtil
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GoogleLocationUtil instance = null;

    private static LocationRequest mLocationRequest = null;
    private static FusedLocationProviderClient fusedLocationClient = null;
    private static String TAG = "GoogleLocationUtil";
    /**
     * Target Unity object and method for every result; both are empty until setGoogleLocation is
     * called.
     */
    private static String UnityGameObjectName = "";
    private static String UnityFunctionName = "";

    public static GoogleLocationUtil getInstance() {
        if (instance == null)
        {
            instance = new GoogleLocationUtil();
        }
        return instance;
    }

    // 设置接收定位结果的 Unity 对象名和方法名
    public static void setGoogleLocation(String unityGameObjectName,String unityFunctionName){

        UnityGameObjectName = unityGameObjectName;
        UnityFunctionName = unityFunctionName;

    }

    // 创建location请求
    private void createLocationRequest(final Activity activity) {
        // Built once and kept in a static field; requestLocation rebuilds it only while it is
        // null.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // The settings check runs asynchronously and separately from the location request. A
        // failure sends "NoProvider" to Unity but does not cancel updates started afterwards.
        Task<LocationSettingsResponse> response = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        response.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "OnSuccessListener");
            }
        });

        response.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "OnFailureListener");
                UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, "NoProvider");
            }
        });
    }

    // 创建location回调
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Each location is formatted with "|" between the values, for example latitude 31.23
            // and longitude 121.47 give "31.23|121.47". A location is sent only while
            // LBSManager._bGetLocation is false, and the flag is set right after the first send.
            if (locationResult == null) {
                return;
            }

            for (Location location : locationResult.getLocations()) {

                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "locationListener ,onLocationChanged ,Google location is: latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude());

                String loc = "";
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    loc = latitude + "|" + longitude;
                }

                if (LBSManager._bGetLocation == false) {
                    UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, loc);
                    LBSManager._bGetLocation = true;
                }
            }
            // Updates are removed after the first batch, so the live path acts as a single
            // request.
            stopUpdate();
        }
    };

    private void startLocationUpdate(final Activity activity) {
        // On the last-known path, a non-null location is sent under the same flag rule, and a null
        // location sends nothing and starts no live updates. A failed lookup sends "NoProvider".
        if (LBSManager._bGetLastKnownLocation)
        {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                if (Utile.isDebug())
                                    Utile.LogWarn(TAG,"startLocationUpdate ,the Last Google location is: latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude());

                                String loc = "";
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();
                                loc = latitude + "|" + longitude;

                                if (LBSManager._bGetLocation == false) {
                                    UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, loc);
                                    LBSManager._bGetLocation = true;
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "startLocationUpdate ,Get Last Google location Failed, e:" + e.toString());
                            UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, "NoProvider");
                        }
                    });
        }
        else
        {
            requestLocationUpdate();
        }
    }

    private void requestLocationUpdate() {
        // Does nothing without a client; results are delivered on the main looper.
        if (fusedLocationClient != null) {
            fusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }
    }

    /**
     * The request must exist before the update starts, because requestLocationUpdate passes
     * mLocationRequest. Exceptions thrown here are logged only in debug and otherwise dropped.
     */
    public void requestLocation(final Activity activity){
        try {
            if(mLocationRequest == null)
            {
                createLocationRequest(activity);
            }

            if(fusedLocationClient == null)
            {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            }

            startLocationUpdate(activity);
        }
        catch(Exception e){
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "requestLocation,Exception : "+e);
        }
    }

    /**
     * Removes the shared callback; does nothing when there is no client.
     */
    public void stopUpdate() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

}
