/*
 * Publishes open space handles for a rail model through OpenSpaceHandlePolicy. It fires a
 * handles-updated event whenever the model's open space repository reports a change.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class OpenSpaceHandleSource extends BaseHandleSource {

    private final RailModel railModel;

    public OpenSpaceHandleSource(RailModel railModel) {
        super(new OpenSpaceHandlePolicy(railModel));
        this.railModel = railModel;
        // Registration comes after railModel is assigned, since it reads that field. Only open
        // space changes are observed, not rail points or rail segments.
        initRailModelListener();
    }

    private void initRailModelListener() {
        UpdateListener updateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                fireHandlesUpdated();
            }

        };
        RepositoryListener repositoryListener =
                new RepositoryListenerToUpdateListenerAdapter(updateListener);
        railModel.addOpenSpaceRepositoryListener(repositoryListener);
    }
}
