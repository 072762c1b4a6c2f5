// Stand-in for APM Insight's MonitorCrash: logs its config, catches uncaught Java exceptions for the crash filter.
package com.apm.insight;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MonitorCrash {
    private static final String TAG = "MonitorCrash";
    private static volatile MonitorCrash started;

    private final Map<CrashType, List<ICrashCallback>> callbacks = new EnumMap<>(CrashType.class);

    public static MonitorCrash init(Context context, Config config) {
        MonitorCrash monitor = new MonitorCrash();
        Log.i(TAG, "init, " + config);
        // Only uncaught Java exceptions are caught here, and only when autoStart is set; native
        // crashes and ANRs reach the callbacks only through report. APM Insight watches for those
        // itself once started.
        if (config.autoStart) {
            if (started == null) {
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable e) {
                        started.onJavaCrash(thread, e);
                        if (previous != null) {
                            previous.uncaughtException(thread, e);
                        }
                    }
                });
            }
            started = monitor;
        }
        return monitor;
    }

    private void onJavaCrash(Thread thread, Throwable e) {
        Log.e(TAG, "uncaught exception on thread " + thread.getName() + ": " + e);
        ICrashFilter filter = Npth.crashFilter;
        if (filter == null || filter.onJavaCrashFilter(e, thread)) {
            // Crashes only go to the callbacks registered in this process and are never uploaded.
            // APM Insight sends its crash reports to its server.
            report(CrashType.JAVA, Log.getStackTraceString(e), thread);
        }
    }

    public void registerCrashCallback(ICrashCallback callback, CrashType type) {
        synchronized (callbacks) {
            if (!callbacks.containsKey(type)) {
                callbacks.put(type, new ArrayList<ICrashCallback>());
            }
            callbacks.get(type).add(callback);
        }
        Log.i(TAG, "registerCrashCallback, " + type.getName());
    }

    public void addTags(String key, String value) {
        // Tags are only logged and never attached to any report.
        Log.i(TAG, "addTags, " + key + "=" + value);
    }

    /** Hands a crash the SDK caught (e.g. an ANR) to the callbacks registered for its type. */
    public void report(CrashType type, String stack, Thread thread) {
        List<ICrashCallback> list;
        synchronized (callbacks) {
            list = callbacks.containsKey(type) ? new ArrayList<>(callbacks.get(type)) : new ArrayList<ICrashCallback>();
        }
        for (ICrashCallback callback : list) {
            callback.onCrash(type, stack, thread);
        }
    }

    public static class Config {
        public final String appId;
        public final String token;
        public final long versionCode;
        public final String versionName;
        public final String channel;
        public final IDynamicParams dynamicParams;
        public final boolean debugMode;
        public final boolean autoStart;

        private Config(Builder b) {
            appId = b.appId;
            token = b.token;
            versionCode = b.versionCode;
            versionName = b.versionName;
            channel = b.channel;
            dynamicParams = b.dynamicParams;
            debugMode = b.debugMode;
            autoStart = b.autoStart;
        }

        public static Builder app(String appId) {
            Builder b = new Builder();
            b.appId = appId;
            return b;
        }

        @Override
        public String toString() {
            return "appId=" + appId + " token=" + token + " versionCode=" + versionCode + " versionName=" + versionName
                    + " channel=" + channel + " did=" + (dynamicParams == null ? null : dynamicParams.getDid())
                    + " userId=" + (dynamicParams == null ? null : dynamicParams.getUserId())
                    + " debug=" + debugMode + " autoStart=" + autoStart;
        }

        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }

        public static class Builder {
            private String appId;
            private String token;
            private long versionCode;
            private String versionName;
            private String channel;
            private IDynamicParams dynamicParams;
            private boolean debugMode;
            private boolean autoStart;

            public Builder token(String token) {
                this.token = token;
                return this;
            }

            public Builder versionCode(long versionCode) {
                this.versionCode = versionCode;
                return this;
            }

            public Builder versionName(String versionName) {
                this.versionName = versionName;
                return this;
            }

            public Builder channel(String channel) {
                this.channel = channel;
                return this;
            }

            public Builder dynamicParams(IDynamicParams dynamicParams) {
                this.dynamicParams = dynamicParams;
                return this;
            }

            public Builder debugMode(boolean debugMode) {
                this.debugMode = debugMode;
                return this;
            }

            public Builder autoStart(boolean autoStart) {
                this.autoStart = autoStart;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
