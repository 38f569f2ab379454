/*
 * An immutable pair linking a parsed floor to the map created from it, with value equality over
 * both fields so pairs can be compared and hashed.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.survey.model.map.Map;

public class FloorToEssMapMapping {

    public final WcsFloor floor;
    public final Map map;

    public FloorToEssMapMapping(WcsFloor floor, Map map) {
        this.floor = floor;
        this.map = map;
    }

    @Override
    public int hashCode() {
        // XOR of the two field hashes; equal pairs give equal hashes, which matches equals.
        return floor.hashCode() ^ map.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        FloorToEssMapMapping mapping = (FloorToEssMapMapping) obj;
        return mapping.floor.equals(this.floor) && mapping.map.equals(this.map);
    }
}
