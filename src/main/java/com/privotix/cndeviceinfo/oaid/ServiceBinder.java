/*
 * Binds to a service, runs one remote call on the binder it receives, and waits up to three
 * seconds for that call before unbinding. The calling thread blocks on a one-count latch that the
 * connection callbacks release. The result comes back through a one-element array, because the
 * anonymous callback can only capture final locals.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// 服务绑定工具类
class ServiceBinder {

    // 远程调用接口
    interface RemoteCall {
        String call(IBinder binder) throws Exception;
    }

    // 绑定服务并获取 OAID
    static String bind(Context context, Intent intent, RemoteCall remoteCall) {
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts empty and is only ever replaced by a trimmed non-null string, so bind never
        // returns null; a failure or a timeout gives "".
        final String[] result = {""};

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    String oaid = remoteCall.call(binder);
                    if (oaid != null) {
                        result[0] = oaid.trim();
                    }
                } catch (Exception ignored) {
                } finally {
                    // Released in finally, so an exception from the remote call still wakes the
                    // waiting thread.
                    latch.countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                latch.countDown();
            }
        };

        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // The wait runs only when the bind was accepted. The boolean from await is
                // ignored, so a timeout just returns whatever result holds.
                latch.await(3, TimeUnit.SECONDS);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // Runs even when bindService returned false, and any exception from unbinding is
                // swallowed.
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }

        return result[0];
    }
}
