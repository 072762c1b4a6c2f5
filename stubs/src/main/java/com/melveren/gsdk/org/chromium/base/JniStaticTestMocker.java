// Stand-in for the network engine's shaded Chromium base JniStaticTestMocker (the JNI test-mock hook type).
package com.melveren.gsdk.org.chromium.base;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}
