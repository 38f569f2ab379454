/*
 * Immutable value describing a survey for the map layers: its ID, its route data and three role
 * flags. The map ID and route points are read through the held RouteData. Equality and hash code
 * use only the ID, so instances with the same ID count as one element in sets and maps whatever
 * their route or flags.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;

import javafx.geometry.Point2D;

public class SurveyData implements LayerObjectData {

    private final ID id;
    private final RouteData routeData;
    private final boolean isPrimary;
    private final boolean isSecondary;
    private final boolean isCandidate;
    
    public SurveyData(Survey survey) {
        // Primary follows whether the survey contains calibration tracks, and secondary whether it
        // contains testing tracks. Candidate is always false on this path.
        this(survey.getId(), new RouteData(survey), survey.containsCalibrationTracks(), survey.containsTestingTracks(), false);
    }

    public SurveyData(ID id, RouteData routeData, boolean isPrimary, boolean isSecondary, boolean isCandidate) {
        this.id = id;
        this.isPrimary = isPrimary;
        this.isCandidate = isCandidate;
        this.isSecondary = isSecondary;
        this.routeData = routeData;
    }

    @Override
    public ID getId() {
        return id;
    }
    
    @Override
    public ID getMapId() {
        return routeData.getMapId();
    }
    
    public List<Point2D> getRoute() {
        return routeData.getRoute();
    }
    
    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isSecondary() {
        return isSecondary;
    }
    
    public boolean isCandidate() {
        return isCandidate;
    }
    
    @Override
    public int hashCode() {
        // Only the ID contributes, giving 31 + id.hashCode(), or 31 when the ID is null, which
        // stays consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SurveyData other = (SurveyData) obj;
        // Two null IDs are equal, and the route and flags are never compared.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
