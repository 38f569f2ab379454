/*
 * Provides wall handles through a WallHandlePolicy and tells its listeners to refresh whenever the
 * wall point repository reports a change. The constructor registers one repository listener whose
 * every callback, single or batch, add, remove or update, calls fireHandlesUpdated without looking
 * at the points involved.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class WallHandleSource extends BaseHandleSource {

    public WallHandleSource(WallService wallService) {
        super(new WallHandlePolicy(wallService));
        // Only the point repository is observed here, so segment repository events do not reach
        // this listener.
        wallService.getWallPointRepository().addListener(createListener());
    }

    /**
     * Each event kind is handled the same way because the policy rebuilds its candidates from the
     * repositories on every query, so there is nothing to update per element.
     */
    private RepositoryListener<SegmentPoint> createListener() {
        return new RepositoryListener<SegmentPoint>() {
            @Override
            public void elementAdded(SegmentPoint wallPoint) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsAdded(List<SegmentPoint> wallPoints) {
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(SegmentPoint wallPoint) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsRemoved(List<SegmentPoint> wallPoints) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(SegmentPoint wallPoint, String property) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<SegmentPoint> wallPoint, String property) {
                fireHandlesUpdated();
            }
        };
    }

}
