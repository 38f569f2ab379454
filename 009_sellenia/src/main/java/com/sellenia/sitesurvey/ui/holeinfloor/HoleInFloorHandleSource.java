/*
 * Supplies hole-in-floor handles through the base handle source, using a handle policy built on
 * the repository. It re-announces the handles whenever the repository reports a change. The
 * repository listener is adapted to an update listener whose callback fires handlesUpdated.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class HoleInFloorHandleSource extends BaseHandleSource {

    public HoleInFloorHandleSource(HoleInFloorRepository holeInFloorRepository) {
        super(new HoleInFloorHandlePolicy(holeInFloorRepository));
        holeInFloorRepository.addListener((RepositoryListener)
                new RepositoryListenerToUpdateListenerAdapter(new UpdateListener() {
                    @Override
                    public void stateUpdated() {
                        fireHandlesUpdated();
                    }
                }));
    }
}
