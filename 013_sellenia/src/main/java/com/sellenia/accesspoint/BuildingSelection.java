/*
 * Building selection that holds NullBuilding instead of null whenever nothing real is chosen: at
 * construction, after an empty option list, and when the base selection holds null.
 */
package com.sellenia.accesspoint;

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
        // Example: with options A and B and C selected, the selection switches to A; a building
        // already among the options stays selected.
        if (options.size() == 0) {
            select(NullBuilding.INSTANCE);
        } else if (!options.contains(getSelectedBuilding())) {
            select(options.get(0));
        }
    }

    public Building getSelectedBuilding() {
        Building selected = super.getSelectedObject();
        if (selected == null) {
            return NullBuilding.INSTANCE;
        }
        return selected;
    }

    @Override
    public Building getSelectedObject() {
        return getSelectedBuilding();
    }
}
