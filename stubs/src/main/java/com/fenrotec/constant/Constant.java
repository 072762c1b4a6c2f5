// Stand-in for the channel SDK core's constants.
package com.fenrotec.constant;

public class Constant {
    public static String CHANNEL_ID = "moba_qg";
}
