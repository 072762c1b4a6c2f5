// Stand-in for ByteDance AppLog's logger hook.
package com.bytedance.applog;

public interface ILogger {
    void log(String s, Throwable throwable);
}
