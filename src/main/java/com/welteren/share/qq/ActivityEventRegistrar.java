/*
 * Hooks an onActivityResult callback into a host Activity through reflection. It looks up a
 * listener interface and a helper class by name, asks the helper for a target object, and builds a
 * dynamic proxy that implements the interface. It then registers the proxy and target with the
 * helper. When the proxy receives a call named onActivityResult, dispatchActivityResult sorts the
 * arguments by type and passes them to the caller's callback. Any failure during lookup or
 * registration is logged and reported as false, so callers can carry on without result delivery.
 */
package com.welteren.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class ActivityEventRegistrar {

    private static final String TAG = "ActivityEventRegistrar";

    interface OnActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Register a listener on the Activity.
     *
     * @return true if the reflective registration seems to have succeeded.
     */
    static boolean register(final Activity activity, final OnActivityResult callback) {
        try {
            // If either class is absent, Class.forName throws, and the catch below turns that into
            // a false return.
            Class<?> listenerInterface = Class.forName("com.privotix.unityplugin.GameActivityEventListenerInterface");
            Class<?> helper = Class.forName("com.privotix.unityplugin.GameActivityEventListenerHelper");

            // Static helper methods are invoked with a null receiver; the returned object is
            // handed back as the third argument of RegistListener.
            Object target = helper.getMethod("CreateTargetListener", Activity.class).invoke(null, activity);

            Object proxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(),
                    new Class<?>[]{listenerInterface}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("onActivityResult".equals(method.getName())) {
                                dispatchActivityResult(args, callback);
                            }
                            // The proxy also routes equals, hashCode and toString here, so those
                            // get false, 0 and null. A null returned for a primitive return type
                            // would make the proxy call throw, which is why boolean and int get
                            // explicit defaults.
                            Class<?> ret = method.getReturnType();
                            if (ret == boolean.class) return Boolean.FALSE;
                            if (ret == int.class) return 0;
                            return null;
                        }
                    });

            helper.getMethod("RegistListener", Activity.class, listenerInterface, Object.class)
                    .invoke(null, activity, proxy, target);

            Log.i(TAG, "registered via GameActivityEventListenerHelper");
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "activity-result registrar unavailable, share result callback disabled: " + e);
            return false;
        }
    }

    /**
     * Pairs arguments by type, not by position. The first Integer becomes requestCode, the second
     * becomes resultCode and any later ones are ignored. The last Intent seen wins, and missing
     * values stay 0 or null. For example, (100, -1, intent) yields (100, -1, intent). With null
     * args the callback is never called.
     */
    private static void dispatchActivityResult(Object[] args, OnActivityResult callback) {
        if (args == null) return;
        int requestCode = 0;
        int resultCode = 0;
        Intent data = null;
        int intSeen = 0;
        for (Object arg : args) {
            if (arg instanceof Intent) {
                data = (Intent) arg;
            } else if (arg instanceof Integer) {
                if (intSeen == 0) {
                    requestCode = (Integer) arg;
                    intSeen = 1;
                } else if (intSeen == 1) {
                    resultCode = (Integer) arg;
                    intSeen = 2;
                }
            }
        }
        // Exceptions from the callback are logged and swallowed, so they never propagate back into
        // the proxy call.
        try {
            callback.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            Log.w(TAG, "onActivityResult dispatch error: " + t);
        }
    }
}
