/*
 * Builds the display model for one map from a list of per-survey statistics. For each survey it
 * takes that map's totals, adds them to the map-wide duration and length, and appends a
 * SurveyStatistic row. A survey with empty statistics on the map is left out of both the totals
 * and the rows. A survey whose interval is missing still counts toward the totals but gets no row.
 * The totals are fixed at construction, while countProperty follows the size of the observable row
 * list through a listener.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.physics.Length;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurveysStatisticsItemModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SurveysStatisticsItemModel.class);

    private final StringProperty floorNameProperty;

    final ObservableList<SurveyStatistic> surveyListModel;
    final IntegerProperty countProperty;
    private final BooleanProperty expandedProperty;
    private final SimpleObjectProperty<Duration> floorTotalDurationProperty;
    private final SimpleObjectProperty<Length> floorTotalLengthProperty;

    public SurveysStatisticsItemModel(Map map, List<SurveyRouteStatistics> statsForMap) {
        this.countProperty = new SimpleIntegerProperty();
        this.expandedProperty = new SimpleBooleanProperty();
        this.floorNameProperty = new SimpleStringProperty(map.getName());
        this.surveyListModel = FXCollections.observableArrayList();

        // Both totals start at zero, so a map with no non-empty survey shows 0 ms and 0 metres.
        Duration total = Duration.milliseconds(0);
        Length totalLenght = Length.metres(0);
        for (SurveyRouteStatistics survey : statsForMap) {
            RouteSegmentStatistics segmentStatistics = survey.getStatsForMap(map);
            if (segmentStatistics.isEmpty()) {
                continue;
            }
            // Each survey contributes its whole duration on this map, e.g. two surveys with 2500
            // ms and 4000 ms give a total of 6500 ms.
            Duration surveyTime = Duration.milliseconds(segmentStatistics.getDurationMilliSeconds());
            total = total.plus(surveyTime);
            Length segmentLength = Length.ZERO;
            // segmentLength is assigned before the sum is taken. If plus throws
            // IllegalStateException, the message is logged, the map total keeps its previous
            // value, and the row still shows this survey's own length.
            try {
                segmentLength = segmentStatistics.getLenght();
                totalLenght = (Length) totalLenght.plus(segmentLength);
            } catch (IllegalStateException e) {
                LOGGER.error(e.getMessage());
            }
            
            TimeInterval interval = survey.getTimeIntervalForMap(map);
            // The check comes after the totals are updated, so this survey's time and length stay
            // in the map totals even though no row is added for it.
            if (interval == null) {
                LOGGER.error("Time interval of survey "+survey.getSurvey().getSurveyNote().getName()+" is not defined on map:"+map.getName());
                continue;
            }
            surveyListModel.add(new SurveyStatistic(survey.getSurvey().getSurveyNote().getName(), interval, surveyTime, segmentLength));
        }
        this.floorTotalDurationProperty = new SimpleObjectProperty<>(total);
        this.floorTotalLengthProperty = new SimpleObjectProperty<>(totalLenght);

        // Keeps countProperty equal to the row count after any later change to the list. The
        // explicit set below covers the rows added before the listener existed.
        surveyListModel.addListener(new ListChangeListener<SurveyStatistic>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends SurveyStatistic> change) {
                countProperty.set(surveyListModel.size());
            }
        });
        countProperty.set(surveyListModel.size());
    }

    public ObservableList<SurveyStatistic> getSurveyListModel() {
        return surveyListModel;
    }
    
    public IntegerProperty getCountProperty() {
        return countProperty;
    }

    public BooleanProperty getExpandedProperty() {
        return expandedProperty;
    }

    public StringProperty getFloorNameProperty() {
        return floorNameProperty;
    }

    public SimpleObjectProperty<Duration> getFloorTotalDurationProperty() {
        return floorTotalDurationProperty;
    }

    public SimpleObjectProperty<Length> getFloorTotalLengthProperty() {
        return floorTotalLengthProperty;
    }
}
