/*
 * Publishes handles for a rail model through RailHandlePolicy. It fires a handles-updated event to
 * its listeners whenever the model's rail point or rail segment repositories report a change.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class RailHandleSource extends BaseHandleSource {

    private final RailModel railModel;

    public RailHandleSource(RailModel railModel, ScaleTransform transform) {
        super(new RailHandlePolicy(railModel, transform));
        this.railModel = railModel;
        // Called after railModel is assigned, because the registration reads that field.
        initRailModelListener();
    }

    private void initRailModelListener() {
        UpdateListener updateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                fireHandlesUpdated();
            }
        };
        // Rail point events go through the adapter, which forwards them to the shared update
        // listener.
        RepositoryListener repositoryListener = new RepositoryListenerToUpdateListenerAdapter(updateListener);
        railModel.addRailPointRepositoryListener(repositoryListener);
        // Segment events use their own listener, which overrides only element added and element
        // removed; both call the same update listener. Any other callback keeps the behaviour of
        // BaseRepositoryListener.
        railModel.addRailSegmentRepositoryListener(new BaseRepositoryListener<RailSegment>() {

            @Override
            public void elementAdded(RailSegment element) {
                updateListener.stateUpdated();
            }

            @Override
            public void elementRemoved(RailSegment element) {
                updateListener.stateUpdated();
            }

        });
    }

}
