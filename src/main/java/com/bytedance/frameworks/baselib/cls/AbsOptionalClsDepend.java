/*
 * Default values for optional host data: SDK id 0, SDK version null.
 */
package com.bytedance.frameworks.baselib.cls;

public abstract class AbsOptionalClsDepend {
    public int getSdkId() {
        return 0;
    }

    public String getSdkVersion() {
        return null;
    }
}
