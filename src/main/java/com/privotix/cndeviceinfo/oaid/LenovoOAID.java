/*
 * Checks that the device ID service package is installed, then binds its service, asks it through
 * its AIDL interface for the OAID and reports the result to the callback on the calling thread
 * once the bind call returns.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.zui.deviceidservice.IDeviceidInterface;

/**
 * 联想 / 摩托罗拉（Moto）OAID 采集。
 *
 * <p>统一走联想中间件（包名 {@code com.zui.deviceidservice}）：</p>
 * <ol>
 *   <li>检查已安装包名 {@code com.zui.deviceidservice}，不存在则返回 false</li>
 *   <li>构造 Intent：action 为空，ComponentName 指向
 *       {@code com.zui.deviceidservice.DeviceidService}</li>
 *   <li>绑定服务后 Stub.asInterface(binder)</li>
 *   <li>{@code isSupport()} == true 才调用 {@code getOAID()}</li>
 * </ol>
 */
class LenovoOAID extends BaseOAID {

    private static final String PKG = "com.zui.deviceidservice";
    private static final String SVC = PKG + ".DeviceidService";

    @Override
    public boolean isSupported(Context context) {
        try {
            // Only installation is checked here; whether the service itself reports support is
            // decided later in doGet.
            context.getPackageManager().getPackageInfo(PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void doGet(Context context, final IOAIDCallback callback) {
        Intent intent = new Intent();
        // An explicit component is set, so the intent targets exactly this one service.
        intent.setClassName(PKG, SVC);

        String oaid = ServiceBinder.bind(context, intent, new ServiceBinder.RemoteCall() {
            @Override
            public String call(IBinder binder) throws Exception {
                IDeviceidInterface idi = IDeviceidInterface.Stub.asInterface(binder);
                // Returning null from either check makes doGet fall into the empty-result failure
                // below.
                if (idi == null) return null;
                // isSupport() 为 true 时才读取 OAID
                if (!idi.isSupport()) return null;
                return idi.getOAID();
            }
        });

        // Null and empty are treated alike, so a missing interface, an unsupported service or an
        // empty id all end in the same failure message.
        if (oaid == null || oaid.isEmpty()) {
            callback.onFail(new Exception("LenovoOAID: empty result"));
        } else {
            callback.onSuccess(oaid);
        }
    }
}
