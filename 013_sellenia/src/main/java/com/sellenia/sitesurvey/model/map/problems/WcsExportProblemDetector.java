/*
 * Lists problems that stand in the way of exporting maps: a NoWcsMapsWarning when the map
 * repository is empty, and a MapRelatedWarning for each map that belongs to no building. The
 * warning text fills a localized pattern with the map's name and
 * MapsXmlFactory.DUMMY_BUILDING_NAME, and each text is also logged.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.Problem;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.project.export.wcs.MapsXmlFactory;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class WcsExportProblemDetector implements ProblemSource {

    private final Logger LOG = Logger.getLogger(WcsExportProblemDetector.class);
    private final MapRepository mapRepository;
    private final BuildingRepository buildingRepository;

    public WcsExportProblemDetector(MapRepository mapRepository,
            BuildingRepository buildingRepository) {
        this.mapRepository = mapRepository;
        this.buildingRepository = buildingRepository;
    }

    @Override
    public List<Problem> listProblems() {
        List<Problem> problems = new ArrayList<>();
        List<Map> maps = mapRepository.listAll();
        if (maps.isEmpty()) {
            LOG.info("There are no maps being exported");
            problems.add(new NoWcsMapsWarning());
        }
        // The raw-typed result of mapsNotInAnyBuilding, taken from the maps just listed, is cast
        // to a collection of maps; each such map gets its own warning naming it.
        for (Map map : (Collection<Map>) (Collection) buildingRepository.mapsNotInAnyBuilding(maps)) {
            String text = String.format(
                    Messages.getString("ProjectSystemUI.WcsExportMapWithoutBuilding"),
                    map.getName(), MapsXmlFactory.DUMMY_BUILDING_NAME);
            LOG.info(text);
            problems.add(new MapRelatedWarning(text, map));
        }
        return problems;
    }

}
