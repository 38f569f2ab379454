/*
 * Two sidekick connection states, each carrying the display text that its toString returns.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum SidekickState {

    CONNECTED("Connected"),
    DISCONNECTED("Disconnected");
    
    private final String state;
    
    private SidekickState(String state) {
        this.state = state;
    }
    
    @Override
    public String toString() {
        return state;
    }
}
