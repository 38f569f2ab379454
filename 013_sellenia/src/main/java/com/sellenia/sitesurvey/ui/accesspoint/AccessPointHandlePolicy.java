/*
 * Supplies the point handle candidates for access points. It takes all access points from the
 * service and, when the Bluetooth layer is hidden, drops those that have only Bluetooth radios. It
 * skips any with an unknown position, wraps each remaining one in a candidate that shares this
 * policy's behaviour and transform, and keeps those the specification matches. Each call builds a
 * new list.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class AccessPointHandlePolicy extends BaseHandlePolicy {

	private final AccessPointService accessPointService;
	private final AccessPointToolBehaviour accessPointToolBehaviour;
	private final ScaleTransform transform;
	private final DefaultLayerController bluetoothLayerController;

	public AccessPointHandlePolicy(AccessPointService accessPointService) {
		// Defaults to the NONE behaviour, a new ScaleTransform and a new layer controller.
		this(accessPointService, AccessPointToolBehaviour.NONE, new ScaleTransform(), new DefaultLayerController());
	}
	
	public AccessPointHandlePolicy(AccessPointService accessPointService, 
			AccessPointToolBehaviour accessPointToolBehaviour, ScaleTransform transform, DefaultLayerController bluetoothLayerController) {
		if (accessPointService == null) {
			throw new IllegalArgumentException("accessPointService: null");
		}
		if (accessPointToolBehaviour == null) {
			throw new IllegalArgumentException("accessPointToolBehaviour: null");
		}
		this.accessPointService = accessPointService;
		this.accessPointToolBehaviour = accessPointToolBehaviour;
		this.transform = transform;
		this.bluetoothLayerController = bluetoothLayerController;
	}
	
	@Override
	public Iterator<PointHandleCandidate> pointHandleCandidates(
			Specification<PointHandleCandidate> specification) {
		List<PointHandleCandidate> candidates = new LinkedList<>();
		List<AccessPoint> accessPoints = accessPointService.getAllAccessPoints();
		// When the Bluetooth layer is visible, the service's list is used unfiltered. Otherwise
		// Bluetooth-only access points cannot be picked, matching what is drawn.
		List<AccessPoint> filteredAccessPoints = bluetoothLayerController.isLayerVisible() ? accessPoints : accessPoints.stream()
				.filter(accessPoint -> !accessPoint.hasOnlyBluetoothRadios()).collect(Collectors.toList());
		Iterator<AccessPoint> accessPointsIterator = filteredAccessPoints.iterator();
		
		while (accessPointsIterator.hasNext()) {
			AccessPoint accessPoint = accessPointsIterator.next();
			// Access points with an unknown position never yield a candidate, so they cannot be
			// picked or dragged.
			if (!accessPoint.getPosition().isUnknown()) {
				AccessPointHandleCandidate candidate = 
						new AccessPointHandleCandidate(accessPointService, 
								accessPointToolBehaviour, accessPoint, transform);
				// The specification is applied to the wrapped candidate, not to the access point,
				// so its tests see candidate properties such as position and threshold.
				if (specification.matches(candidate)) {
					candidates.add(candidate);
				}
			}
		}
		
		// Returns an iterator over the list built in this call, so later repository changes do not
		// affect it.
		return candidates.iterator();
	}

}
