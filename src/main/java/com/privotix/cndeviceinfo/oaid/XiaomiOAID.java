/*
 * Gets the OAID by reflection from a system class. Support means the class can be loaded, and the
 * value comes from calling getOAID(Context) on a new instance.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;

import java.lang.reflect.Method;

// 小米 OAID 获取实现
class XiaomiOAID extends BaseOAID {

    @Override
    public boolean isSupported(Context context) {
        try {
            Class.forName("com.android.id.impl.IdProviderImpl");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        try {
            Class<?> providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            // Needs an accessible no-argument constructor. Every reflection error, including one
            // thrown inside getOAID, lands in the catch and goes to onFail.
            Object provider = providerClass.newInstance();
            Method getOAIDMethod = providerClass.getMethod("getOAID", Context.class);
            String oaid = (String) getOAIDMethod.invoke(provider, context);

            if (oaid != null && !oaid.isEmpty()) {
                callback.onSuccess(oaid);
            } else {
                callback.onFail(new Exception("XiaomiOAID: empty result"));
            }
        } catch (Exception e) {
            callback.onFail(e);
        }
    }
}
