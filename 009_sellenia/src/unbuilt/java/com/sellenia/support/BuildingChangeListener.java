/*
 * Calls AlignmentAxisManager.refreshCallback whenever a building is updated, whatever the
 * property; other repository events are left to BaseRepositoryListener.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.repository.BaseRepositoryListener;

class BuildingChangeListener extends BaseRepositoryListener<Building> {
    final AlignmentAxisManager owner;

    BuildingChangeListener(AlignmentAxisManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void elementUpdated(Building building, String property) {
        owner.refreshCallback();
    }
}
