// Stand-in for QuickSDK's exit result listener.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
