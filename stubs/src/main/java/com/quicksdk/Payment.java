// Stand-in for QuickSDK's Payment (billing): answers unpaid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final String TAG = QuickSDK.TAG;
    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.d(TAG, "Payment.pay order=" + order + " role=" + role);
        // Every order fails at once; real QuickSDK opens the channel's payment instead.
        QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), order.getExtrasParams(), "unpaid");
    }
}
