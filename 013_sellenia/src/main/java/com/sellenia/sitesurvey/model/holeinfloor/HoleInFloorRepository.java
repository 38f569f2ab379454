/*
 * Stores holes in floor with undo and finds those of a map by its ID, for bulk removal and copying
 * between maps.
 */
package com.sellenia.sitesurvey.model.holeinfloor;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HoleInFloorRepository extends UndoableBaseEntityRepository<HoleInFloor> {

    public Stream<HoleInFloor> getAreasForMap(ID mapId) {
        return stream().filter(hole -> hole.getMap().getId().equals(mapId));
    }

    public void removeHolesInFloorOn(Map map) {
        // Collected first so nothing is removed while the repository is still being streamed.
        removeAll(getAreasForMap(map.getId()).collect(Collectors.toList()));
    }

    /** Adds a copy (new ID) of every hole of one map to another. */
    public void copyHolesInFloorBetweenMaps(Map from, Map to) {
        // Copies get new IDs and are added in one addAll call.
        List<HoleInFloor> copies = getAreasForMap(from.getId()).map(hole -> hole.copyOnMap(to)).collect(Collectors.toList());
        addAll(copies);
    }
}
