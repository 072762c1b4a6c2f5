// Stand-in for OPPO OCS HyperBoost's notifier: the device's notifications (e.g. temperature).
package com.oplus.ocs.hyperboost;

public interface HyperBoostCallback {
    void onNotify(String param);
}
