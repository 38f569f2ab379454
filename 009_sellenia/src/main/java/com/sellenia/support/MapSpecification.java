/*
 * A specification that accepts a map only when it equals the map given at construction; matches()
 * delegates to matchesMap().
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

class MapSpecification implements Specification<Map> {

    final Map map;

    MapSpecification(MapModelServices services, Map map) {
        this.map = map;
    }

    public boolean matchesMap(Map other) {
        return this.map.equals(other);
    }

    @Override
    public boolean matches(Map aMap) {
        return matchesMap(aMap);
    }

}
