/*
 * Builds a handle source over a coverage-area handle policy and relays each notification the
 * repository sends, through an adapter to a plain update listener, as a handles-updated event.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class CoverageAreaHandleSource extends BaseHandleSource {

    public CoverageAreaHandleSource(CoverageAreaRepository repo) {
        super(new CoverageAreaHandlePolicy(repo));
        repo.addListener(new RepositoryListenerToUpdateListenerAdapter(new UpdateListener() {
            public void stateUpdated() {
                fireHandlesUpdated();
            }
        }));
    }

}
