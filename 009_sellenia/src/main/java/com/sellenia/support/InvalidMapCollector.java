/*
 * Visits a coordinate-system validation result and records which survey maps it implicates. Each
 * visit method forwards to a collect method for that result kind. The collect method turns the
 * result's model-side long ids into domain UUIDs through the id mapper, then loads the maps from
 * the repository. After a visit, getInvalidMaps returns the set for that result.
 */
package com.sellenia.support;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.util.CoordinateSystemValidator.DefaultValidationResult;
import com.sellenia.modelservice.util.CoordinateSystemValidator.Disconnected;
import com.sellenia.modelservice.util.CoordinateSystemValidator.ErrorsInScale;
import com.sellenia.modelservice.util.CoordinateSystemValidator.LowAccuracy;
import com.sellenia.modelservice.util.CoordinateSystemValidator.Unorthogonal;
import com.sellenia.modelservice.util.CoordinateSystemValidator.ValidationResultVisitor;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class InvalidMapCollector implements ValidationResultVisitor<Void> {

    private final MapRepository mapRepository;
    /**
     * Starts as an immutable empty set, so getInvalidMaps returns empty before any visit. Collect
     * methods replace the field rather than add to it, so only the latest result counts. The one
     * exception is a default result that is not an error, which leaves the set unchanged.
     */
    private Set<Map> invalidMaps = Collections.emptySet();
    private final DomainToModelIdMapper idMapper;

    public InvalidMapCollector(MapRepository mapRepository, DomainToModelIdMapper idMapper) {
        this.mapRepository = mapRepository;
        this.idMapper = idMapper;
    }

    /**
     * Both ends of every disconnected pair are flagged. For example, entries {1→2, 3→2} flatten to
     * [1, 2, 3, 2], and the set keeps the maps for 1, 2 and 3 once each.
     */
    public Void collectDisconnectedMaps(Disconnected data) {
        invalidMaps = new HashSet<>();
        for (Long id : flattenEntries(data.mapId2DisconnectedMapIdMap.entrySet())) {
            invalidMaps.add(mapById(id));
        }
        return null;
    }

    /**
     * Duplicates are kept in the list; the caller's HashSet removes them.
     */
    private List<Long> flattenEntries(Set<Entry<Long, Long>> entrySet) {
        List<Long> maps = new ArrayList<>();
        for (Entry<Long, Long> entry : entrySet) {
            maps.add(entry.getKey());
            maps.add(entry.getValue());
        }
        return maps;
    }

    /**
     * Every map that has a recorded angle is flagged, whatever the angle's size.
     */
    public Void collectUnorthogonalMaps(Unorthogonal data) {
        invalidMaps = toMaps(data.mapId2AngleDegreesMap.keySet());
        return null;
    }

    /**
     * Only the single map with the largest distance difference is flagged.
     */
    public Void collectScaleErrorMaps(ErrorsInScale data) {
        invalidMaps = new HashSet<>();
        invalidMaps.add(mapById(data.maxDistanceDiffMapId));
        return null;
    }

    private Set<Map> toMaps(Iterable<Long> mapIds) {
        Set<Map> maps = new HashSet<>();
        for (Long id : mapIds) {
            maps.add(mapById(id));
        }
        return maps;
    }

    private Map mapById(Long id) {
        // The validator works with long model ids, while the repository is keyed by domain UUIDs
        // wrapped in ID, so every lookup needs this translation first.
        UUID id2 = idMapper.getDomainId(id);
        return mapRepository.get(new ID(id2));
    }

    public Void collectLowAccuracyMaps(LowAccuracy data) {
        invalidMaps = toMaps(data.getMapIds());
        return null;
    }

    /**
     * An error in a default result flags every map in the repository.
     */
    public Void collectDefaultErrorMaps(DefaultValidationResult result) {
        if (result.isError()) {
            invalidMaps = new HashSet<>(mapRepository.listAll());
        }
        return null;
    }

    /**
     * Returns the field itself rather than a copy. Before any visit it is immutable; after a visit
     * it is a mutable HashSet.
     */
    public Set<Map> getInvalidMaps() {
        return invalidMaps;
    }

    @Override
    public Void visit(DefaultValidationResult data) {
        return collectDefaultErrorMaps(data);
    }

    @Override
    public Void visit(LowAccuracy data) {
        return collectLowAccuracyMaps(data);
    }

    @Override
    public Void visit(Disconnected data) {
        return collectDisconnectedMaps(data);
    }

    @Override
    public Void visit(Unorthogonal data) {
        return collectUnorthogonalMaps(data);
    }

    @Override
    public Void visit(ErrorsInScale data) {
        return collectScaleErrorMaps(data);
    }

}
