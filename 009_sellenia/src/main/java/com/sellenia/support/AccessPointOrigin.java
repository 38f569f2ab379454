/*
 * Names whether an access point was measured or simulated; each constant's toString returns a
 * localized label that Messages supplies once, when the enum is initialized.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;

public enum AccessPointOrigin {
    MEASURED(Messages.getString("AccessPointService.Measured")),
    SIMULATED(Messages.getString("AccessPointService.Simulated"));
    
    private final String label;

    AccessPointOrigin(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
