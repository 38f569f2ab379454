/*
 * Plugs an access point handle policy into the base handle source and refreshes the handles
 * whenever the access point repository reports a change. Each of the six listener callbacks, for
 * single or batched adds, updates and removals, calls fireHandlesUpdated and ignores the elements
 * passed in.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.List;

public class AccessPointHandleSource extends BaseHandleSource {

	public AccessPointHandleSource(AccessPointRepository accessPointRepository, 
								   AccessPointService accessPointService) {
		// Defaults to the NONE behaviour, a new ScaleTransform and a new layer controller.
		this(accessPointRepository, accessPointService, AccessPointToolBehaviour.NONE, new ScaleTransform(), new DefaultLayerController());
	}
	
	public AccessPointHandleSource(AccessPointRepository accessPointRepository, 
								   AccessPointService accessPointService,
								   AccessPointToolBehaviour accessPointToolBehaviour, ScaleTransform transform, DefaultLayerController bluetoothLayerController) {
		// The policy is created here and handed to the base class. The repository listener is
		// registered only after super returns, so refresh events go to a fully built source.
		super(new AccessPointHandlePolicy(accessPointService, accessPointToolBehaviour, transform, bluetoothLayerController));
		initAccessPointRepositoryListener(accessPointRepository);
	}

	private void initAccessPointRepositoryListener(AccessPointRepository accessPointRepository) {
		accessPointRepository.addListener(new RepositoryListener<AccessPoint>() {

			// Additions, updates and removals all refresh the handles, whether single or batched.
			@Override
			public void elementAdded(AccessPoint element) {
				fireHandlesUpdated();
			}

			@Override
			public void elementUpdated(AccessPoint element, String reason) {
				fireHandlesUpdated();
			}

			@Override
			public void elementRemoved(AccessPoint element) {
				fireHandlesUpdated();
			}

			@Override
			public void elementsAdded(List<AccessPoint> elements) {
				fireHandlesUpdated();
			}

			@Override
			public void elementsUpdated(List<AccessPoint> elements, String changeReason) {
				fireHandlesUpdated();
			}

			@Override
			public void elementsRemoved(List<AccessPoint> elements) {
				fireHandlesUpdated();
			}
		});
	}
}
