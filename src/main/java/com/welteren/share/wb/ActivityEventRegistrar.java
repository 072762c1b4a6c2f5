/*
 * Forwards the host activity's result events to a caller-supplied callback by loading the host's
 * listener interface and helper classes by name at run time. register asks the helper for a target
 * listener, wraps a dynamic proxy of the listener interface around a handler that sends
 * onActivityResult calls to dispatchActivityResult, and passes proxy and target to RegistListener.
 * Any failure is logged and returned as false.
 */
package com.welteren.share.wb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Bridges Activity.onActivityResult without depending on the host-only
 * com.privotix.unityplugin helper at compile time.
 */
final class ActivityEventRegistrar {

    interface OnActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final String TAG = "ActivityEventRegistrar";

    static boolean register(Activity activity, final OnActivityResult callback) {
        try {
            Class<?> listenerClass = Class.forName("com.privotix.unityplugin.GameActivityEventListenerInterface");
            Class<?> helperClass = Class.forName("com.privotix.unityplugin.GameActivityEventListenerHelper");
            Object targetListener = helperClass.getMethod("CreateTargetListener", Activity.class)
                    .invoke(null, activity);
            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("onActivityResult".equals(method.getName())) {
                                dispatchActivityResult(args, callback);
                            }
                            // Every other call on the proxy also lands here, so primitive boolean
                            // and int returns get false and 0; returning null for a primitive
                            // return type would make the proxy throw.
                            Class<?> returnType = method.getReturnType();
                            if (returnType == boolean.class) {
                                return Boolean.FALSE;
                            }
                            if (returnType == int.class) {
                                return 0;
                            }
                            return null;
                        }
                    });
            helperClass.getMethod("RegistListener", Activity.class, listenerClass, Object.class)
                    .invoke(null, activity, proxy, targetListener);
            Log.i(TAG, "registered via GameActivityEventListenerHelper");
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "activity-result registrar unavailable, share result callback disabled: " + t);
            return false;
        }
    }

    private static void dispatchActivityResult(Object[] args, OnActivityResult callback) {
        if (args == null) {
            return;
        }
        Intent data = null;
        int requestCode = 0;
        int resultCode = 0;
        int intArgIndex = 0;
        // Arguments are matched by type, not position: the first Integer is the request code, the
        // second the result code, later Integers are ignored, and the last Intent wins; e.g. (7,
        // -1, intent) gives 7, -1, intent.
        for (Object arg : args) {
            if (arg instanceof Intent) {
                data = (Intent) arg;
            } else if (arg instanceof Integer) {
                if (intArgIndex == 0) {
                    requestCode = (Integer) arg;
                    intArgIndex = 1;
                } else if (intArgIndex == 1) {
                    resultCode = (Integer) arg;
                    intArgIndex = 2;
                }
            }
        }
        // Callback exceptions are caught here so they never travel back through the proxy into the
        // helper.
        try {
            callback.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            Log.w(TAG, "onActivityResult dispatch error: " + t);
        }
    }
}
