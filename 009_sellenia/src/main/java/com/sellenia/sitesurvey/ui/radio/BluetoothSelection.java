/*
 * Defines the Bluetooth configuration choices and maps each one to display text. The two localized
 * names are looked up once when the enum loads, and NONE falls back to its constant name.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;

public enum BluetoothSelection {

    INTEGRATED,
    STAND_ALONE,
    NONE;

    private static final String INTEGRATED_NAME = Messages.getString("BluetoothSelection.INTEGRATED"); //$NON-NLS-1$

    private static final String STAND_ALONE_NAME = Messages.getString("BluetoothSelection.STAND_ALONE"); //$NON-NLS-1$

    public String getExternalName() {
        if (INTEGRATED.equals(this)) {
            return INTEGRATED_NAME;
        }
        else if (STAND_ALONE.equals(this)) {
            return STAND_ALONE_NAME;
        }
        return name();
    }
}
