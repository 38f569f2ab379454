/*
 * Reports map problems: a NoMapsWarning when the repository holds no maps, plus one
 * UndefinedScaleWarning for each map whose scale is not defined.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.problems.Problem;
import com.sellenia.sitesurvey.problems.ProblemDetector;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.LinkedList;
import java.util.List;

public class MapProblemDetector implements ProblemDetector {

    private final MapRepository mapRepository;

    public MapProblemDetector(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
    }

    @Override
    public List<Problem> listProblems() {

        List<Problem> problems = new LinkedList<>();

        // With an empty repository, only this warning can be added, since the scale loop below
        // finds no maps.
        if (mapRepository.size() == 0) {
            problems.add(new NoMapsWarning());
        }

        addWarningsAboutUndefinedMapScale(problems, Elements.of(mapRepository.findAll()));

        return problems;
    }

    /**
     * Appends to the caller's list instead of returning a new one. It needs no instance, so it
     * works with any iterable of maps.
     */
    public static void addWarningsAboutUndefinedMapScale(List<Problem> problems,
                                                          Iterable<Map> maps) {
        for(Map map:maps) {
            if (!map.getScale().isDefined()) {
                problems.add(new UndefinedScaleWarning(map));
            }
        }
    }
}
