// Stand-in for Kuaishou Turbo's OAID source.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
