/*
 * Passes access point repository changes on to the antenna handle source. Updates and removals,
 * single or bulk, make it fire a handles-updated event, while additions are ignored.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AntennaHandleSourceListener implements RepositoryListener<AccessPoint> {

    final AntennaHandleSource handleSource;

    AntennaHandleSourceListener(AntennaHandleSource handleSource) {
        this.handleSource = handleSource;
    }

    /**
     * Additions are ignored, so a new access point's antenna handles appear only after a later
     * update or removal event refreshes the source.
     */
    @Override
    public void elementAdded(AccessPoint element) {
        // ignore
    }

    @Override
    public void elementUpdated(AccessPoint element, String propertyName) {
        handleSource.fireHandlesUpdated();
    }

    @Override
    public void elementsAdded(List<AccessPoint> elements) {
        // ignore
    }

    @Override
    public void elementsUpdated(List<AccessPoint> elements, String propertyName) {
        handleSource.fireHandlesUpdated();
    }

    @Override
    public void elementRemoved(AccessPoint element) {
        handleSource.fireHandlesUpdated();
    }

    @Override
    public void elementsRemoved(List<AccessPoint> elements) {
        handleSource.fireHandlesUpdated();
    }
}
