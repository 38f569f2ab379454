/*
 * Reports every map in the repository whose scale is not defined, logging each one and adding one
 * UndefinedScaleWarning per such map to a fresh list. Unlike MapProblemDetector, it raises no
 * warning when the repository is empty and then simply returns an empty list.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.Problem;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CiscoMapProblemDetector implements ProblemSource {

    private final Logger LOG = Logger.getLogger(CiscoMapProblemDetector.class);
    private final MapRepository mapRepository;

    public CiscoMapProblemDetector(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
    }

    @Override
    public List<Problem> listProblems() {
        List<Problem> problems = new ArrayList<>();
        addWarningsAboutUndefinedMapScale(problems, Elements.of(mapRepository.findAll()));
        return problems;
    }

    private void addWarningsAboutUndefinedMapScale(List<Problem> problems, Iterable<Map> maps) {
        for (Map map : maps) {
            // One warning per map: two maps without a scale give two warnings, in the order the
            // repository yields them.
            if (!map.getScale().isDefined()) {
                LOG.info("Scale is not set for map " + map.getName());
                problems.add(new UndefinedScaleWarning(map));
            }
        }
    }

}
