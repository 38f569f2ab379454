/*
 * Keeps the transmit power unit, seeded from UserSettings at construction, and on each non-null
 * change writes it back to UserSettings and notifies registered listeners.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.wifi.physics.PowerUnit;

public class PowerUnitSetting {

    private PowerUnit txPowerUnit;
    private UpdateSupport updateSupport = new UpdateSupport();
    private final UserSettings userSettings;

    public PowerUnitSetting(UserSettings userSettings) {
        this.userSettings = userSettings;
        this.txPowerUnit = loadTxPowerUnit();
    }

    public PowerUnit getTxPowerUnit() {
        return txPowerUnit;
    }

    public boolean setTxPowerUnit(PowerUnit txPowerUnit) {
        // The change test handles null: an equal unit returns false with no side effects. Setting
        // null still replaces the held value and returns true, but skips both persistence and
        // notification.
        if (this.txPowerUnit == null ? txPowerUnit != null : !this.txPowerUnit.equals(txPowerUnit)) {
            this.txPowerUnit = txPowerUnit;
            if (txPowerUnit != null && txPowerUnit.name() != null) {
                userSettings.setTxPowerUnit(txPowerUnit);
                updateSupport.stateUpdated();
            }
            return true;
        }
        return false;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    private PowerUnit loadTxPowerUnit() {
        return userSettings.getTxPowerUnit();
    }

}
