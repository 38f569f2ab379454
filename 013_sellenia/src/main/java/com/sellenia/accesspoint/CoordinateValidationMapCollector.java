/*
 * Visits a coordinate system validation result and replaces affectedMaps with the maps that result
 * points at, so only the latest visit counts. Each visit method hands off to a collect method,
 * which turns model-side long map ids into domain UUIDs through idMapper and then into Map objects
 * from mapRepository. Each visit assigns a fresh set instead of clearing the old one, so a set
 * already returned by getAffectedMaps does not change afterwards.
 */
package com.sellenia.accesspoint;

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

/**
 * Collects maps that are affected by coordinate system validation errors 
 * into a set of maps. 
 */
public class CoordinateValidationMapCollector implements ValidationResultVisitor<Void> {
    
    private final MapRepository mapRepository;
    
    /** Maps affected by the last visited validation result. */
    private Set<Map> affectedMaps = Collections.emptySet();

    private final DomainToModelIdMapper idMapper;
    
    public CoordinateValidationMapCollector(MapRepository mapRepository, 
                                            DomainToModelIdMapper idMapper) {
        this.mapRepository = mapRepository;
        this.idMapper = idMapper;
    }

    /**
     * Both ends of each disconnected pair count as affected. For example, {1→2, 3→2} flattens to
     * ids 1, 2, 3, 2, and the set keeps three maps.
     */
    public Void collectDisconnected(Disconnected disconnected) {
        this.affectedMaps = new HashSet<>();
        Set<Entry<Long, Long>> mapIdMaps = disconnected.mapId2DisconnectedMapIdMap.entrySet();
        for (Long mapId : flattenEntries(mapIdMaps)) {
            this.affectedMaps.add(toMap(mapId));
        }
        return null;
    }

    private List<Long> flattenEntries(Set<Entry<Long, Long>> mapIdMaps) {
        List<Long> mapIds = new ArrayList<>();
        for (Entry<Long, Long> entry : mapIdMaps) {
            mapIds.add(entry.getKey());
            mapIds.add(entry.getValue());
        }
        return mapIds;
    }

    public Void collectUnorthogonal(Unorthogonal unorthogonal) {
        this.affectedMaps = toMaps(unorthogonal.mapId2AngleDegreesMap.keySet());
        return null;
    }

    /**
     * Only the one map named by maxDistanceDiffMapId is reported.
     */
    public Void collectScaleErrors(ErrorsInScale scaleErrors) {
        this.affectedMaps = new HashSet<>();
        this.affectedMaps.add(toMap(scaleErrors.maxDistanceDiffMapId));
        return null;
    }
    
    private Set<Map> toMaps(Iterable<Long> mapIds) {
        Set<Map> maps = new HashSet<>();
        for (Long mapId : mapIds) {
            maps.add(toMap(mapId));
        }
        return maps;
    }
    
    /**
     * Lookup takes two steps: the model id maps to a domain UUID, and that UUID is wrapped in an
     * ID for the repository.
     */
    private Map toMap(Long mapId) {
        UUID mapUuid = idMapper.getDomainId(mapId);
        return mapRepository.get(new ID(mapUuid));
    }

    public Void collectLowAccuracy(LowAccuracy result) {
        this.affectedMaps = toMaps(result.getMapIds());
        return null;
    }

    /**
     * A non-error result leaves the set empty, while an error marks every map in the repository as
     * affected.
     */
    public Void collectDefaultErrors(DefaultValidationResult result) {
        this.affectedMaps = Collections.emptySet();
        if (result.isError()) { 
            this.affectedMaps = new HashSet<>(mapRepository.listAll());
        }
        return null;
    }
    
    /**
     * Starts as an immutable empty set; callers get the set itself, not a copy.
     */
    public Set<Map> getAffectedMaps() {
        return affectedMaps;
    }

    @Override
    public Void visit(DefaultValidationResult result) {
        return collectDefaultErrors(result);
    }

    @Override
    public Void visit(LowAccuracy result) {
        return collectLowAccuracy(result);
    }

    @Override
    public Void visit(Disconnected result) {
        return collectDisconnected(result);
    }

    @Override
    public Void visit(Unorthogonal result) {
        return collectUnorthogonal(result);
    }

    @Override
    public Void visit(ErrorsInScale result) {
        return collectScaleErrors(result);
    }
}
