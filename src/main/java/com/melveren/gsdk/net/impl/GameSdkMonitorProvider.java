/*
 * Each event arrives as a metric name and its dimensions, both passed as strings.
 */
package com.melveren.gsdk.net.impl;

/**
 * Receives the monitor events that the engine sends.
 */
public abstract class GameSdkMonitorProvider {
    public abstract void sendAppMonitorEvent(String metricsName, String dimensionsData);
}
