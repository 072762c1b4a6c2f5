package valneria.config;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String configPackage = "com.bytedance.ttgame.valneria.config";
  public static final String buildType = "release";
}
