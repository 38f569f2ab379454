/*
 * Matches radios whose owning access point sits on a map whose name contains the given text,
 * ignoring case.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

public class MapNameSpecification implements com.sellenia.commons.specification.Specification<Radio> {
    private final String mapName;

    public MapNameSpecification(String mapName) {
        this.mapName = mapName;
    }

    public boolean isOnMapNamed(Radio radio) {
        Position position = radio.getOwner().getPosition();
        // A radio whose owner has a NullPosition is on no map, so it never matches.
        if (position instanceof NullPosition) {
            return false;
        } else {
            // Both sides are upper-cased before the test, so a mapName of "floor" matches a map
            // named "Ground Floor 2".
            return position.getMap().getName().toUpperCase().contains(mapName.toUpperCase());
        }
    }
    
    @Override
    public boolean matches(Radio item) {
        return isOnMapNamed(item);
    }
}
