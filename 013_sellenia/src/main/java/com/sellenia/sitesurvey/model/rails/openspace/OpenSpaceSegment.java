package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

/**
 * A border segment of an open space.
 */
public class OpenSpaceSegment {

    private final OpenSpace openSpace;
    private final AreaSegment areaSegment;

    public OpenSpaceSegment(OpenSpace openSpace, AreaSegment areaSegment) {
        this.openSpace = openSpace;
        this.areaSegment = areaSegment;
    }

    public OpenSpace getOpenSpace() {
        return openSpace;
    }

    public boolean belongsTo(OpenSpace space) {
        return openSpace.equals(space);
    }

    public boolean hasMap(Map map) {
        return openSpace.hasMap(map);
    }

    public LineSegment asLineSegment() {
        return areaSegment.toLineSegment();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OpenSpaceSegment)) {
            return false;
        }
        OpenSpaceSegment that = (OpenSpaceSegment) obj;
        return that.openSpace.equals(openSpace) && that.areaSegment.equals(areaSegment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(openSpace, areaSegment);
    }
}
