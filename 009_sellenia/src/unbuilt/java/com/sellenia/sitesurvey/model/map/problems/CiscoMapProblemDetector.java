/*
 * Lists one warning for each map whose scale is not defined and logs each one at info level. It
 * raises nothing for a project without maps, so an empty repository gives an empty list.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.support.Problem;
import com.sellenia.support.ProblemLister;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoMapProblemDetector implements ProblemLister {

    private final Logger LOG = LoggerFactory.getLogger(CiscoMapProblemDetector.class);
    private final MapRepository mapRepository;

    public CiscoMapProblemDetector(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
    }

    @Override
    public List<Problem> listProblems() {
        final List<Problem> list = new ArrayList<>();
        addWarningsAboutUndefinedMapScale(list, Elements.of(mapRepository.findAll()));
        return list;
    }

    /**
     * Warnings are added in the repository's iteration order. The list is left unchanged when
     * every map has a defined scale.
     */
    private void addWarningsAboutUndefinedMapScale(List<Problem> list, Iterable<Map> maps) {
        for (final Map map : maps) {
            if (!map.getScale().isDefined()) {
                LOG.info("Scale is not set for map " + map.getName());
                list.add(new UndefinedScaleWarning(map));
            }
        }
    }
}
