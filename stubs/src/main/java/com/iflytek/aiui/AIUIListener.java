// Stand-in for iFlytek AIUI's listener: gets the agent's events.
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
