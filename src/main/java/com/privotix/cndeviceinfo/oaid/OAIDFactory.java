/*
 * Maps Build.MANUFACTURER and Build.BRAND, lowercased, to one vendor reader by substring tests in
 * a fixed order, so the first matching vendor wins and no match gives null.
 */
package com.privotix.cndeviceinfo.oaid;

import android.os.Build;

import java.util.Locale;

/**
 * OAID 采集工厂，按 Build.MANUFACTURER / Build.BRAND 选择对应厂商实现。
 */
public class OAIDFactory {

    /**
     * 根据当前手机品牌创建合适的 BaseOAID 实现。
     * 无匹配厂商时返回 null；不支持时 isSupported() 会返回 false，由调用方决定降级策略。
     */
    public static BaseOAID create() {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);

        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi") ||
                brand.contains("redmi")) {
            return new XiaomiOAID();
        } else if (brand.contains("honor")) {
            return new HonorOAID();
        } else if (manufacturer.contains("huawei")) {
            return new HuaweiOAID();
        } else if (manufacturer.contains("oppo") || brand.contains("oppo") ||
                brand.contains("realme") || brand.contains("oneplus")) {
            return new OppoOAID();
        } else if (manufacturer.contains("vivo") || brand.contains("vivo")) {
            return new VivoOAID();
        } else if (manufacturer.contains("samsung")) {
            return new SamsungOAID();
        } else if (manufacturer.contains("lenovo") || brand.contains("lenovo") ||
                brand.contains("zuk") ||
                manufacturer.contains("moto") || brand.contains("moto")) {
            // 联想 / 摩托罗拉 共用联想中间件
            return new LenovoOAID();
        } else if (manufacturer.contains("meizu") || brand.contains("meizu") ||
                Build.DISPLAY.toUpperCase(Locale.ROOT).contains("FLYME")) {
            return new MeizuOAID();
        } else if (manufacturer.contains("nubia") || brand.contains("nubia")) {
            return new NubiaOAID();
        }
        // Both OAIDCollector entry points treat this null as an unsupported device.
        return null;
    }
}
