// Stand-in for QuickSDK's Payment (billing): answers unpaid, unless a test has marked the order paid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.HashSet;
import java.util.Set;

public class Payment {
    private static final String TAG = QuickSDK.TAG;
    private static final Payment INSTANCE = new Payment();
    private static final Set<String> paidOrders = new HashSet<>();
    private int orders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the order with this cpOrderID is paid when it arrives. */
    public static void markPaid(String cpOrderId) {
        paidOrders.add(cpOrderId);
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.d(TAG, "Payment.pay order=" + order + " role=" + role);
        String cpOrderId = order.getCpOrderID();
        if (paidOrders.remove(cpOrderId)) {
            QuickSDK.getInstance().payNotifier.onSuccess("QK" + (++orders), cpOrderId, order.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(cpOrderId, order.getExtrasParams(), "unpaid");
        }
    }
}
