/*
 * Stores WallType entities on an undo-aware base repository and keeps similar types from piling
 * up. addWithSimilarityCheck returns an existing similar type instead of adding a new one.
 * filterOutDuplicates first maps each type ID to the IDs of the wall segments that use it. It then
 * groups types by isSimilar, keeps one type per group, points that group's segments at the kept
 * type, and removes the rest. A placeholder type named "[UNKNOWN]" is found by display name, or
 * created and added on demand.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WallTypeRepository extends UndoableBaseEntityRepository<WallType> {
    
    private static final String UNKNOWN_TYPE_NAME = "[UNKNOWN]";

    /**
     * Scans every stored type and returns the first one similar to the argument. Callers must use
     * the returned instance, because the argument is added only when nothing matches.
     */
    public WallType addWithSimilarityCheck(WallType wallType) {
        for (WallType type : listAll()) {
            if (type.isSimilar(wallType)) {
                return type;
            }
        }
        super.add(wallType);
        return wallType;
    }

    /**
     * Goes through all types and removes duplicate (in the sense of {@link WallType#isSimilar(WallType)}) wall types,
     * making the wall segments in the wallSegmentRepository reference a single remaining WallType in place of each removed one.
     * @param wallSegmentRepository
     */
    public void filterOutDuplicates(WallSegmentRepository wallSegmentRepository) {
        // Maps each wall type ID to the set of segment IDs that use it. Types that no segment uses
        // get no entry.
        Map<ID, Set<ID>> typeIDsInUse = new HashMap<>();
        for (WallSegment wall : wallSegmentRepository.listAll()) {
            ID typeId = wall.getWallType().getId();
            Set<ID> wallsUsingThisId = typeIDsInUse.get(typeId);
            if (wallsUsingThisId == null) {
                wallsUsingThisId = new HashSet<>();
                typeIDsInUse.put(typeId, wallsUsingThisId);
            }
            wallsUsingThisId.add(wall.getId());
        }
        // Groups built from different members of the same cluster contain the same IDs, so the
        // outer set stores that group once.
        Set<Set<ID>> similarSets = new HashSet<>();
        for (WallType type : listAll()) {
            similarSets.add(findAllSimilarTo(type.getId()));
        }
        
        for (Set<ID> setOfSimilarTypes : similarSets) {
            if (setOfSimilarTypes.size() > 1) {
                // The kept type is whichever ID the HashSet iterator returns first, so which
                // duplicate survives does not depend on insertion order.
                ID remainingTypeId = setOfSimilarTypes.iterator().next();
                for (ID typeId : setOfSimilarTypes) {
                    // One type of each similar set is kept and replaces the other types of the set in wall segments
                    if (typeId.equals(remainingTypeId))
                        continue;
                    replaceAllReferencesToTypeIdWith(wallSegmentRepository, typeId, remainingTypeId, typeIDsInUse);
                    // Each type is removed only after its segments are pointed at the kept type,
                    // so no segment is left referencing it.
                    remove(get(typeId));
                }
            }
        }

    }

    public WallType findOrCreateUnknownWallType() {
        // Finds the placeholder by its display name. If none exists, it creates one and adds it to
        // this repository.
        return this.stream().filter(wt -> UNKNOWN_TYPE_NAME.equals(wt.getName().getDisplayName())).findFirst().orElseGet(() -> {
            WallType unknownWallType = createNewUnknownWallType();
            add(unknownWallType);
            return unknownWallType;
        });
    }

    private void replaceAllReferencesToTypeIdWith(WallSegmentRepository wallRepository, ID typeIdToBeRemoved, ID remainingTypeId, Map<ID, Set<ID>> typeIDsInUse) {
        WallType remainingType = get(remainingTypeId);
        Set<ID> wallsUsingThisTypeID = typeIDsInUse.get(typeIdToBeRemoved);
        // A type that no segment uses has no entry in the map, so nothing is reassigned for it.
        if (wallsUsingThisTypeID != null && !wallsUsingThisTypeID.isEmpty()) {
            for (ID wallId : wallsUsingThisTypeID) {
                WallSegment wall = wallRepository.get(wallId);
                wall.setWallType(remainingType);
            }
        }
    }

    /**
     * Builds a fresh map of type usage from the current segments, so it can be called on its own
     * outside filterOutDuplicates.
     */
    public void replaceAllReferencesToTypeIdWith(WallSegmentRepository wallSegmentRepository, ID typeIdToBeRemoved, ID remainingTypeId) {
        Map<ID, Set<ID>> typeIDsInUse = new HashMap<>();
        for (WallSegment wall : wallSegmentRepository.listAll()) {
            ID typeId = wall.getWallType().getId();
            Set<ID> wallsUsingThisId = typeIDsInUse.get(typeId);
            if (wallsUsingThisId == null) {
                wallsUsingThisId = new HashSet<>();
                typeIDsInUse.put(typeId, wallsUsingThisId);
            }
            wallsUsingThisId.add(wall.getId());
        }
        replaceAllReferencesToTypeIdWith(wallSegmentRepository, typeIdToBeRemoved, remainingTypeId, typeIDsInUse);
    }

    private Set<ID> findAllSimilarTo(ID typeId) {
        Set<ID> similar = new HashSet<>();
        // Add the reference Id for comparison first
        similar.add(typeId);
        WallType sourceType = get(typeId);
        for (WallType type : listAll()) {
            // The seed type is skipped, and every other type is tested with isSimilar against the
            // seed.
            if (!type.getId().equals(typeId) && type.isSimilar(sourceType))
                similar.add(type.getId());
        }
        return similar;
    }

    public static WallType createNewUnknownWallType() {
        // The placeholder is 3 dB over 0.1 m, which gives a derived factor of 30 dB/m, with the
        // default edges of 0 and NaN. This method does not add it to any repository.
        return new WallType(new ID(), UNKNOWN_TYPE_NAME, Color.BLACK, 3d, Length.metres(0.1));
    }

}
