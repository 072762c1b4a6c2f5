// Stand-in for QuickSDK's User (channel sign-in): a device-bound guest account, answered through the notifiers.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final String TAG = QuickSDK.TAG;
    private static final User INSTANCE = new User();

    private UserInfo userInfo;
    private boolean cancelNextLogin;
    private int switches;

    public static User getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void login(Activity activity) {
        Log.d(TAG, "User.login");
        if (cancelNextLogin) {
            cancelNextLogin = false;
            QuickSDK.getInstance().loginNotifier.onCancel();
            return;
        }
        // Signs in at once with no login window, unlike the real SDK, which shows the channel's
        // own.
        userInfo = account(activity, "");
        QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        Log.d(TAG, "User.logout " + (userInfo == null ? null : userInfo.getUID()));
        userInfo = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        Log.d(TAG, "User.setGameRoleInfo isCreate=" + isCreate + " " + role);
    }

    /** The player closes the channel's next login window. */
    public void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /** The player switches to another account in the channel's own window. */
    public void switchAccount(Activity activity) {
        userInfo = account(activity, "-" + (++switches));
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(userInfo);
    }

    private static UserInfo account(Activity activity, String suffix) {
        String uid = "qk" + Integer.toHexString(Extend.getInstance().getDeviceID(activity).hashCode()) + suffix;
        return new UserInfo(uid, "guest_" + uid, UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }
}
