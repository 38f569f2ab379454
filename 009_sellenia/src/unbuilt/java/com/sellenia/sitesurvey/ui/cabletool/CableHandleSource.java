/*
 * Publishes cable handles to the handle system. It hands a CableHandlePolicy to the base source,
 * which produces the candidates. It also subscribes to the cable point repository so that point
 * changes trigger a handle refresh.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.core.CableService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class CableHandleSource extends BaseHandleSource {

    public CableHandleSource(CableService cableService, HandleSystem handleSystem) {

        super (new CableHandlePolicy(cableService, handleSystem));
        // Only point repository events are observed here; every single or batch add, remove or
        // update, whatever the property name, fires the same handles-updated notification with no
        // payload.
        cableService.getCablePointRepository().addListener(createListener());
   }

    private RepositoryListener<SegmentPoint> createListener() {

        return new RepositoryListener<SegmentPoint>() {
            @Override
            public void elementAdded(SegmentPoint element) {
                fireHandlesUpdated();
            }

            public void elementsAdded(List<SegmentPoint> elements) {
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(SegmentPoint element) {
                fireHandlesUpdated();
            }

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
