/*
 * Unsynchronized static fields; ready starts false and enabled true.
 */
package tt.xlog.net;

/**
 * Identity sent with the meta request and the state its answer sets.
 */
public class MetaConfig {
    public static String appId;
    public static String deviceId;
    public static boolean ready;
    public static boolean enabled = true;
}
