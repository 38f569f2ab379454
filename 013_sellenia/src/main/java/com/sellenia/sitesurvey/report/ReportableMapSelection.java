/*
 * Keeps the report's map selection in step with the project's maps: every existing map starts
 * selected, and through a repository listener maps added later are selected and removed ones
 * deselected.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.Collections;
import java.util.List;

public class ReportableMapSelection extends BaseReportableSelection<Map> {

    private final SiteSurveyDomain domain;

    public ReportableMapSelection(SiteSurveyDomain domain) {
        // Must be assigned before the loop, because listAll reads domain.
        this.domain = domain;
        // Make all maps selected by default
        for (Map map : listAll()) {
            selected(map);
        }
        domain.getMapRepository().addListener(new MapRepository.Listener() {
            @Override
            public void mapAdded(Map map) {
                selected(map);
            }

            @Override
            public void mapRemoved(Map map) {
                deSelected(map);
            }
        });
    }

    @Override
    public List<Map> listAll() {
        // The list returned by the repository is sorted in place with MapByNameComparator before
        // it is returned.
        List<Map> maps = domain.getMapRepository().listAll();
        Collections.sort(maps, new MapByNameComparator());
        return maps;
    }

    @Override
    public String getNameFor(Map map) {
        return map.getName();
    }

}
