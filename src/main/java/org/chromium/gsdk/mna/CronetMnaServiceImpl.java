/*
 * Adapts an MNA service interface onto a service created from a lazily loaded SDK context. Every
 * public call first runs createMnaService, which loads the context once and then creates the
 * underlying service once; if either step fails, the call reports that MNA is unavailable instead
 * of forwarding. start and stop hand the underlying service a wrapper callback that relays its
 * result to the caller's callback. The context and service are cached in plain fields, so later
 * calls reuse them.
 */
package org.chromium.gsdk.mna;

import com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mna.IMnaService;
import com.melveren.gsdk.net.impl.GameSdkContext;
import com.melveren.gsdk.net.impl.GameSdkMnaService;

import java.util.List;

import org.chromium.gsdk.engine.GameSdkClient;

public class CronetMnaServiceImpl implements IMnaService {
    private GameSdkContext mGameSdkContext;
    private GameSdkMnaService mMelveRenMnaService;

    @Override
    public boolean isEnabled(){
        // When the context cannot be loaded this returns false without creating a service.
        if (!createMnaService()) {
            return false;
        }
        return mMelveRenMnaService.isEnabled();
    }

    @Override
    public void start(int process_id,
                      String mainAddress,
                      List<String> subAddressList,
                      long conversationId,
                      int currentRTT,
                      String gid,
                      ICallback callback) {

        if (!createMnaService()) {
            // Without a context the caller still gets one failure callback, unless it passed null.
            if (null != callback) {
                callback.onFinished(false, "Mna Not available.");
            }
            return;
        }

        // A new wrapper per call sends each start result to the callback given with that same
        // call.
        CallbackWrapper callbackWrapper = new CallbackWrapper(callback);
        mMelveRenMnaService.start(process_id,mainAddress,subAddressList,conversationId,currentRTT,gid,callbackWrapper.GetNativeCallback());
    }

    @Override
    public void stop(ICallback callback) {
        // Delegates with an empty gid.
        stop("",callback);
    }

    @Override
    public void stop(String gid,ICallback callback) {
        if (!createMnaService()) {
            if (null != callback) {
                callback.onFinished(false, "Mna Not available.");
            }
            return;
        }

        CallbackWrapper callbackWrapper = new CallbackWrapper(callback);
        mMelveRenMnaService.stop(gid,callbackWrapper.GetNativeCallback());
    }

    /**
     * The context must load first because the service is obtained from mGameSdkContext; once
     * created, the service is reused by every later call.
     */
    private boolean createMnaService() {
        if (!loadCronetKernel()) {
            return false;
        }
        if (null == mMelveRenMnaService) {
            mMelveRenMnaService = mGameSdkContext.createTTMnaService();
        }
        return true;
    }

    /**
     * Returns at once when a context is cached. Otherwise it asks GameSdkClient to create one and
     * caches what getGameSdkContext returns. A null context or any Throwable yields false, leaving
     * the field null so the next call tries again.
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

    /**
     * Adapts the SDK's callback type to the caller's ICallback; with a null outer callback,
     * results are dropped.
     */
    private static class CallbackWrapper {
        private final ICallback mOuterCallback;
        private final GameSdkMnaService.ICallback mCronetStartCallback = new GameSdkMnaService.ICallback() {
            @Override
            public void onFinished(boolean success, String message) {
                if (null != mOuterCallback) {
                    mOuterCallback.onFinished(success, message);
                }
            }
        };

        CallbackWrapper(ICallback outerCallback) {
            mOuterCallback = outerCallback;
        }

        /**
         * Returns the same inner callback instance for the whole life of this wrapper.
         */
        GameSdkMnaService.ICallback GetNativeCallback() {
            return mCronetStartCallback;
        }
    }
}
