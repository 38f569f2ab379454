/*
 * Makes the edit handles for a zone. For each zone it asks a polygon handle candidate, which gets
 * the zone and the repository, to create the handles, and returns their iterator.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.zone.handle.ZonePolygonHandleCandidate;

import java.util.Iterator;

public class ZoneHandleFactory implements HandleFactory<Zone> {

    private final ZoneRepository zoneRepository;

    public ZoneHandleFactory(ZoneRepository zoneRepository) {
        this.zoneRepository = zoneRepository;
    }

    @Override
    public Iterator<Handle> create(Zone element) {
        ZonePolygonHandleCandidate candidate = new ZonePolygonHandleCandidate(element, zoneRepository);
        return candidate.createHandles();
    }
}
