/*
 * Callback and Builder declare no members; subclasses add everything.
 */
package com.melveren.gsdk.net.impl;

/**
 * A network diagnosis request of the engine.
 */
public abstract class GameSdkDiagnosisRequest {
    public interface Callback {
    }

    public abstract static class Builder {
    }
}
