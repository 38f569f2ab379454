/*
 * Represents one composite access point as a point handle candidate. Its position comes from the
 * access point and createHandle produces an AccessPointHandle for it. Equality and hash code
 * follow the wrapped access point, so separately built candidates for the same access point count
 * as one. Static helpers spread the radios of an access point on a circle around its screen point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class AccessPointHandleCandidate extends PointHandleCandidate {

    /**
     * Radius of the circle on which offsetRadioPosition places radios, in the same units as the
     * point passed in.
     */
    public static final int RADIO_OFFSET_FROM_AP = 18;
    private final CompositeAccessPoint accessPoint;
    private final AccessPointService accessPointService;

    public AccessPointHandleCandidate(AccessPointService accessPointService, CompositeAccessPoint compositeAccessPoint) {
        if (accessPointService == null) {
            throw new IllegalArgumentException("accessPointService: null");
        }
        if (compositeAccessPoint == null) {
            throw new IllegalArgumentException("accessPoint: null");
        }
        this.accessPointService = accessPointService;
        this.accessPoint = compositeAccessPoint;
    }

    @Override
    protected Handle createHandle() {
        return new AccessPointHandle(accessPointService, accessPoint, this);
    }

    @Override
    public Position getPosition() {
        return accessPoint.getPosition();
    }

    /**
     * A lone radio stays on the access point's point. Otherwise the radio's place in its owner's
     * radio list picks its slot on the circle.
     */
    public static Point<Double> offsetRadioPosition(Point<Double> apPointOnScreen, Radio ap) {
        List<Radio> allRadios = ap.getOwner().getRadios();
        if (allRadios.size() > 1) {
            return offsetRadioPosition(apPointOnScreen, allRadios.indexOf(ap), allRadios.size());
        }
        return apPointOnScreen;
    }

    public static Point<Double> offsetRadioPosition(Point<Double> apPointOnScreen, int index, int total) {
        // Radios sit evenly at 2π/total apart, starting along +x. With total 4, index 1 gives an
        // angle of π/2 and an offset of about (0, 18); index 2 gives about (-18, 0).
        double angle = 2.0 * Math.PI * index / total;
        double xOffset = RADIO_OFFSET_FROM_AP * Math.cos(angle);
        double yOffset = RADIO_OFFSET_FROM_AP * Math.sin(angle);
        return apPointOnScreen.offset(xOffset, yOffset);

    }

    @Override
    public int hashCode() {
        return accessPoint.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires exactly the same class, so an instance of a subclass never equals an instance
        // of this class.
        if (!(obj.getClass().equals(getClass()))) {
            return false;
        }
        AccessPointHandleCandidate that = (AccessPointHandleCandidate)obj;
        return that.accessPoint.equals(this.accessPoint);
    }

}
