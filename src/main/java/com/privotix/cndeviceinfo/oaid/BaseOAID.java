package com.privotix.cndeviceinfo.oaid;

import android.content.Context;

/**
 * OAID 采集基类。
 * 每个厂商实现此抽象类，返回对应手机型号的 OAID。
 */
public abstract class BaseOAID {
    /** 当前手机是否支持此方式获取 OAID */
    public abstract boolean isSupported(Context context);

    /** 执行 OAID 获取，结果通过 callback 回调 */
    public abstract void doGet(Context context, IOAIDCallback callback);
}
