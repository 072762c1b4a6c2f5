// Stand-in for the native network engine's MPA adapter: a Robolectric shadow of GameSdkMpaServiceImpl's natives that calls its Java callbacks.
package com.melveren.gsdk.net.shadow;

import android.util.Log;

import com.melveren.gsdk.net.impl.GameSdkMpaServiceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@Implements(GameSdkMpaServiceImpl.class)
public class ShadowGameSdkMpaServiceImpl {
    private static final String TAG = "MpaEngine";

    @RealObject
    private GameSdkMpaServiceImpl realObject;

    @Implementation
    protected long nativeCreateMpaServiceAdapter(long gameSdkContextAdapter) {
        long adapter = gameSdkContextAdapter != 0 ? ShadowGameSdkMnaServiceImpl.sNextAdapter.getAndIncrement() : 0;
        Log.i(TAG, "createMpaServiceAdapter(" + gameSdkContextAdapter + ") => " + adapter);
        return adapter;
    }

    @Implementation
    protected void nativeInit(long adapter, String[] hostLists, String[] accHosts) {
        Log.i(TAG, "init(" + Arrays.toString(hostLists) + ", " + Arrays.toString(accHosts) + ")");
        call("onInitFinish", true, hostLists.length + " hosts, " + accHosts.length + " acceleration hosts");
    }

    @Implementation
    protected void nativeSetAccAddress(long adapter, String[] ipAddresses, int mask, String sessionId, boolean forceClose) {
        Log.i(TAG, "setAccAddress(" + Arrays.toString(ipAddresses) + ", " + mask + ", " + sessionId + ", " + forceClose + ")");
        ReflectionHelpers.callInstanceMethod(realObject, "onSetAccAddressFinish", ClassParameter.from(boolean.class, true),
                ClassParameter.from(String.class, String.join(",", ipAddresses)), ClassParameter.from(String.class, sessionId));
    }

    @Implementation
    protected void nativeStart(long adapter, String host) {
        Log.i(TAG, "start(" + host + ")");
    }

    @Implementation
    protected void nativeStop(long adapter, String host) {
        Log.i(TAG, "stop(" + host + ")");
        call("onStopped", true, host);
    }

    @Implementation
    protected void nativeCommand(long adapter, String command, String args) {
        Log.i(TAG, "command(" + command + ", " + args + ")");
    }

    private void call(String callback, boolean success, String message) {
        ReflectionHelpers.callInstanceMethod(realObject, callback, ClassParameter.from(boolean.class, success),
                ClassParameter.from(String.class, message));
    }
}
