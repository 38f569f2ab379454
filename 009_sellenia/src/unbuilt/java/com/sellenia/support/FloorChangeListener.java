/*
 * Calls AlignmentAxisManager.refreshCallback on every floor update, whatever the property; other
 * floor events fall through to BaseRepositoryListener.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.repository.BaseRepositoryListener;

class FloorChangeListener extends BaseRepositoryListener<Floor> {
    final AlignmentAxisManager owner;

    FloorChangeListener(AlignmentAxisManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void elementUpdated(Floor floor, String property) {
        owner.refreshCallback();
    }
}
