/*
 * Collects map warnings for the project. It adds a no-maps warning when the repository is empty,
 * then one undefined-scale warning for each map whose scale is not defined. Each problem is also
 * logged at info level.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.support.Problem;
import com.sellenia.support.ProblemLister;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapProblemDetector implements ProblemLister {

    private final Logger LOG = LoggerFactory.getLogger(MapProblemDetector.class);
    private final MapRepository mapRepository;

    public MapProblemDetector(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
    }

    @Override
    public List<Problem> listProblems() {
        final List<Problem> list = new LinkedList<>();
        // With zero maps the result normally holds just the NoMapsWarning. Otherwise it holds only
        // scale warnings, possibly none.
        if (mapRepository.size() == 0) {
            LOG.info("There are no maps in current project");
            list.add(new NoMapsWarning());
        }
        addWarningsAboutUndefinedMapScale(list, Elements.of(mapRepository.findAll()));
        return list;
    }

    private void addWarningsAboutUndefinedMapScale(List<Problem> list, Iterable<Map> maps) {
        for (final Map map : maps) {
            if (!map.getScale().isDefined()) {
                LOG.info("Scale is not set for map " + map.getName());
                list.add(new UndefinedScaleWarning(map));
            }
        }
    }
}
