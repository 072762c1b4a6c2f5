package com.bytedance.gsdk.melveren.mna;

import android.text.TextUtils;

import com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mna.IMnaService;

import java.util.List;

/**
 * Entry point to the MNA service, backed by the Cronet implementation
 * that is loaded by reflection when available.
 */
public class MelveRenMnaService {

    private static final String CRONET_MNA_SERVICE_IMPL_CLASS = "org.chromium.gsdk.mna.CronetMnaServiceImpl";
    public static final String TAG = "MelveRenMnaService";
    private IMnaService mMnaService;

    public static MelveRenMnaService getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates exactly one instance.
     */
    private static class SingletonInstance {
        private static final MelveRenMnaService INSTANCE = new MelveRenMnaService();
    }

    private MelveRenMnaService() {
    }

    /**
     * return current mna service status
     *
     * @return false if the service implementation is unavailable, otherwise the service's own status
     */
    public boolean isEnabled() {
        if (!tryResolveCronetMnaServiceImpl()) {
            return false;
        }
        return mMnaService.isEnabled();
    }


    /**
     * start mna service; all parameters must be positive or non-empty,
     * otherwise the callback reports a parameter error
     *
     * @param delayThreshold            delay threshold
     * @param keyMd5                    key md5
     * @param targetHostVec             target hosts
     * @param rateBytesPerSec           bandwidth limit in bytes per second
     * @param lifetimeSec               lifetime of mna service (sec)
     * @param byteSecret                secret
     * @param callback                  call back event listening
     */
    public void start(int delayThreshold, String keyMd5,
               List<String> targetHostVec, long rateBytesPerSec,
               int lifetimeSec, String byteSecret, IMnaService.ICallback callback) {
        // The availability check runs before parameter validation, so without the implementation
        // even bad parameters report "Mna Not available." instead of "Params Error."
        if (!tryResolveCronetMnaServiceImpl()) {
            callback.onFinished(false, "Mna Not available.");
            return;
        }
        if (delayThreshold <= 0 ||
                TextUtils.isEmpty(keyMd5) ||
                targetHostVec == null ||
                targetHostVec.isEmpty() ||
                rateBytesPerSec <= 0 ||
                lifetimeSec <= 0 ||
                TextUtils.isEmpty(byteSecret)) {
            callback.onFinished(false, "Params Error.");
            return;
        }
        mMnaService.start(delayThreshold,keyMd5,targetHostVec,
                rateBytesPerSec,lifetimeSec,byteSecret,callback);
    }

    /**
     * stop mna service
     *
     * @param callback call back event listening
     */
    public void stop(String keyMd5,IMnaService.ICallback callback) {
        if (!tryResolveCronetMnaServiceImpl()) {
            callback.onFinished(false, "Mna Not available.");
            return;
        }
        // Unlike start, keyMd5 is not checked here and goes to the implementation unchanged.
        mMnaService.stop(keyMd5,callback);
    }

    @Deprecated
    public void stop(IMnaService.ICallback callback) {
        if (!tryResolveCronetMnaServiceImpl()) {
            callback.onFinished(false, "Mna Not available.");
            return;
        }
        mMnaService.stop(callback);
    }


    /**
     * Loads the implementation lazily by reflection and keeps it only on success, so a failed
     * lookup is retried on every later call. Catching Throwable also turns a missing class, a
     * linkage error or a failed cast into a plain false.
     */
    private boolean tryResolveCronetMnaServiceImpl() {
        if (mMnaService != null) {
            return true;
        }
        try {
            mMnaService = (IMnaService) Class.forName(CRONET_MNA_SERVICE_IMPL_CLASS).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mMnaService != null;
    }
}
