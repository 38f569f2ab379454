/*
 * A pickable candidate for an access point's map position, which becomes an AccessPointHandle on
 * demand. The candidate passes itself to the handle so both report the access point's current
 * position. The full constructor rejects a null service, access point or behaviour; the transform
 * is not checked. extraThreshold widens the pick area using the map's pixels-per-meter and the
 * transform's scale.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.survey.model.map.Position;

public class AccessPointHandleCandidate extends PointHandleCandidate {

	private final AccessPoint accessPoint;
	private final AccessPointService accessPointService;
	private final AccessPointToolBehaviour accessPointToolBehaviour;
	private ScaleTransform transform;
	
	public AccessPointHandleCandidate(AccessPointService accessPointService, 
			AccessPoint accessPoint) {
		// Defaults to the NONE behaviour and a new ScaleTransform.
		this(accessPointService, AccessPointToolBehaviour.NONE, accessPoint, new ScaleTransform());
	}
	
	public AccessPointHandleCandidate(AccessPointService accessPointService, 
			AccessPointToolBehaviour accessPointToolBehaviour, 
			AccessPoint accessPoint, ScaleTransform transform) {
		if (accessPointService == null) {
			throw new IllegalArgumentException("accessPointService: null");
		}
		if (accessPoint == null) {
			throw new IllegalArgumentException("accessPoint: null");
		}
		if (accessPointToolBehaviour == null) {
			throw new IllegalArgumentException("accessPointToolBehaviour: null");
		}
		this.accessPointToolBehaviour = accessPointToolBehaviour;
		this.accessPointService = accessPointService;
		this.accessPoint = accessPoint;
		this.transform = transform;
	}
	
	@Override
	public Handle createHandle() {
		// Passing this lets the handle's getPosition delegate back to this candidate.
		return new AccessPointHandle(accessPointService, accessPoint, accessPointToolBehaviour, this);
	}

	@Override
	public Position getPosition() {
		return accessPoint.getPosition();
	}

	@Override
	public int hashCode() {
		// Equality and hashing use only the access point, unlike AccessPointHandle, which also
		// compares the service.
		return accessPoint.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!o.getClass().equals(this.getClass())) {
			return false;
		}
		AccessPointHandleCandidate other = (AccessPointHandleCandidate) o;
		return other.accessPoint.equals(accessPoint);
	}

	@Override
	public double extraThreshold() {
		// The height is derived from the scale of the access point's map, in pixels per meter, and
		// from the transform's current scale. The result is then mapped through the same transform
		// before it is returned.
		double height = ScalingUtils.calculateScale(
				30.0,
				0.65,
				7.5,
				accessPoint.getPosition().getMap().getScale().toPixelsPerMeter(),
				transform.getScale());
		return transform.transform(height);
	}
}
