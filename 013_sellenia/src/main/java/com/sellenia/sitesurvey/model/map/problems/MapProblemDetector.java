/*
 * Checks the map repository for project-level map problems: a NoMapsWarning when it holds no maps,
 * followed by one UndefinedScaleWarning for each map whose scale is not defined. listProblems
 * builds a new list on each call, so results are not kept between checks.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.Problem;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class MapProblemDetector implements ProblemSource {

    private final Logger LOG = Logger.getLogger(MapProblemDetector.class);
    private final MapRepository mapRepository;

    public MapProblemDetector(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
    }

    @Override
    public List<Problem> listProblems() {
        List<Problem> problems = new LinkedList<>();
        // With zero maps the scale loop below finds nothing, so the result is exactly one
        // NoMapsWarning.
        if(mapRepository.size() == 0) {
            LOG.info("There are no maps in current project");
            problems.add(new NoMapsWarning());
        }
        addWarningsAboutUndefinedMapScale(problems, Elements.of(mapRepository.findAll()));
        return problems;
    }

    private void addWarningsAboutUndefinedMapScale(List<Problem> problems, Iterable<Map> maps) {
        for (Map map : maps) {
            // Maps with a defined scale add nothing to the list.
            if (!map.getScale().isDefined()) {
                LOG.info("Scale is not set for map " + map.getName());
                problems.add(new UndefinedScaleWarning(map));
            }
        }
    }

}
