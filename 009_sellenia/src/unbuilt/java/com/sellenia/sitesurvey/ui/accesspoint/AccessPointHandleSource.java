/*
 * Connects access point data to the handle layer. The base class gets an AccessPointHandlePolicy
 * built from the editor, tool behaviour, transform and layer controller, while a repository
 * listener added during construction makes every change to the repository fire a handle update.
 * Callbacks never say which access points changed, so listeners must re-read all handles.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.List;

/**
 * Handle source for access points. It tells its listeners that handles changed when access points
 * are updated or removed.
 */
public class AccessPointHandleSource extends BaseHandleSource {

    /**
     * Convenience form with defaults: no tool behaviour, a new ScaleTransform and a new
     * DefaultLayerController.
     */
    public AccessPointHandleSource(AccessPointRepository accessPointRepository, AccessPointEditor accessPointService) {
        this(accessPointRepository, accessPointService, AccessPointToolBehaviour.NONE, new ScaleTransform(), new DefaultLayerController());
    }

    public AccessPointHandleSource(AccessPointRepository accessPointRepository, AccessPointEditor accessPointService,
                                   AccessPointToolBehaviour accessPointToolBehaviour, ScaleTransform transform, DefaultLayerController bluetoothLayerController) {
        // The policy shares this source's behaviour, transform and layer controller.
        super(new AccessPointHandlePolicy(accessPointService, accessPointToolBehaviour, transform, bluetoothLayerController));
        // Registered in the constructor, so changes are reported from the moment the source
        // exists.
        initAccessPointRepositoryListener(accessPointRepository);
    }

    private void initAccessPointRepositoryListener(AccessPointRepository accessPointRepository) {
        // Additions, updates and removals all fire fireHandlesUpdated.
        accessPointRepository.addListener(new RepositoryListener<AccessPoint>() {
            @Override
            public void elementAdded(AccessPoint element) {
                fireHandlesUpdated();
            }

            // A batch fires a single update, not one per element.
            public void elementsAdded(List<AccessPoint> elements) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(AccessPoint element, String tag) {
                // The tag is ignored, so every kind of update triggers the same refresh.
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<AccessPoint> elements, String tag) {
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(AccessPoint element) {
                fireHandlesUpdated();
            }

            public void elementsRemoved(List<AccessPoint> elements) {
                fireHandlesUpdated();
            }
        });
    }
}
