/*
 * Matches maps equal to the one given at construction; MapCoverageModel uses it to limit
 * environment data to a single map.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

class SameMapSpecification implements Specification<Map> {

  final Map map;
  final MapCoverageModel owner;

  SameMapSpecification(final MapCoverageModel owner, final Map map) {
    this.owner = owner;
    this.map = map;
  }

  public boolean matchesMap(Map map) {
    // Equality, not identity, decides a match.
    return this.map.equals(map);
  }

  @Override
  public boolean matches(Map object) {
    return matchesMap(object);
  }

}
