/*
 * Adapts an MPA service interface onto a service created from a lazily loaded SDK context.
 * registerCallbacks must come first: it stores the caller's callbacks, loads the context and
 * service, and gives the service three fixed relay callbacks. Those relays forward each result to
 * whichever caller callback is registered when the result arrives. Until that has created the
 * service, init and setAccAddress only report failure and command does nothing. start and stop
 * share the mStarted flag under a lock on the class object, so a stop reaches the service only
 * after a start has.
 */
package org.chromium.gsdk.mpa;

import com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mpa.IMpaService;
import com.melveren.gsdk.net.impl.GameSdkContext;
import com.melveren.gsdk.net.impl.GameSdkMpaService;

import java.util.ArrayList;
import java.util.List;

import org.chromium.gsdk.engine.GameSdkClient;

public class CronetMpaServiceImpl implements IMpaService {
    private static final String TAG = "CronetMpaServiceImpl";

    /**
     * These caller callbacks are replaced by registerCallbacks. The relays below read them at
     * callback time, so a later registration redirects results that are still pending.
     */
    private IMpaService.ICallback mOuterInitCallback;
    private IMpaService.ISetAddressCallback mOuterAccAddressCallback;
    private IMpaService.ICallback mOuterStopCallback;
    private GameSdkMpaService mMelveRenMpaService;
    /**
     * True between a start that found a service and the next stop; it is read and written only
     * under the class lock.
     */
    private boolean mStarted;
    /**
     * Relays init results to the current mOuterInitCallback and drops them when none is set.
     */
    private final GameSdkMpaService.ICallback mCronetInitCallback = new GameSdkMpaService.ICallback() {
        @Override
        public void onFinish(boolean success, String message) {
            if (null != mOuterInitCallback) {
                mOuterInitCallback.onFinish(success, message);
            }
        }
    };
    /**
     * Relays address results under the class lock, the same lock that start and stop take.
     */
    private final GameSdkMpaService.ISetAddressCallback mCronetAccAddressCallback = new GameSdkMpaService.ISetAddressCallback() {
        @Override
        public void onFinish(boolean success, String message, String address) {
            synchronized (CronetMpaServiceImpl.class){
                if (null != mOuterAccAddressCallback) {
                    mOuterAccAddressCallback.onFinish(success, message, address);
                }
            }
        }
    };
    /**
     * Relays stop results to the current mOuterStopCallback under the class lock.
     */
    private final GameSdkMpaService.ICallback mCronetStopCallback = new GameSdkMpaService.ICallback() {
        @Override
        public void onFinish(boolean success, String message) {
            synchronized (CronetMpaServiceImpl.class){
                if (null != mOuterStopCallback) {
                    mOuterStopCallback.onFinish(success, message);
                }
            }
        }
    };
    /**
     * Set once loadCronetKernel succeeds and never cleared in this class.
     */
    private GameSdkContext mGameSdkContext;

    @Override
    public void registerCallbacks(ICallback initCallback, ISetAddressCallback setAddressCallback, ICallback stopCallback) {
        // The fields are assigned before creation, so a failure reaches the init callback passed
        // now. A null argument keeps the previously registered callback.
        if (initCallback != null) {
            mOuterInitCallback = initCallback;
        }
        if (setAddressCallback != null) {
            mOuterAccAddressCallback = setAddressCallback;
        }
        if (stopCallback != null) {
            mOuterStopCallback = stopCallback;
        }
        // No service exists to report the failure, so it goes straight to the init callback.
        if (!createMpaService()) {
            if (null != mOuterInitCallback) {
                mOuterInitCallback.onFinish(false, "Create MpaService Failed");
            }
            return;
        }

        // The relays, not the caller's objects, are registered, so each result is routed through
        // whichever callback field is set when it arrives.
        mMelveRenMpaService.registerCallbacks(mCronetInitCallback, mCronetAccAddressCallback, mCronetStopCallback);
    }

    /**
     * Same two steps as in the MNA adapter: load the context, then create a service once and reuse
     * it.
     */
    private boolean createMpaService() {
        if (!loadCronetKernel()) {
            return false;
        }
        if (null == mMelveRenMpaService) {
            mMelveRenMpaService = mGameSdkContext.createTTMpaService();
        }
        return true;
    }

    /**
     * Returns at once when a context is cached. Otherwise a null context or any Throwable gives
     * false, and the next call retries.
     */
    private boolean loadCronetKernel() {
        if (null != mGameSdkContext) {
            return true;
        }
        try {
            GameSdkClient.tryCreateGameSdkContext(true);
            mGameSdkContext = GameSdkClient.getGameSdkContext();
            return null != mGameSdkContext;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return  false;
    }

    @Override
    public void init(ArrayList<String> hosts, ArrayList<String> ips) {
        // init never creates the service itself; it relies on an earlier successful
        // registerCallbacks.
        if (null == mMelveRenMpaService) {
            if (null != mOuterInitCallback) {
                mOuterInitCallback.onFinish(false, "Create MpaService Failed");
            }
            return;
        }

        mMelveRenMpaService.init(hosts, ips);
    }

    @Override
    public void setAccAddress(List<String> vids, int cache, String originH, boolean needCheckIntl) {
        if (null == mMelveRenMpaService) {
            // The failure passes originH back as the address argument.
            if (null != mOuterAccAddressCallback) {
                mOuterAccAddressCallback.onFinish(false, "MPA service should init first.",originH);
            }
            return;
        }

        mMelveRenMpaService.setAccAddress(vids, cache, originH, needCheckIntl);
    }

    @Override
    public void start(String vid) {
        // The flag makes repeated start calls reach the service only once until stop. A start with
        // no service does not count as started.
        synchronized (CronetMpaServiceImpl.class) {
            if (mStarted) {
                return;
            }
            mStarted = null != mMelveRenMpaService;
        }
        if (null != mMelveRenMpaService) {
            mMelveRenMpaService.start(vid);
        }
    }

    @Override
    public void stop(String vid) {
        // A stop without a matching start reports failure instead of reaching the service. A real
        // stop clears the flag, so the next start is forwarded again.
        synchronized (CronetMpaServiceImpl.class) {
            if (!mStarted) {
                if (null != mOuterStopCallback) {
                    mOuterStopCallback.onFinish(false, "MPA service has stopped.");
                }
                return;
            }
            mStarted = false;
        }
        if (null == mMelveRenMpaService) {
            if (null != mOuterStopCallback) {
                mOuterStopCallback.onFinish(false, "MPA service should init first.");
            }
            return;
        }
        mMelveRenMpaService.stop(vid);
    }

    @Override
    public void command(String cmd, String uri) {
        // A command sent before the service exists is dropped with no callback.
        if (null == mMelveRenMpaService) {
            return;
        }
        mMelveRenMpaService.command(cmd, uri);
    }
}
