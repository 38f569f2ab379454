/*
 * Handle source for zones that passes a `ZoneHandlePolicy` to its base and listens to the zone
 * repository. Removing or updating a zone fires a handles-updated event; adding one fires nothing.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;

public class ZoneHandleSource extends BaseHandleSource {

    private final ZoneRepository repository;

    public ZoneHandleSource(ZoneRepository repository) {
        super(new ZoneHandlePolicy(repository));
        // The null check comes after `super` because Java requires that call first; the policy
        // constructor above only stores the reference.
        if (repository == null) {
            throw new IllegalArgumentException("repository: null");
        }
        this.repository = repository;
        initRepositoryListener();
    }

    private void initRepositoryListener() {
        repository.addListener(new RepositoryListener<Zone>() {

            @Override
            public void elementRemoved(Zone removedElement) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(Zone updatedElement, String updateInfo) {
                fireHandlesUpdated();
            }

            // New zones fire no event, since existing handles are unaffected by them.
            @Override
            public void elementAdded(Zone addedElement) {
                // do nothing
            }
        });
    }
}
