/*
 * Keeps the building selection following the active map. On each selection change with a map
 * selected, FloorService selects the building that owns that map; with no map selected, nothing
 * changes.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;

class MapSelectionListener implements UpdateListener {
    final FloorService floorService;
    final ActiveMapSelection selection;

    MapSelectionListener(FloorService floorService, ActiveMapSelection selection) {
        this.floorService = floorService;
        this.selection = selection;
    }

    public void stateUpdated() {
        if(selection.hasMapSelected())
            floorService.selectBuildingForMap(selection.getSelectedObject());
    }
}
