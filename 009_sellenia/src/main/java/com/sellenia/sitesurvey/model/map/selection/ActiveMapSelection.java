/*
 * Holds the active map as a single-object selection, with NullMap standing for no selection.
 * hasMapSelected tests for that null object, and announceSelectionUpdated lets callers fire the
 * inherited update notice.
 */
package com.sellenia.sitesurvey.model.map.selection;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.ArrayList;

public class ActiveMapSelection extends BaseObjectSelection<Map> {

    public ActiveMapSelection() {
        this(NullMap.INSTANCE);
    }

    public ActiveMapSelection(Map selectedMap) {
        super(new ArrayList<Map>(), selectedMap);
    }

    public boolean hasMapSelected() {
        return !getSelectedObject().isNull();
    }

    public void announceSelectionUpdated() {
        selectionUpdated();
    }
}
