/*
 * Gathers statistics for every stored survey and groups them by map before showing the statistics
 * view. start() reads the length unit, collects one SurveyRouteStatistics per survey, and files it
 * under each map its route touches in a TreeMap ordered by lower-cased map name. Each entry then
 * becomes a SurveysStatisticsItemModel, and the view is shown on the Swing event thread. Both
 * getters return null until start() has run.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

public class SurveysStatisticsPresenter {
    
    final SurveysStatisticsView surveysStatisticsView;

    private List<SurveysStatisticsItemModel> surveysStatisticsItemModelList;

    private LengthUnit lengthUnit;
    private SiteSurveyDomain siteSurveyDomain;
    private LengthUnitSetting lengthUnitSelection;

    public SurveysStatisticsPresenter(WindowContext context, SiteSurveyDomain siteSurveyDomain, 
            LengthUnitSetting lengthUnitSelection) {
        // The view receives this presenter before siteSurveyDomain and lengthUnitSelection are
        // assigned.
        this.surveysStatisticsView = new SurveysStatisticsView(context, this);
        this.siteSurveyDomain = siteSurveyDomain;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    public void start() {
        // The unit is read once per start(), so a later change to the setting only takes effect on
        // the next start().
        this.lengthUnit = lengthUnitSelection.getLengthUnit();
        
        // list all statistics for all surveys per map in hierarchical order (Map->Surveys)
        this.surveysStatisticsItemModelList = new ArrayList<SurveysStatisticsItemModel>();
        List<Survey> surveys = siteSurveyDomain.getSurveyRepository().listAll();
        // Keys compare by lower-cased name, so two maps named "Floor 1" and "floor 1" count as one
        // key, and their surveys share the list of the map inserted first.
        java.util.Map<com.sellenia.survey.model.map.Map, List<SurveyRouteStatistics>> surveyRouteStatisticsPerMapMap =
                new TreeMap<com.sellenia.survey.model.map.Map, List<SurveyRouteStatistics>>(
                        new Comparator<com.sellenia.survey.model.map.Map>() {
                            @Override
                            public int compare(com.sellenia.survey.model.map.Map first,
                                    com.sellenia.survey.model.map.Map second) {
                                return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
                            }
                        });
        
        for (Survey survey : surveys) {
            SurveyRouteStatistics surveyRouteStatistics =
                    SurveyRouteStatisticsCollector.collectStatistics(survey);
            java.util.Set<com.sellenia.survey.model.map.Map> surveyRouteMaps = surveyRouteStatistics.getSurveyRouteMaps();
            // A survey whose route spans several maps is added to the list of each of them, so it
            // appears once under each floor.
            for (com.sellenia.survey.model.map.Map map : surveyRouteMaps) {
                if (surveyRouteStatisticsPerMapMap.containsKey(map)) {
                    surveyRouteStatisticsPerMapMap.get(map).add(surveyRouteStatistics);
                } else {
                    // Arrays.asList is fixed-size; wrapping it in an ArrayList lets later surveys
                    // be appended to this map's list.
                    surveyRouteStatisticsPerMapMap.put(map, new ArrayList<SurveyRouteStatistics>(
                            Arrays.asList(surveyRouteStatistics)));
                }
            }
        }
        
        // Entries come out in comparator order, so the item models, and the floors shown, are
        // sorted alphabetically ignoring case.
        for (java.util.Map.Entry<com.sellenia.survey.model.map.Map, List<SurveyRouteStatistics>> entry : surveyRouteStatisticsPerMapMap.entrySet()) {
            surveysStatisticsItemModelList.add(
                    new SurveysStatisticsItemModel(entry.getKey(), entry.getValue()));
        }

        // start the view on the Swing event thread
        SwingUtilities.invokeLater(new Runnable() {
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
        return this.lengthUnit;
    }


}
