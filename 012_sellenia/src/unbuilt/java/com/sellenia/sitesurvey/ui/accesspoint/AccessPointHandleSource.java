/*
 * Supplies access point handles through a policy built on the access point service. It tells its
 * listeners that the handles changed whenever the repository reports a composite access point
 * updated or removed.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;

public class AccessPointHandleSource extends BaseHandleSource {

    public AccessPointHandleSource(
            CompositeAccessPointRepository repository,
            AccessPointService accessPointService,
            Transform transform) {
        // Which handles exist and how they are built is left to the policy; this class adds only
        // the change notifications.
        super(new AccessPointHandlePolicy(accessPointService));
        initAccessPointRepositoryListener(repository);
    }

    private void initAccessPointRepositoryListener(CompositeAccessPointRepository repository) {
        // The listener is registered in the constructor, so notifications start as soon as the
        // source exists.
        repository.addListener(new RepositoryListener<CompositeAccessPoint>() {

            public void elementUpdated(CompositeAccessPoint updatedElement, String updateInfo) {
                // Fired for each update, whatever the update info says.
                fireHandlesUpdated();
            }

            public void elementRemoved(CompositeAccessPoint removedElement) {
                fireHandlesUpdated();
            }

            public void elementAdded(CompositeAccessPoint addedElement) {
                // Do nothing, no need to fire handles updated
            }

        });
    }
    
}
