/*
 * Checks the project's maps before a WCS export. An empty map list gives a NoWcsMapsWarning. Each
 * map that the building repository reports as outside every building gives a map-related warning,
 * whose text fills a localized String.format pattern with the map name and the MapsXmlFactory
 * dummy building name. Every problem is logged at info level.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.project.export.wcs.MapsXmlFactory;
import com.sellenia.support.Problem;
import com.sellenia.support.ProblemLister;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WcsExportProblemDetector implements ProblemLister {

    private final Logger LOG = LoggerFactory.getLogger(WcsExportProblemDetector.class);

    private final MapRepository mapRepository;
    private final BuildingRepository buildingRepository;

    public WcsExportProblemDetector(MapRepository mapRepository,
                                    BuildingRepository buildingRepository) {
        this.mapRepository = mapRepository;
        this.buildingRepository = buildingRepository;
    }

    @Override
    public List<Problem> listProblems() {
        final List<Problem> problems = new ArrayList<>();
        final List<Map> maps = mapRepository.listAll();
        if (maps.isEmpty()) {
            LOG.info("There are no maps being exported");
            problems.add(new NoWcsMapsWarning());
        }
        // The list fetched above is passed on, so both checks work from one snapshot of the
        // repository. The loop still runs when that list is empty.
        for (final Map map : buildingRepository.mapsNotInAnyBuilding(maps)) {
            final String errorMessage =
                    String.format(Messages.getString("ProjectSystemUI.WcsExportMapWithoutBuilding"), map.getName(), MapsXmlFactory.DUMMY_BUILDING_NAME);
            LOG.info(errorMessage);
            problems.add(new MapRelatedWarning(errorMessage, map));
        }
        return problems;
    }
}
