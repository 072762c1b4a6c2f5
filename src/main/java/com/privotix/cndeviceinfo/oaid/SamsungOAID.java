/*
 * Gets the OAID from a Samsung device-ID system service. Support means that service's package is
 * installed, and the value comes from binding to the service through ServiceBinder and calling
 * getOAID over the returned binder.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.samsung.android.deviceidservice.IDeviceIdService;

// 三星 OAID 获取实现
class SamsungOAID extends BaseOAID {

    private static final String PKG = "com.samsung.android.deviceidservice";
    private static final String SVC = "com.samsung.android.deviceidservice.DeviceIdService";

    @Override
    public boolean isSupported(Context context) {
        try {
            // Flags 0 asks only for basic package info, and NameNotFoundException means the
            // package is absent.
            context.getPackageManager().getPackageInfo(PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(PKG, SVC);

        String oaid = ServiceBinder.bind(context, intent, new ServiceBinder.RemoteCall() {
            @Override
            public String call(IBinder binder) throws Exception {
                return IDeviceIdService.Stub.asInterface(binder).getOAID();
            }
        });

        // ServiceBinder returns an empty string when the bind is refused, times out or the remote
        // call fails, so all of those cases reach onFail here.
        if (oaid != null && !oaid.isEmpty()) {
            callback.onSuccess(oaid);
        } else {
            callback.onFail(new Exception("SamsungOAID: empty result"));
        }
    }
}
