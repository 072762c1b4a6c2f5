/*
 * Packages one log for storage at construction time. It records the event time, builds a log ID,
 * and wraps the payload with config metadata in an EncryptData message, then compresses and
 * encrypts the encoded bytes. A payload that is null or larger than MAX_DATA_SIZE, or any failed
 * compress or encrypt step, leaves serializedData null, and ClsDataProcessor rejects such a
 * wrapper. The type, log type and API filter are kept as given for routing and sampling.
 */
package com.bytedance.frameworks.baselib.cls.data;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.ApiFilter;
import com.bytedance.frameworks.baselib.cls.Cls;
import com.bytedance.frameworks.baselib.cls.config.ClsConfigManager;
import com.bytedance.frameworks.baselib.cls.config.sample.ClsSampleConfigManager;
import com.bytedance.frameworks.baselib.cls.proto.ClientConfig;
import com.bytedance.frameworks.baselib.cls.proto.EncryptData;
import com.bytedance.frameworks.baselib.cls.utils.DataProcessUtils;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.Random;

import mnet.cls.com.bytedance.frameworks.encryptor.EncryptorUtil;
import mnet.cls.okio.ByteString;

public class ClsDataWrapper {

    private static final String TAG = ClsDataWrapper.class.getSimpleName();
    /**
     * 10,240 bytes, checked against the raw payload before compression and encryption.
     */
    private static final int MAX_DATA_SIZE = 2 * 5 * 1024;
    private static final long UTC_MOD = (long) (Math.pow(2, 32) - 1);

    private final String mLogType;
    private final long mEventTime;
    private final byte[] mSerializedData;
    private final ClsDataType mDataType;
    private final ApiFilter mApiFilter;

    public ClsDataWrapper(byte[] logData, String logType, ClsDataType dataType, ApiFilter apiFilter) {
        this.mLogType = logType;
        // Taken before validation, so even a rejected wrapper keeps the time it was created.
        this.mEventTime = System.currentTimeMillis();
        this.mDataType = dataType;
        this.mApiFilter = apiFilter;

        if (logData == null || logData.length > MAX_DATA_SIZE) {
            Logger.e(TAG, "invalid data, ignore");
            mSerializedData = null;
            return;
        }

        // The event time in UTC seconds, reduced modulo UTC_MOD so it fits the 8-digit field.
        long utcTsSeconds = (mEventTime / 1000) % UTC_MOD;
        String timStr = DataProcessUtils.longToHexAtFixedLength(utcTsSeconds, 8);
        String deviceId = Cls.getClsDepend().getDeviceId();
        // An empty or non-numeric device ID falls back to 0, so the ID still gets its 16-character
        // device part.
        long deviceInt = 0;
        if (!TextUtils.isEmpty(deviceId)) {
            try {
                deviceInt = Long.parseLong(deviceId);
            } catch (Exception ignore) {}
        }
        String deviceStr = DataProcessUtils.longToHexAtFixedLength(deviceInt, 16);
        // nextInt with bound (int)65535.0 yields 0 through 65534, which fits in 4 hex digits.
        String randStr = DataProcessUtils.longToHexAtFixedLength(new Random().nextInt((int) (Math.pow(2, 16) - 1)), 4);
        // The ID is 8 + 16 + 4 = 28 characters: time, then device, then random.
        String clsLogId = timStr + deviceStr + randStr;

        EncryptData.Builder clsLogBuilder = new EncryptData.Builder()
                .event_time(mEventTime)
                .log_type(logType)
                .content(ByteString.of(logData))
                .cls_log_id(clsLogId)
                .client_config(new ClientConfig.Builder()
                        .base_sample(ClsSampleConfigManager.inst().getBaseSample())
                        .settings_version(ClsConfigManager.inst().getConfigVersion())
                        .build());

        // A null from either the compress step or the encrypt step leaves the wrapper without
        // data, and each return path assigns the final field exactly once.
        byte[] byteCompress = DataProcessUtils.tryCompress(EncryptData.ADAPTER.encode(clsLogBuilder.build()));
        if(byteCompress == null) {
            mSerializedData = null;
            return;
        }
        byte[] encryptSerialize = EncryptorUtil.encrypt(byteCompress, byteCompress.length);
        if(encryptSerialize == null) {
            mSerializedData = null;
            return;
        }
        mSerializedData = encryptSerialize;
    }

    public String logType() {
        return mLogType;
    }

    public byte[] serializedData() {
        return mSerializedData;
    }

    public ClsDataType dataType() {
        return mDataType;
    }

    public ApiFilter getApiFilter() {
        return mApiFilter;
    }

    public long eventTime() { return mEventTime;}
}
