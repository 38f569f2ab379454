/*
 * Supplies the handle system with editable point handles and the nearest line segment for one
 * survey's recorded route. createHandles walks the route points and makes a point handle for each
 * point whose position is known. nearestLineSegment scans the recording's edges for the one
 * nearest a position. Equality and hash code both rest on the survey alone.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolyLineHandleCandidate;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SurveyPolyLineHandleCandidate extends PolyLineHandleCandidate {

    private final Survey survey;
    private final CommandHistory commandExecutor;

    /**
     * Both arguments are required; null for either throws IllegalArgumentException.
     */
    public SurveyPolyLineHandleCandidate(Survey survey, CommandHistory commandExecutor) {
        if (survey == null) {
            throw new IllegalArgumentException("survey == null");
        }
        if (commandExecutor == null) {
            throw new IllegalArgumentException("commandExecutor == null");
        }
        this.commandExecutor = commandExecutor;
        this.survey = survey;
    }

    @Override
    public Iterator<Handle> createHandles() {

        List<Handle> handles = new ArrayList<>();
        Iterator<RoutePoint> routePointIterator = survey.getRecording().getRoute()
                .routePointIterator();

        // index counts every route point, including those with an unknown position, so each handle
        // keeps the point's place in the full route. For points unknown, B and C, the handles get
        // indices 1 and 2.
        int index = 0;
        while (routePointIterator.hasNext()) {
            RoutePoint routePoint = routePointIterator.next();
            if (!routePoint.getPosition().isUnknown()) {
                handles.add(new SurveyRoutePointHandle(
                        this.survey, Collections.singleton(index), this.commandExecutor));
            }

            index++;
        }
        return handles.iterator();
    }

    @Override
    public LineSegment nearestLineSegment(Position position) {
        RouteEdge nearestEdge = (RouteEdge) CollectionUtils.gather(
                survey.getRecording().routeEdgeIterator(),
                new NearestRouteEdgeGatherOperation(position));
        // When the gather finds no nearest edge, null passes through as the result.
        return (nearestEdge != null) ? nearestEdge.toLineSegment() : null;
    }

    @Override
    public boolean isOnMap(Map map) {
        return this.survey.isOnMap(map);
    }

    @Override
    public int hashCode() {
        return this.survey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so a subclass instance never equals this one, and equals
        // stays symmetric.
        if (! obj.getClass().equals(getClass())) {
            return false;
        }

        SurveyPolyLineHandleCandidate that = (SurveyPolyLineHandleCandidate) obj;
        return that.survey.equals(this.survey);
    }

    @Override
    public String toString() {
        return "<SurveyPolyLineHandleCandidate: " + this.survey + ">";
    }

}
