// Stand-in for the channel SDK core's plugin status, handed to plugins and not read by them.
package com.fenrotec.plugin;

public class PluginStatus {
}
