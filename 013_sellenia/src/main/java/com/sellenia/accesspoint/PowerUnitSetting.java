/*
 * Keeps the transmit power unit in memory, loaded from user settings at construction. It writes
 * changes back to the settings and notifies listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.wifi.physics.PowerUnit;

public class PowerUnitSetting {

    private PowerUnit powerUnit;
    private UpdateSupport updateSupport = new UpdateSupport();
    private final UserSettings userSettings;

    public PowerUnitSetting(UserSettings userSettings) {
        this.userSettings = userSettings;
        this.powerUnit = loadPowerUnit();
    }

    public PowerUnit getPowerUnit() {
        return this.powerUnit;
    }

    public void setPowerUnit(PowerUnit powerUnit) {
        // A change to a different non-null unit is stored, saved and announced. Setting null
        // clears the field but is neither saved nor announced.
        if (this.powerUnit == null ? powerUnit != null : !this.powerUnit.equals(powerUnit)) {
            this.powerUnit = powerUnit;
            if (powerUnit == null || powerUnit.name() == null) {
                return;
            }
            this.userSettings.setTxPowerUnit(powerUnit);
            // Listeners are notified after the settings write, so a listener reading the settings
            // sees the new unit.
            this.updateSupport.stateUpdated();
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        this.updateSupport.addUpdateListener(listener);
    }

    private PowerUnit loadPowerUnit() {
        return this.userSettings.getTxPowerUnit();
    }

}
