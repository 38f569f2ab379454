/*
 * Tracks which maps of the survey domain are chosen for a report, starting with every map
 * selected. The constructor selects the maps present at that moment and then registers a
 * repository listener that selects each map added later and deselects each one removed, keeping
 * the choice in step with the repository.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

public class ReportableMapSelection extends BaseReportableSelection<Map> {

    private final SiteSurveyDomain domain;

    public ReportableMapSelection(SiteSurveyDomain domain) {
        // Must be assigned before the loop below, since listAll reads the map repository through
        // it.
        this.domain = domain;
        for (Map m : listAll()) {// select all by default
            selected(m);
        }

        domain
                .getMapRepository()
                .addListener(
                        new BaseRepositoryListener<Map>() {
                            @Override
                            public void elementAdded(Map map) {
                                selected(map);
                            }

                            @Override
                            public void elementRemoved(Map map) {
                                deSelected(map);
                            }});
    }

    @Override
    public List<com.sellenia.survey.model.map.Map> listAll() {
        // Queried afresh on each call and sorted with MapByNameComparator, so callers see the
        // repository's current maps in that comparator's order.
        List<com.sellenia.survey.model.map.Map> maps = domain.getMapRepository().listAll();
        maps.sort(new MapByNameComparator());
        return maps;
    }

    @Override
    public String getNameFor(Map map) {
        return map.getName();
    }

    @Override
    public void selectAll() {
        // Iterates a fresh listAll, so only maps the repository holds right now get selected.
        for (Map m : listAll()) {
            selected(m);
        }
    }
}
