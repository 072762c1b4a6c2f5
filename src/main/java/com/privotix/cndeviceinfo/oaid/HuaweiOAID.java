/*
 * Reads the Huawei HMS advertising identifier through the HMS client synchronously on the calling
 * thread and reports it to the callback.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

/**
 * 华为 OAID 采集。
 */
class HuaweiOAID extends BaseOAID {

    @Override
    public boolean isSupported(Context context) {
        try {
            // Support means only that the HMS identifier class is on the classpath; the device
            // service itself is not checked.
            Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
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
                callback.onFail(new Exception("HuaweiOAID: info is null"));
                return;
            }
            // Limited ad tracking counts as failure, so no id is reported even if one is present.
            if (info.isLimitAdTrackingEnabled()) {
                callback.onFail(new Exception("HuaweiOAID: ad tracking disabled by user"));
                return;
            }
            final String id = info.getId();
            if (id == null || id.isEmpty()) {
                callback.onFail(new Exception("HuaweiOAID: empty result"));
            } else {
                callback.onSuccess(id);
            }
        } catch (Exception e) {
            // Any exception from the HMS call goes to onFail unchanged.
            callback.onFail(e);
        }
    }
}
