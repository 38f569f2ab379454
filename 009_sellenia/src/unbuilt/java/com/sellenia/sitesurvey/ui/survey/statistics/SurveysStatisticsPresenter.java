/*
 * Gathers statistics for every stored survey, groups them by the map each survey route touched,
 * and turns each group into a SurveysStatisticsItemModel for the statistics view. start fills the
 * model list and the length unit and then schedules the view to show. The view reads them back
 * through the getters, which return null until start has run.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class SurveysStatisticsPresenter {

    final SurveysStatisticsView surveysStatisticsView;
    private final EntityRepository<Survey> surveyRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private List<SurveysStatisticsItemModel> surveysStatisticsItemModelList;
    private LengthUnit lengthUnit;
    
    public SurveysStatisticsPresenter(WindowContext windowContext, EntityRepository<Survey> surveyRepository, LengthUnitSetting lengthUnitSelection) {
        surveysStatisticsView = new SurveysStatisticsView(windowContext, this);
        this.surveyRepository = surveyRepository;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    public void start() {

        lengthUnit = lengthUnitSelection.getLengthUnit();
        surveysStatisticsItemModelList = new ArrayList<>();
        List<Survey> listAll = surveyRepository.listAll();
        // Keys are ordered by lowercase map name, and the TreeMap also uses this comparison for
        // lookups, so maps whose names differ only in case, such as "Floor" and "floor", share one
        // entry.
        java.util.Map<Map, List<SurveyRouteStatistics>> routeStatisticsMap = new TreeMap<Map, List<SurveyRouteStatistics>>(new Comparator<Map>() {
            @Override
            public int compare(Map map1, Map map2) {
                return map1.getName().toLowerCase().compareTo(map2.getName().toLowerCase());
            }
        });

        // collect all data
        for (Survey survey : listAll) {
            SurveyRouteStatistics routeStatistics = SurveyRouteStatisticsCollector.collectStatistics(survey);
            
            // A survey whose route spans several maps adds the same statistics object to the list
            // of each of those maps.
            for (Map map : routeStatistics.getSurveyRouteMaps()) {
                if (routeStatisticsMap.containsKey(map)) {
                    routeStatisticsMap.get(map).add(routeStatistics);    
                } else {
                    ArrayList<SurveyRouteStatistics> surveyRouteStatisticsList = new ArrayList<>(Arrays.asList(routeStatistics));
                    routeStatisticsMap.put(map, surveyRouteStatisticsList);
                }
            }
        }

        // generate view model
        for (java.util.Map.Entry<Map, List<SurveyRouteStatistics>> entry : routeStatisticsMap.entrySet()) {
            surveysStatisticsItemModelList.add(new SurveysStatisticsItemModel(entry.getKey(), entry.getValue()));
        }

        // Showing the view is deferred through invokeLater, after the model list is complete.
        SwingUtilitiesSellenia.invokeLater(new Runnable() {
            @Override
            public void run() {
                surveysStatisticsView.show();
            }
        });
    }

    public List<SurveysStatisticsItemModel> getSurveysStatisticsItemModelList() {
        return surveysStatisticsItemModelList;
    }
    
    public LengthUnit getLengthUnit() {
        return lengthUnit;
    }

}
