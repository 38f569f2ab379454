/*
 * Holds the current length unit, optionally backed by user settings, and notifies registered
 * listeners when a change is saved. The user-settings constructor starts from the stored unit. The
 * unit-only constructor keeps the value in memory alone.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.wifi.physics.LengthUnit;

public class LengthUnitSetting {

    private LengthUnit lengthUnit = LengthUnit.METERS;
    private UpdateSupport updateSupport = new UpdateSupport();
    private final UserSettings userSettings;

    public LengthUnitSetting(UserSettings userSettings) {
        this.userSettings = userSettings;
        this.lengthUnit = userSettings.getLengthUnit();
    }

    public LengthUnitSetting(LengthUnit unit){
        this.userSettings = null;
        this.lengthUnit = unit;
    }

    public LengthUnit getLengthUnit() {
        return this.lengthUnit;
    }

    public void setLengthUnit(LengthUnit lengthUnit) {
        // The comparison handles null: setting the same unit again, or null when the field is
        // already null, changes nothing.
        if (this.lengthUnit == null ? lengthUnit != null : !this.lengthUnit.equals(lengthUnit)) {
            this.lengthUnit = lengthUnit;
            // Listeners fire only when there is a settings store and its setLengthUnit returns
            // true. An in-memory instance therefore updates its value without notifying anyone.
            if(userSettings != null && this.userSettings.setLengthUnit(lengthUnit)) {
                this.updateSupport.stateUpdated();
            }
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        this.updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        this.updateSupport.removeUpdateListener(listener);
    }
}
