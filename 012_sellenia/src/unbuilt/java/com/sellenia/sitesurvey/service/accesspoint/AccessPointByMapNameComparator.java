/*
 * Orders access points by the name of the map on which each point's owner is positioned, using
 * case-sensitive String.compareTo. An owner whose position is a NullPosition sorts after every
 * positioned owner, and two such owners compare equal.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Comparator;

public class AccessPointByMapNameComparator implements Comparator<AccessPoint> {

    @Override
    public int compare(AccessPoint ap1, AccessPoint ap2) {
        Position position1 = ap1.getOwner().getPosition();
        Position position2 = ap2.getOwner().getPosition();
        
        if (isNull(position1) && isNull(position2))
            return 0;
        
        // Only the first point is unplaced here, so it goes after the second; the reverse case
        // below returns -1.
        if (isNull(position1))
            return 1;
        
        if (isNull(position2))
            return -1;
        
        String map1Name = position1.getMap().getName();
        String map2Name = position2.getMap().getName();
        
        return map1Name.compareTo(map2Name);
    }

    private boolean isNull(Position position) {
        return position instanceof NullPosition;
    }

}
