/*
 * Describes a rail point that could become an editable handle, reporting its position and building
 * a RailPointHandle only when createHandle is called. The model, point and transform are kept
 * unchanged so that the handle is built from them later. Candidates are equal when their rail
 * points are equal, whichever model they belong to.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class RailPointHandleCandidate extends PointHandleCandidate {

    private final RailModel railModel;
    private final RailPoint railPoint;
    private final ScaleTransform transform;

    /**
     * These are the same null checks that RailPointHandle performs, so createHandle cannot fail on
     * them later.
     */
    public RailPointHandleCandidate(RailModel railModel, RailPoint railPoint, ScaleTransform transform) {
        if (railModel == null) {
            throw new IllegalArgumentException("railModel: null");
        }
        if (railPoint == null) {
            throw new IllegalArgumentException("railPoint: null");
        }
        if (transform == null) {
            throw new IllegalArgumentException("transform: null");
        }
        this.railModel = railModel;
        this.railPoint = railPoint;
        this.transform = transform;
    }
    
    @Override
    public Position getPosition() {
        return railPoint.getPosition();
    }

    @Override
    public Handle createHandle() {
        // Each call builds a new handle, but handles from one candidate are equal to each other
        // because they share the same model and point.
        return new RailPointHandle(railModel, railPoint, transform);
    }

    @Override
    public int hashCode() {
        return railPoint.hashCode();
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if ( ! object.getClass().equals(getClass())) {
            return false;
        }

        RailPointHandleCandidate other = (RailPointHandleCandidate) object;
        // Unlike RailPointHandle, the model is not compared, so equality rests on the point alone.
        return other.railPoint.equals(railPoint);
    }
}
