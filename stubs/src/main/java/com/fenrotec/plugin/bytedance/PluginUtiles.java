// Stand-in for the channel SDK core's reporting-limit switch, which the plugins call in their own package.
package com.fenrotec.plugin.bytedance;

public class PluginUtiles {
    /** The stand-in core never limits reporting. */
    public static boolean isLimit() {
        return false;
    }
}
