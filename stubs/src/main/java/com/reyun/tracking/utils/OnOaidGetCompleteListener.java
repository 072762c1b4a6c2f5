// Stand-in for Reyun Tracking's OAID listener.
package com.reyun.tracking.utils;

public interface OnOaidGetCompleteListener {
    void onComplete(String oaid);
}
