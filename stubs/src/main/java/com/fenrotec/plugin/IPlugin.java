// Stand-in for the channel SDK core's plugin interface: the core calls each plugin with positional arguments.
package com.fenrotec.plugin;

public interface IPlugin {
    void callPlugin(Object... object);
}
