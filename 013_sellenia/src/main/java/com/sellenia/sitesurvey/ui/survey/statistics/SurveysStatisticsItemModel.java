/*
 * Builds the view model for one floor map from the route statistics of several surveys. The
 * constructor walks each survey's statistics for that map and sums durations and lengths into
 * floor totals. For each survey that has both statistics and a time interval on the map, it adds
 * one row with the survey name, interval, duration and length. The item count property then
 * follows the size of that row list.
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

import org.apache.log4j.Logger;

public class SurveysStatisticsItemModel {
    private static final Logger LOGGER = Logger.getLogger(SurveysStatisticsItemModel.class);

    private final StringProperty floorNameProperty;
    private final SimpleObjectProperty<Duration> floorTotalDurationProperty;
    private final SimpleObjectProperty<Length> floorTotalLengthProperty;
    /**
     * Contains only surveys with non-empty statistics and a defined time interval for this map.
     */
    final ObservableList<SurveyStatistic> surveyListModel;
    final IntegerProperty countProperty = new SimpleIntegerProperty();
    /**
     * Starts false; nothing in this class changes it, it only stores the expanded state set from
     * outside.
     */
    private final BooleanProperty expandedProperty = new SimpleBooleanProperty();
    public SurveysStatisticsItemModel(Map map, List<SurveyRouteStatistics> statisticsForSurveys) {
        this.floorNameProperty = new SimpleStringProperty(map.getName());
        surveyListModel = FXCollections.observableArrayList();
        Duration durationTotal = Duration.milliseconds(0);
        Length lenghtTotal = Length.metres(0);
        for (SurveyRouteStatistics surveyRouteStatistics : statisticsForSurveys) {
            RouteSegmentStatistics routeStatForMap = surveyRouteStatistics.getStatsForMap(map);
            // Surveys that never touched this map get the empty statistics object and add nothing
            // to the totals or rows.
            if (routeStatForMap.isEmpty()) {
                continue;
            }
            Duration duration = Duration.milliseconds(routeStatForMap.getDurationMilliSeconds());
            // Example: surveys lasting 60000 ms and 90000 ms on this floor give a floor total of
            // 150000 ms.
            durationTotal = durationTotal.plus(duration);

            Length lenght = Length.ZERO;
            // If getting the length fails, the error is logged and the survey is still listed with
            // a zero length and left out of the length total.
            try {
                lenght = routeStatForMap.getLenght();
                lenghtTotal = lenghtTotal.plus(lenght);
            } catch (IllegalStateException exc) {
                LOGGER.error(exc.getMessage());
            }

            TimeInterval interval =
                    surveyRouteStatistics.getTimeIntervalForMap(map);
            // The survey's duration and length have already been added to the totals when this
            // check skips its row, so totals can include surveys not shown as rows.
            if (interval == null) {
                LOGGER.error("Time interval of survey " + surveyRouteStatistics.getSurvey().getSurveyNote().getName() + " is not defined on map:" + map.getName());
                continue;
            }
            surveyListModel.add(new SurveyStatistic(surveyRouteStatistics.getSurvey().getSurveyNote().getName(),
                    interval,
                    duration, lenght));
        }

        floorTotalDurationProperty = new SimpleObjectProperty<>(durationTotal);
        floorTotalLengthProperty = new SimpleObjectProperty<>(lenghtTotal);
        // On later list changes the count is set to 0, 1 or 2, with 2 standing for two or more
        // rows.
        surveyListModel.addListener(new ListChangeListener<SurveyStatistic>() {
            @Override
            public void onChanged(Change<? extends SurveyStatistic> ob) {
                if (surveyListModel.size() == 0) {
                    countProperty.set(0);
                } else if (surveyListModel.size() == 1) {
                    countProperty.set(1);
                } else {
                    countProperty.set(2);
                }
            }
        });
        // The listener fires only on later changes, so the count is set here from the rows built
        // above.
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
