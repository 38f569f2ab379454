/*
 * Provides cable handles to the handle system through CableHandlePolicy and refreshes them
 * whenever the cable point repository reports a change. The listener is registered in the
 * constructor, so updates start as soon as the source exists.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class CableHandleSource extends BaseHandleSource {

    public CableHandleSource(CableService cableService, HandleSystem handleSystem) {
        super(new CableHandlePolicy(cableService, handleSystem));
        // Only the cable point repository is listened to here. Handles are re-queried from the
        // policy after each notification.
        cableService.getCablePointRepository().addListener(createListener());
    }

    // Any change to the cable points refreshes the handles
    private RepositoryListener<SegmentPoint> createListener() {
        // All six callbacks ignore the elements and the property name and ask for a full refresh,
        // so single and batched changes are treated the same way.
        return new RepositoryListener<SegmentPoint>() {
            @Override
            public void elementAdded(SegmentPoint element) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsAdded(List<SegmentPoint> elements) {
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(SegmentPoint element) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsRemoved(List<SegmentPoint> elements) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(SegmentPoint element, String propertyName) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<SegmentPoint> elements, String propertyName) {
                fireHandlesUpdated();
            }
        };
    }

}
