package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Objects;

import javafx.geometry.Point2D;

/**
 * Map layer data for all throughput measurements of one survey: the survey's route and one entry per throughput.
 * Filed under the map of the route, as SurveyData is. Equal by survey id.
 */
public class AllSurveyThroughputsData implements LayerObjectData {

    private final ID id;
    private final RouteData routeData;
    private final List<SurveyThroughputData> throughputs;

    public AllSurveyThroughputsData(Survey survey) {
        this.id = survey.getId();
        this.routeData = new RouteData(survey);
        this.throughputs = SurveyThroughputData.createFromSurvey(survey);
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return routeData.getMapId();
    }

    public List<Point2D> getPath() {
        return routeData.getRoute();
    }

    public List<SurveyThroughputData> getThroughputs() {
        return throughputs;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((AllSurveyThroughputsData) obj).id);
    }
}
