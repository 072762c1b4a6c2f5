// Stand-in for OPPO OCS's connection listener.
package com.oplus.ocs.base.common.api;

public interface OnConnectionSucceedListener {
    void onConnectionSucceed();
}
