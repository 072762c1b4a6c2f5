// Stand-in for the channel SDK core's manager: it holds no device OAID.
package com.fenrotec;

public class QGManager {
    public static String getOaid() {
        return "";
    }
}
