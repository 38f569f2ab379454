/*
 * Holds the current length unit. When built from UserSettings it writes changes back and notifies
 * registered listeners. When built from a bare LengthUnit it only keeps the value in memory and
 * never notifies.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.wifi.physics.LengthUnit;

public class LengthUnitSetting {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UserSettings userSettings;
    private LengthUnit lengthUnit;

    public LengthUnitSetting(UserSettings userSettings) {
        this.userSettings = userSettings;
        lengthUnit = userSettings.getLengthUnit();
    }

    public LengthUnitSetting(LengthUnit lengthUnit) {
        this.userSettings =null;
        this.lengthUnit = lengthUnit;
    }

    public LengthUnit getLengthUnit() {
        return lengthUnit;
    }

    /**
     * The comparison handles null: setting null over null, or an equal unit, returns false and
     * does nothing. Any real change updates the held value and returns true, but listeners fire
     * only when UserSettings exists and its setLengthUnit reports true.
     */
    public boolean setLengthUnit(LengthUnit lengthUnit) {
        if ((this.lengthUnit == null) ?
            lengthUnit != null : !this.lengthUnit.equals(lengthUnit)) {
            this.lengthUnit = lengthUnit;
            if (userSettings != null && userSettings.setLengthUnit(lengthUnit)) {
                updateSupport.stateUpdated();
            }
            return true;
        }
        return false;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

}
