/*
 * Reports a completed payment to AppLog, GDT and Kuaishou. The arguments are: index 0 the
 * Activity, index 2 an order info that may be null, index 3 the product name and index 4 the price
 * as a decimal string. Each SDK parses the price separately. Any failure, such as a non-numeric
 * price, jumps to the catch and skips every later report.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.fenrotec.QGConfig;
import com.fenrotec.entity.QGOrderInfo;
import com.fenrotec.plugin.IPlugin;

import org.json.JSONObject;

public class OnPayPlugin implements IPlugin {
    /**
     * Holds the Activity from the most recent call.
     */
    public Activity mActivity = null;

    Handler handelHandler;

    @Override
    public void callPlugin(Object... object) {
        Log.d("com.quickgame.plugin", "call tt OnPayPlugin");
        try {
            mActivity = (Activity) object[0];
            QGOrderInfo orderInfo = (QGOrderInfo) object[2];
            String productName = (String) object[3];
            String price = (String) object[4];

            if (!QGConfig.getMetaData(mActivity, "tt_appid").equals("0")&&!PluginUtiles.isLimit()) {
                // A checkout event with empty fields is reported before the purchase event.
                GameReportHelper.onEventCheckOut("", "", "", 0, true, "", "", true, 0);
                //这里发PurchaseResult
                Log.d("com.quickgame.plugin", "post pay  result");
                // With no order info, the product name fills both the subject and the order id,
                // and the count is 1.
                if (orderInfo != null) {
                    // AppLog receives whole currency units truncated by intValue, so "6.99"
                    // becomes 6.
                    GameReportHelper.onEventPurchase(productName, orderInfo.getOrderSubject(), orderInfo.getProductOrderId(), orderInfo.getCount(), "channel_pay", "¥", true, Double.valueOf(price).intValue());
                } else {
                    GameReportHelper.onEventPurchase(productName, productName, productName, 1, "channel_pay", "¥", true, Double.valueOf(price).intValue());
                }
            }
            if(!QGConfig.getMetaData(mActivity,"gdt_userActionSetId").equals("0")){
                JSONObject jsonObject = new JSONObject();
                // The GDT value is the price in fen, scaled and then rounded, so "6.99" gives 699.
                jsonObject.put("value",  Math.round(Double.valueOf(price) * 100));  //  价格
                jsonObject.put("name",  productName);  //  商品信息
                GDTAction.logAction("PURCHASE", jsonObject);
            }

            if(!QGConfig.getMetaData(mActivity,"ks_appId").equals("0")){
                // Kuaishou also receives the truncated amount, 6 for "6.99", unlike GDT's rounded
                // value.
                TurboAgent.onPay(Double.valueOf(price).intValue());
            }

        } catch (Exception ex) {
            Log.d("com.quickgame.plugin", "post pay  result ex");
            ex.printStackTrace();
        }


    }


}
