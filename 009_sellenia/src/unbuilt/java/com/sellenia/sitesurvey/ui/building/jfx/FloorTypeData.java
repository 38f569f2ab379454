/*
 * Holds a floor type's id and a display name made of its base name plus its attenuation per length
 * unit. When all bands share one factor, a single value is appended; otherwise per-band values are
 * joined with " / " in sorted band order, followed by one shared suffix. The constructor sets the
 * name on the current thread, while the public update methods post the change to the JavaFX
 * thread. Equality and hashing use only the id, so one floor type stays equal across renames or
 * unit changes.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.PropagationProperties;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;

public class FloorTypeData {

    private final ID id;

    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

    private String baseDisplayName;
    private PropagationProperties propagationProperties;

    public FloorTypeData(FloorType floorType, LengthUnit prependedUnit) {
        id = floorType.getId();
        updateFrom(floorType, prependedUnit, true);
    }

    public void updateFrom(FloorType floorType, LengthUnit prependedUnit) {
        updateFrom(floorType, prependedUnit, false);
    }

    private void updateFrom(FloorType floorType, LengthUnit prependedUnit, boolean updateOnCurrentThread) {
        baseDisplayName = floorType.getDisplayName();
        // Kept so that a unit-only update through updateFrom(LengthUnit) can rebuild the name
        // without the FloorType.
        propagationProperties = floorType.getCopyOfPropagationProperties();
        updateFrom(prependedUnit, updateOnCurrentThread);
    }

    public void updateFrom(LengthUnit prependedUnit) {
        updateFrom(prependedUnit, false);
    }

    private void updateFrom(LengthUnit prependedUnit, boolean updateOnCurrentThread) {
        // The string is built on the calling thread. Only setting the property is deferred to the
        // JavaFX thread.
        final String displayNameString;
        if (propagationProperties.sameAttenuationFactorAcrossBands()) {
            final String shortAttenuation = propagationProperties.getMaxAttenuationFactor().todBPerLengthUnitString(prependedUnit);
            displayNameString = String.format("%s %s", baseDisplayName, shortAttenuation);
        } else {
            final String shortAttenuation =
                FrequencyBand.KNOWN_VALUES.stream().sorted().map(band -> {
                    return propagationProperties.getAttenuationFactor(band).todBPerLengthUnitWithoutSuffixString(prependedUnit);
                }).collect(Collectors.joining(" / "));
            final String suffix = AttenuationFactor.makeSuffix(prependedUnit);
            displayNameString = String.format("%s %s %s", baseDisplayName, shortAttenuation, suffix);
        }
        final Runnable jfxUpdater = () -> {
            name.set(displayNameString);
        };
        if (updateOnCurrentThread) {
            jfxUpdater.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(jfxUpdater);
        }
    }

    public ID getId() {
        return id;
    }

    @Override
    public String toString() {
        // After a posted update, this still returns the previous name until the JavaFX thread runs
        // the update.
        return name.get();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FloorTypeData other = (FloorTypeData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
