/*
 * Represents an access point as a possible drag handle on the map. The constructor rejects a null
 * editor, access point or behaviour. createHandle passes this candidate into the handle, so the
 * handle reads its position from here. extraThreshold grows or shrinks the hit area using the
 * map's pixels-per-meter and the current scale transform. Equality depends only on the access
 * point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.map.Position;

public class AccessPointHandleCandidate extends PointHandleCandidate {

    private final AccessPoint accessPoint;
    private final AccessPointEditor accessPointService;
    private final AccessPointToolBehaviour accessPointToolBehaviour;
    /**
     * The transform is not null-checked; the short constructor supplies a new ScaleTransform.
     */
    private ScaleTransform transform;

    public AccessPointHandleCandidate(AccessPointEditor accessPointService, AccessPoint accessPoint) {
        this(accessPointService, AccessPointToolBehaviour.NONE, accessPoint, new ScaleTransform());
    }

    public AccessPointHandleCandidate(
        AccessPointEditor accessPointService,
        AccessPointToolBehaviour accessPointToolBehaviour,
        AccessPoint accessPoint,
        ScaleTransform transform
    ) {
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
        // A new handle is built on each call; it shares this candidate's editor, behaviour and
        // access point.
        return new AccessPointHandle(accessPointService, accessPoint, accessPointToolBehaviour, this);
    }

    @Override
    public Position getPosition() {
        return accessPoint.getPosition();
    }

    @Override
    public int hashCode() {
        return accessPoint.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!other.getClass().equals(getClass())) {
            return false;
        }

        AccessPointHandleCandidate rhs = (AccessPointHandleCandidate) other;
        // Unlike AccessPointHandle.equals, the editor is ignored, so candidates for the same
        // access point from different editors are equal.
        return rhs.accessPoint.equals(accessPoint);
    }

    @Override
    public double extraThreshold() {
        // Reads the scale of the map the access point is on, so the position must have a map.
        double mapPixelsPerMeter = accessPoint.getPosition().getMap().getScale().toPixelsPerMeter();
        double scaleTransformFactor = transform.getScale();

        // Combines fixed constants with the map scale and the transform's scale factor through
        // ScalingUtils.calculateScale; the result is then passed through the transform itself.
        double scaledReductionFactor = ScalingUtils.calculateScale(30.0, 0.65, 7.5, mapPixelsPerMeter, scaleTransformFactor);

        return transform.transform(scaledReductionFactor);
    }

}
