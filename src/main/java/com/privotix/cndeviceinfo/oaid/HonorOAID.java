/*
 * Reads the Honor advertising identifier through the Honor SDK client synchronously on the calling
 * thread and reports it to the callback.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;

import com.hihonor.ads.identifier.AdvertisingIdClient;

/**
 * 荣耀 OAID 采集。
 */
class HonorOAID extends BaseOAID {

    @Override
    public boolean isSupported(Context context) {
        try {
            // Support means only that the SDK class is on the classpath; the device service itself
            // is not checked.
            Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null) {
                callback.onFail(new Exception("HonorOAID: info is null"));
                return;
            }
            // A limited-tracking flag counts as failure, so no id is reported even if one is
            // present.
            if (info.isLimit) {
                callback.onFail(new Exception("HonorOAID: ad tracking disabled by user"));
                return;
            }
            final String id = info.id;
            if (id == null || id.isEmpty()) {
                callback.onFail(new Exception("HonorOAID: empty result"));
            } else {
                callback.onSuccess(id);
            }
        } catch (Exception e) {
            // Any exception from the SDK call goes to onFail unchanged.
            callback.onFail(e);
        }
    }
}
