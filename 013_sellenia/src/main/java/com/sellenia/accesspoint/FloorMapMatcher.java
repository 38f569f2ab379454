/*
 * Matches floors whose map equals the given map. The comparison uses equals, not identity.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.map.Map;

class FloorMapMatcher implements Specification<Floor> {
    final Map map;
    final FloorService owner;

    FloorMapMatcher(FloorService owner, Map map) {
        this.owner = owner;
        this.map = map;
    }

    public boolean isOnMap(Floor floor) {
        // A floor whose map is null throws here instead of not matching.
        return ((Object) floor.getMap()).equals(this.map);
    }

    @Override
    public boolean matches(Floor item) {
        return this.isOnMap(item);
    }
}
