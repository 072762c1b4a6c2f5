// Stand-in for QuickSDK's switch-account listener.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo user);

    void onCancel();

    void onFailed(String code, String message);
}
