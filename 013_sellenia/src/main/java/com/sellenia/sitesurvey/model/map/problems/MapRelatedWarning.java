package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.AbstractProblem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

/**
 * A problem that concerns one map; selecting it in the problem list makes the map the active one.
 * Two warnings are equal when they are of the same class, with the same text and the same map.
 */
public class MapRelatedWarning extends AbstractProblem {

    private final Map map;

    public MapRelatedWarning(String description, Map map) {
        super(description);
        this.map = Objects.requireNonNull(map, "map");
    }

    public Map getMap() {
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && map.equals(((MapRelatedWarning) obj).map);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + map.hashCode();
    }
}
