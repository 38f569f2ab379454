/*
 * Supplies the wall handles to the handle system and signals when they may be stale. Handle
 * creation is delegated to a WallHandlePolicy built on the same service. A listener on the wall
 * point repository calls fireHandlesUpdated on every add, remove or update.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.support.WallService;

import java.util.List;

public class WallHandleSource extends BaseHandleSource {

    public WallHandleSource(WallService wallService) {
        super(new WallHandlePolicy(wallService));

        // The listener is registered in the constructor, so each new source adds one more listener
        // to the wall point repository.
        wallService.getWallPoints().addListener(createListener());
    }

    private RepositoryListener<SegmentPoint> createListener() {
        return new RepositoryListener<>() {

            // Batched changes fire once per batch, not once per point. The update type passed to
            // the update callbacks is ignored.
            public void elementsAdded(List<SegmentPoint> segmentPoints) {
                fireHandlesUpdated();
            }

            @Override
            public void elementAdded(SegmentPoint segmentPoint) {
                fireHandlesUpdated();
            }

            public void elementsRemoved(List<SegmentPoint> segmentPoints) {
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(SegmentPoint segmentPoint) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<SegmentPoint> segmentPoints, String updateType) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(SegmentPoint segmentPoint, String updateType) {
                fireHandlesUpdated();
            }
        };
    }
}
