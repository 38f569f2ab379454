/*
 * Turns one recorded throughput measurement into a polyline on a map for drawing. createFromSurvey
 * walks every throughput session of a survey's recording and wraps each throughput in one
 * instance. The constructor samples the recorded route between the throughput's start and end
 * times, adding one vertex per route edge boundary crossed, and takes the map id from the first
 * known position. Equality uses only the survey id and the start time.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.ui.througput.SurveyThroughput;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Point2D;

public class SurveyThroughputData {
    private final ID surveyId;
    private final ID mapId;
    private final TimePoint startTime;
    
    private final Throughput throughput;
    
    /**
     * The result follows the session iterator's order, then each session's throughput order; a
     * survey with no sessions gives an empty list.
     */
    public static List<SurveyThroughputData> createFromSurvey(Survey survey) {
        ArrayList<SurveyThroughputData> result = new ArrayList<>();
        survey.getRecording().throughputSessionIterator().forEachRemaining(
                tp -> tp.getThroughputsIterator().forEachRemaining(
                        th -> result.add(new SurveyThroughputData(
                                new SurveyThroughput(survey, tp, th)))));
        return result;
    }
    
    /**
     * Vertices in time order; getPath returns this same list.
     */
    private final List<Point2D> path = new LinkedList<>();

    private final boolean isSuccess;
    
    public SurveyThroughputData(SurveyThroughput throughput) {
        this.surveyId = throughput.getSurvey().getId();
        this.startTime = throughput.getThroughput().getStartTime();
        this.throughput = throughput.getThroughput();

        TimePoint endTime = throughput.getThroughput().getEndTime();
        // Stays NullID when no sampled position is known.
        ID mapId = NullID.INSTANCE;

        Route route = throughput.getSurvey().getRecording().getRoute();
        TimePoint point = this.startTime;
        boolean isFirst = true;
        // Sampling stops at the throughput end or the end of the route's time span, whichever
        // comes first; if the start is not before both, the path stays empty.
        while (point.isBefore(endTime) && point.isBefore(route.getTimeInterval().end())) {
            RouteEdge re = route.findRouteEdgeByTime(point);
            Position pos = re.positionAtSnapToEdge(point);
            
            // Only the first known position sets the map, so a throughput that crosses maps keeps
            // the first one.
            if (!pos.isUnknown() && NullID.INSTANCE.equals(mapId)) {
                mapId = pos.getMap().getId();
            }
            
            // The start vertex is the snapped position at the throughput start, which can lie
            // inside the first edge.
            if (isFirst) {
                this.path.add(new Point2D(pos.getPoint().getX(), pos.getPoint().getY()));
                isFirst = false;
            }
            
            // If the edge ends first, its end vertex is added and sampling jumps 1 ms past it so
            // the next lookup finds the following edge; otherwise the throughput-end position is
            // added and the loop stops. Edges ending at 10 s and 20 s with a throughput from 5 s
            // to 15 s give vertices at 5, 10 and 15 s.
            if (re.endTime().isBefore(endTime)) {
                pos = re.positionAtSnapToEdge(re.endTime());
                this.path.add(new Point2D(pos.getPoint().getX(), pos.getPoint().getY()));
                point = re.endTime().plus(Duration.milliseconds(1));
            } else {
                pos = re.positionAtSnapToEdge(endTime);
                this.path.add(new Point2D(pos.getPoint().getX(), pos.getPoint().getY()));
                break;
            }
        }
        
        this.mapId = mapId;
        this.isSuccess = throughput.getThroughput().isSuccess();
    }

    public ID getSurveyId() {
        return surveyId;
    }

    public ID getMapId() {
        return mapId;
    }

    public List<Point2D> getPath() {
        return path;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
    
    public Throughput getThroughput() {
        return throughput;
    }
    
    /**
     * The hash is built from the survey id and start time, matching equals; the map id, path and
     * result are ignored.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((surveyId == null) ? 0 : surveyId.hashCode());
        result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SurveyThroughputData other = (SurveyThroughputData) obj;
        if (surveyId == null) {
            if (other.surveyId != null)
                return false;
        } else if (!surveyId.equals(other.surveyId))
            return false;
        if (startTime == null) {
            if (other.startTime != null)
                return false;
        } else if (!startTime.equals(other.startTime))
            return false;
        return true;
    }
}
