// Stand-in for QuickSDK's generic callback of extend functions.
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
