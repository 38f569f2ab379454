/*
 * Exposes one survey's recorded route as a polyline for the handle framework. It creates a point
 * handle for each route point whose position is known, and it finds the route edge nearest a
 * position. Equality and hashing go by the survey, so two candidates for the same survey are
 * treated as one. The command history is passed on to each handle.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolyLineHandleCandidate;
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
     * Both arguments are required and checked eagerly, so later methods can dereference them
     * without null checks.
     */
    public SurveyPolyLineHandleCandidate(Survey survey, CommandHistory commandExecutor) {
        super();
        if (survey == null) {
            throw new IllegalArgumentException("survey == null");
        }
        if (commandExecutor == null) {
            throw new IllegalArgumentException("commandExecutor == null");
        }
        this.commandExecutor = commandExecutor;
        this.survey = survey;
    }

    /**
     * Handles are built fresh on each call from the recording's current route, so they reflect the
     * route as it is at call time.
     */
    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<>();
        Iterator<RoutePoint> pointIter = survey.getRecording().getRoute().routePointIterator();
        // Counts every route point, including skipped ones, so a handle's index is its position in
        // the full route. For example, the points known, unknown, known give handles with indices
        // 0 and 2.
        int index = 0;
        while (pointIter.hasNext()) {
            RoutePoint point = pointIter.next();
            if (!point.getPosition().isUnknown()) {
                handles.add(new SurveyRoutePointHandle(survey, Collections.singleton(Integer.valueOf(index)),
                        commandExecutor));
            }
            index++;
        }
        return handles.iterator();
    }

    @Override
    public LineSegment nearestLineSegment(Position position) {
        // Gathers over all recording edges with an operation that keeps the edge nearest the given
        // position.
        RouteEdge nearestEdge = CollectionUtils.gather(survey.getRecording().routeEdgeIterator(),
                new NearestRouteEdgeGatherOperation(position));
        // A null result, for example from a recording with no edges, is passed through as null
        // rather than turned into a segment.
        if (nearestEdge == null) {
            return null;
        }
        return nearestEdge.toLineSegment();
    }

    @Override
    public boolean isOnMap(Map map) {
        return survey.isOnMap(map);
    }

    @Override
    public int hashCode() {
        return survey.hashCode();
    }

    /**
     * Requires the exact same class, so a subclass instance never equals this one. This matches
     * hashCode, which also depends only on the survey.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        return ((SurveyPolyLineHandleCandidate) obj).survey.equals(survey);
    }

    @Override
    public String toString() {
        return "<SurveyPolyLineHandleCandidate: " + survey + ">";
    }

}
