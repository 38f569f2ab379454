/*
 * Describes a kind of floor construction: a name and the signal attenuation it adds, both fixed at
 * construction, plus an undoable flag that marks it as a default. Floor reads the attenuation
 * through getFloorAttenuation, and copies carry over the name, attenuation and flag.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;

public class FloorType extends ContextAwareBaseEntity<FloorType> implements Similarable<FloorType>{

    private final LocalizableName name;

    private final AttenuationFactor attenuation;

    /**
     * The only changeable state, registered under the property name is_default and starting as
     * false.
     */
    private final UndoableProperty<FloorType, Boolean> isDefault = new UndoableProperty<FloorType, Boolean>(this, Boolean.FALSE, "is_default");

    public FloorType(LocalizableName name, AttenuationFactor attenuation) {
        this(new ID(), name, attenuation);
    }

    public FloorType(ID id, LocalizableName name, AttenuationFactor attenuation) {
        super(id);
        this.name = name;
        this.attenuation = attenuation;
    }

    public String getDisplayName() {
        return this.name.getDisplayName();
    }

    public AttenuationFactor getFloorAttenuation() {
        return this.attenuation;
    }

    /**
     * Gets a fresh ID but shares the name and attenuation objects, then copies the default flag.
     */
    @Override
    public FloorType copy() {
        FloorType copy = new FloorType(name, attenuation);
        copy.setDefault(isDefault());
        return copy;
    }

    public FloorType copyWithId(ID id) {
        FloorType copy = new FloorType(id, name, attenuation);
        copy.setDefault(isDefault());
        return copy;
    }

    @Override
    public String toString() {
        return getDisplayName() + " " + attenuation.toString();
    }

    public LocalizableName getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault.getValue().booleanValue();
    }

    public void setDefault(boolean isDefault) {
        this.isDefault.setValue(isDefault);
    }

    /**
     * Uses name and attenuation only, so a default type and a non-default type with the same
     * values count as similar.
     */
    @Override
    public boolean isSimilar(FloorType other) {
        if (getName().equals(other.getName()) && getFloorAttenuation().equals(other.getFloorAttenuation())) {
            return true;
        }
        return false;
    }
}
