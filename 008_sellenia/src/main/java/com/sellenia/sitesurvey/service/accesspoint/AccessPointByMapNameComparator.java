/*
 * Orders radios by the name of the map their owner is placed on; radios whose owner has a
 * NullPosition sort after all placed ones, and two such radios compare equal.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Comparator;

public class AccessPointByMapNameComparator implements Comparator<Radio> {
    
    public int compare(Radio ap1, Radio ap2) {
        Position position1 = ap1.getOwner().getPosition();
        Position position2 = ap2.getOwner().getPosition();
        if (isNull(position1) && isNull(position2)) {
            return 0;
        }
        if (isNull(position1)) {
            return 1;
        }
        if (isNull(position2)) {
            return -1;
        }
        String map1Name = position1.getMap().getName();
        String map2Name = position2.getMap().getName();
        // Plain String.compareTo, so the order is case-sensitive: a map named "Zone" sorts before
        // "attic".
        return map1Name.compareTo(map2Name);
    }

    private boolean isNull(Position position) {
        return position instanceof NullPosition;
    }
}
