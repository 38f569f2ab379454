/*
 * Stands for a possible handle on one open space corner. It reports that corner's position, and on
 * request creates an OpenSpacePointHandle for the same rail model and point.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpacePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class OpenSpacePointHandleCandidate extends PointHandleCandidate {

    private final RailModel railModel;
    private final OpenSpacePoint openSpacePoint;

    public OpenSpacePointHandleCandidate(
            RailModel railModel, OpenSpacePoint openSpacePoint) {
        this.railModel = railModel;
        this.openSpacePoint = openSpacePoint;
    }

    @Override
    public Handle createHandle() {
        return new OpenSpacePointHandle(railModel, openSpacePoint);
    }

    @Override
    public Position getPosition() {
        return openSpacePoint.getPosition();
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, because any two equal candidates both
        // return 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        // Equality depends only on the point; the rail model is not compared.
        return ((OpenSpacePointHandleCandidate) obj).openSpacePoint.equals(openSpacePoint);
    }

}
