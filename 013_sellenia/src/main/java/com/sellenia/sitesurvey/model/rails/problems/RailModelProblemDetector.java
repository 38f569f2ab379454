/*
 * Gathers rail-model problems for maps. listProblems walks every map in the repository and, for
 * each map, appends the no-rails check, then rails overlapping open spaces, overlapping open
 * spaces and unconnected open spaces, in that order. listOpenSpaceProblems runs just the three
 * open-space checks for a single map and returns them typed as OpenSpaceWarning.
 */
package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.accesspoint.Problem;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.LinkedList;
import java.util.List;

public class RailModelProblemDetector implements ProblemSource {

    private final MapRepository mapRepository;
    private final RailModel railModel;

    public RailModelProblemDetector(MapRepository mapRepository,
                                    RailModel railModel) {
        this.mapRepository = mapRepository;
        this.railModel = railModel;
    }

    @Override
    public List<Problem> listProblems() {
        List<Problem> problems = new LinkedList<>();
        // Problems stay grouped by map in repository order, and within a map in the order of the
        // four checks below.
        for (Map map : Elements.of(mapRepository.findAll())) {
            problems.addAll(NoRailsOnMapWarning.getNoTopologyProblemsOnMap(map, railModel));
            problems.addAll(RailOverlapsOpenSpace.getRailsOverlappingOpenSpacesProblemsOnMap(map, railModel));
            problems.addAll(OpenSpacesOverlap.getOverlappingOpenSpaceProblemsOnMap(map, railModel));
            problems.addAll(OpenSpaceNotConnectedToAnyRails.getUnconnectedOpenSpaceProblemsOnMap(map, railModel));
        }
        return problems;
    }

    /**
     * Leaves out the no-rails check, whose warning is not an OpenSpaceWarning.
     */
    public List<OpenSpaceWarning> listOpenSpaceProblems(Map map) {
        List<OpenSpaceWarning> problems = new LinkedList<>();
        problems.addAll(RailOverlapsOpenSpace.getRailsOverlappingOpenSpacesProblemsOnMap(map, railModel));
        problems.addAll(OpenSpacesOverlap.getOverlappingOpenSpaceProblemsOnMap(map, railModel));
        problems.addAll(OpenSpaceNotConnectedToAnyRails.getUnconnectedOpenSpaceProblemsOnMap(map, railModel));
        return problems;
    }

}
