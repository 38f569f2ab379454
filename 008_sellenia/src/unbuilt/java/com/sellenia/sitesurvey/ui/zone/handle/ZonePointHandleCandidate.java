/*
 * Point-level candidate wrapping one zone point. It reports the point's position, creates a
 * `ZonePointHandle` on request and is equal to another candidate with the same zone point.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.sitesurvey.model.zone.ZonePoint;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class ZonePointHandleCandidate extends PointHandleCandidate {

    private final ZonePoint zonePoint;

    private final ZoneRepository repository;

    /**
     * No null checks here; the `ZonePointHandle` constructor rejects a null repository or point
     * only when `createHandle` runs.
     */
    public ZonePointHandleCandidate(ZoneRepository repository, ZonePoint zonePoint) {
        this.repository = repository;
        this.zonePoint = zonePoint;
    }

    @Override
    public Position getPosition() {
        return zonePoint.getPosition();
    }

    @Override
    public Handle createHandle() {
        // Returns a new handle on each call; handles made from the same point are equal to each
        // other.
        return new ZonePointHandle(repository, zonePoint);
    }

    // Constant hash code; candidates are told apart by equals() only.
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        ZonePointHandleCandidate that = (ZonePointHandleCandidate) obj;
        return that.zonePoint.equals(zonePoint);
    }
}
