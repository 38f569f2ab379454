/*
 * Keeps a building selection that never reports null: it starts on the null-building placeholder,
 * and each new option list either keeps the current choice, falls back to the first option, or
 * resets to the placeholder when the list is empty.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.List;

public class BuildingSelection extends BaseObjectSelection<Building> {

    public BuildingSelection() {
        select(NullBuilding.INSTANCE);
    }

    @Override
    public void setOptions(List<Building> options) {
        super.setOptions(options);
        if (options.size() == 0) {
            select(NullBuilding.INSTANCE);
        } else {
            // A selection still present in the new list survives; otherwise the first option wins.
            // For example, with A selected, options [B, C] select B.
            if (options.contains(getSelectedBuilding())) {
                return;
            }
            select(options.get(0));
        }
    }
    
    public Building getSelectedBuilding() {
        // Calls super explicitly because getSelectedObject is overridden to delegate here, so an
        // unqualified call would recurse forever.
        Building selectedObject = super.getSelectedObject();
        if (selectedObject == null) {
            return NullBuilding.INSTANCE;
        }
        return selectedObject;
    }

    @Override
    public Building getSelectedObject() {
        return getSelectedBuilding();
    }
    
    
}
