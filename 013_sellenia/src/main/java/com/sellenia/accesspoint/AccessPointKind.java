/*
 * Two access point kinds, measured and simulated, each shown by a label looked up from Messages
 * when its constant is built.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;

public enum AccessPointKind {
    MEASURED(Messages.getString("AccessPointService.Measured")),
    SIMULATED(Messages.getString("AccessPointService.Simulated"));

    private final String label;

    AccessPointKind(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
