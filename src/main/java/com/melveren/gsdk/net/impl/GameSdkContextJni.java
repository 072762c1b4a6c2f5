/*
 * Routes each GameSdkContext.Natives method to its static GEN_JNI entry point, passing every
 * argument through unchanged. get() returns a mock registered through TEST_HOOKS when testing is
 * enabled. Otherwise it checks that the native library is loaded and returns a new, stateless
 * bridge.
 */
package com.melveren.gsdk.net.impl;

import com.melveren.gsdk.org.chromium.base.JniStaticTestMocker;
import com.melveren.gsdk.org.chromium.base.NativeLibraryLoadedStatus;
import com.melveren.gsdk.org.chromium.base.natives.GEN_JNI;

final class GameSdkContextJni implements GameSdkContext.Natives {
    /**
     * A mock may only be registered when GEN_JNI.TESTING_ENABLED is set; otherwise registering
     * throws.
     */
    public static final JniStaticTestMocker<GameSdkContext.Natives> TEST_HOOKS =
            new JniStaticTestMocker<GameSdkContext.Natives>() {
                @Override
                public void setInstanceForTesting(GameSdkContext.Natives instance) {
                    if (!GEN_JNI.TESTING_ENABLED) {
                        throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
                    }
                    GameSdkContextJni.testInstance = instance;
                }
            };
    /**
     * Null unless set through TEST_HOOKS; when testing is enabled, get() returns it ahead of the
     * real bridge.
     */
    private static GameSdkContext.Natives testInstance;

    GameSdkContextJni() {}

    @Override
    public long createGameSdkContextConfig(
            boolean enableVerboseLog, int logLevel, String netLogPath, int threadPriority) {
        return GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_createGameSdkContextConfig(enableVerboseLog, logLevel, netLogPath, threadPriority);
    }

    @Override
    public long createGameSdkContextAdapter(long melveRenContextConfig) {
        return GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_createGameSdkContextAdapter(melveRenContextConfig);
    }

    @Override
    public void setGetDomainDefaultJSON(long melveRenContextConfig, String getDomainDefaultJSON) {
        GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_setGetDomainDefaultJSON(melveRenContextConfig, getDomainDefaultJSON);
    }

    @Override
    public void destroy(long melveRenContextAdapter, GameSdkContext caller) {
        GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_destroy(melveRenContextAdapter, caller);
    }

    @Override
    public void initRequestContextOnInitThread(long melveRenContextAdapter, GameSdkContext caller) {
        GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_initRequestContextOnInitThread(melveRenContextAdapter, caller);
    }

    @Override
    public void reportNetDiagnosisUserLog(long melveRenContextAdapter, GameSdkContext caller, String userLog) {
        GEN_JNI.com_melveren_gsdk_net_impl_GameSdkContext_reportNetDiagnosisUserLog(melveRenContextAdapter, caller, userLog);
    }

    /**
     * Checks run in this order: a registered mock wins; with testing enabled and REQUIRE_MOCK set,
     * a missing mock throws; in every other case the library-load check runs before a new bridge
     * is returned.
     */
    public static GameSdkContext.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for"
                        + " com.melveren.gsdk.net.impl.GameSdkContext.Natives. The current configuration requires"
                        + " all native implementations to have a mock instance.");
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);

        return new GameSdkContextJni();
    }
}
