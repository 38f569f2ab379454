/*
 * Forwards access point repository events to the antenna handle source. Updates and removals,
 * single or in bulk, make the source fire a handles-updated notice, while additions are ignored.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AntennaHandleSourceListener implements RepositoryListener<AccessPoint> {

    /**
     * Package-private and final, and set once by the constructor.
     */
    final AntennaHandleSource source;

    AntennaHandleSourceListener(AntennaHandleSource source) {
        this.source = source;
    }

    /**
     * Additions fire nothing, so a new access point's handles appear only after a later update or
     * removal notice.
     */
    @Override
    public void elementAdded(AccessPoint element) {
        //nothing
    }

    /**
     * The property name is ignored, so a change to any property fires the notice.
     */
    @Override
    public void elementUpdated(AccessPoint element, String modifiedPropertyName) {
        this.source.fireHandlesUpdated();
    }

    @Override
    public void elementRemoved(AccessPoint element) {
        this.source.fireHandlesUpdated();
    }

    public void elementsAdded(List<AccessPoint> addedElements) {
        //nothing
    }

    @Override
    public void elementsUpdated(List<AccessPoint> updatedElements,
            String modifiedPropertyName) {
        this.source.fireHandlesUpdated();
    }

    public void elementsRemoved(List<AccessPoint> removedElements) {
        this.source.fireHandlesUpdated();
    }

}
