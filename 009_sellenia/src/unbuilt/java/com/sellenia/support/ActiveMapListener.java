/*
 * Re-announces the active map selection whenever a map's "image_resource" property is updated, so
 * selection listeners see image swaps.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;

class ActiveMapListener extends BaseRepositoryListener<Map> {
    final ActiveMapSelection selection;

    ActiveMapListener(MapImportService owner, ActiveMapSelection activeMapSelection) {
        super();
        this.selection = activeMapSelection;
    }

    @Override
    public void elementUpdated(Map map, String property) {
        // Only the property name is checked, so an image change on any map, selected or not,
        // triggers the announcement.
        if ("image_resource".equals(property)) {
            selection.announceSelectionUpdated();
        }
    }
}
