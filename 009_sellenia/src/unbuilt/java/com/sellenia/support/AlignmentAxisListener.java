/*
 * Forwards every alignment-axis repository event to AlignmentAxisManager.refreshCallback, whether
 * single or batch and whether added, removed or updated. The manager therefore recomputes its
 * current position callback after any axis change.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Implements RepositoryListener directly, so all six event methods are written out here and each
 * does the same thing.
 */
class AlignmentAxisListener implements RepositoryListener<AlignmentAxis> {
    final AlignmentAxisManager owner;

    AlignmentAxisListener(AlignmentAxisManager owner) {
        this.owner = owner;
    }

    @Override
    public void elementAdded(AlignmentAxis axis) {
        owner.refreshCallback();
    }

    @Override
    public void elementsAdded(List<AlignmentAxis> addedElements) {
        owner.refreshCallback();
    }

    @Override
    public void elementRemoved(AlignmentAxis axis) {
        owner.refreshCallback();
    }

    @Override
    public void elementsRemoved(List<AlignmentAxis> removedElements) {
        owner.refreshCallback();
    }

    @Override
    public void elementUpdated(AlignmentAxis axis, String property) {
        owner.refreshCallback();
    }

    @Override
    public void elementsUpdated(List<AlignmentAxis> updatedElementList, String property) {
        owner.refreshCallback();
    }
}
