/*
 * Exposes a survey's recorded route as an editable poly line. It gives one handle per route point
 * with a known position, returns the route edge nearest a position as a line segment, and takes
 * map membership from the survey. Equality and hashing depend only on the survey, so two
 * candidates for the same survey are equal.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolyLineHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyPolyLineHandleCandidate extends PolyLineHandleCandidate {

    private final Survey survey;
    private final CommandExecutor commandExecutor;

    public SurveyPolyLineHandleCandidate(Survey survey, CommandExecutor commandExecutor) {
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
        List<Handle> handles = new ArrayList<Handle>();
        Iterator<RoutePoint> routePoints = survey.getRecording().getRoute().routePointIterator();
        // The index counts every route point, including those with an unknown position, so each
        // handle's index matches the point's place in the route. For example, points known,
        // unknown, known give handles at indices 0 and 2.
        int index = 0;
        while (routePoints.hasNext()) {
            RoutePoint nextRoutePoint = routePoints.next();
            if (!nextRoutePoint.getPosition().isUnknown()) {
                handles.add(new SurveyRoutePointHandle(survey, index, commandExecutor));
            }
            index++;
        }
        return handles.iterator();
    }

    @Override
    public LineSegment nearestLineSegment(Position position) {
        Iterator<RouteEdge> edges = survey.getRecording().routeEdgeIterator();
        // Folds the recording's route edges with a nearest-edge gather operation for the given
        // position.
        RouteEdge edge = (RouteEdge) CollectionUtils.gather(edges, new NearestRouteEdgeGatherOperation(position));
        // A null gather result is returned as null instead of a line segment.
        if (edge == null) {
            return null;
        }
        return edge.toLineSegment();
    }

    @Override
    public boolean isOnMap(Map map) {
        return survey.isOnMap(map);
    }

    @Override
    public int hashCode() {
        return survey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an instance of this
        // class.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        SurveyPolyLineHandleCandidate that = (SurveyPolyLineHandleCandidate) obj;
        return that.survey.equals(this.survey);
    }

    @Override
    public String toString() {
        return "<SurveyPolyLineHandleCandidate: " + survey + ">";
    }

}
