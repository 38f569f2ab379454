/*
 * Keeps an observable display name for a floor type: its base display name followed by its
 * attenuation written for the chosen length unit. The base name and attenuation are cached so a
 * unit change alone can rebuild the name without the FloorType. Equality and hashing use only the
 * type ID.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.beans.property.ReadOnlyStringWrapper;

public class FloorTypeData {

    private final ID id;

    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

    /**
     * Cached together with baseAttenuationFactor by the FloorType overload; the constructor fills
     * both before any name is built.
     */
    private String baseDisplayName;

    private AttenuationFactor baseAttenuationFactor;

    public FloorTypeData(FloorType type, LengthUnit lengthUnit) {
        this.id = type.getId();
        // Immediate run so toString returns the full name right after construction.
        this.updateFrom(type, lengthUnit, true);
    }

    public void updateFrom(FloorType type, LengthUnit lengthUnit) {
        this.updateFrom(type, lengthUnit, false);
    }

    private void updateFrom(FloorType type, LengthUnit lengthUnit, boolean runNow) {
        this.baseDisplayName = type.getDisplayName();
        this.baseAttenuationFactor = type.getFloorAttenuation();
        updateFrom(lengthUnit, runNow);
    }

    public void updateFrom(LengthUnit lengthUnit) {
        updateFrom(lengthUnit, false);
    }

    private void updateFrom(LengthUnit lengthUnit, boolean runNow) {
        // Built on the caller's thread from the cached fields, a base name and an attenuation
        // string joined by one space; only the set is placed in the runnable.
        String fullName = String.format("%s %s", this.baseDisplayName, this.baseAttenuationFactor.todBPerLengthUnitString(lengthUnit));
        Runnable runnable = () -> name.set(fullName);
        if (runNow) {
            runnable.run();
        } else {
            // Updates after construction go through JavaFXUtil.runLaterInJfxThread rather than
            // setting name directly.
            JavaFXUtil.runLaterInJfxThread(runnable);
        }
    }

    public ID getId() {
        return id;
    }

    @Override
    public String toString() {
        // Returns the composed name, so any display that relies on toString shows the name plus
        // attenuation.
        return this.name.get();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the ID contributes, matching equals; a null ID hashes to 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FloorTypeData other = (FloorTypeData)obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
