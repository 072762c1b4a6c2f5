// Stand-in for the network engine's shaded Chromium base NativeLibraryLoadedStatus: the stand-in engine is always loaded.
package com.melveren.gsdk.org.chromium.base;

public class NativeLibraryLoadedStatus {
    public static void checkLoaded(boolean isMainDex) {
    }
}
