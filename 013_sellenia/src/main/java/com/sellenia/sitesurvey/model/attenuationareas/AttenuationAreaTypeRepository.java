package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AttenuationAreaTypeRepository extends UndoableBaseEntityRepository<AttenuationAreaType> {

    /**
     * Returns the first existing similar type instead of adding a new one, so callers must use the returned
     * instance.
     */
    public AttenuationAreaType addWithSimilarityCheck(AttenuationAreaType attenuationAreaType) {
        for (AttenuationAreaType type : listAll()) {
            if (type.isSimilar(attenuationAreaType)) {
                return type;
            }
        }
        super.add(attenuationAreaType);
        return attenuationAreaType;
    }

    /**
     * Removes duplicate (similar) types, making the areas of the area repository reference the one remaining type
     * of each group of similar types.
     */
    public void filterOutDuplicates(AttenuationAreaRepository areaRepository) {
        Set<Set<ID>> similarSets = new HashSet<>();
        for (AttenuationAreaType type : listAll()) {
            similarSets.add(findAllSimilarTo(type.getId()));
        }
        for (Set<ID> setOfSimilarTypes : similarSets) {
            if (setOfSimilarTypes.size() > 1) {
                ID remainingTypeId = setOfSimilarTypes.iterator().next();
                for (ID typeId : setOfSimilarTypes) {
                    if (typeId.equals(remainingTypeId)) {
                        continue;
                    }
                    // Areas are redirected before their type is removed.
                    replaceAllReferencesToTypeIdWith(areaRepository, typeId, remainingTypeId);
                    remove(get(typeId));
                }
            }
        }
    }

    /** Gives every area of the one type the other type. */
    public void replaceAllReferencesToTypeIdWith(AttenuationAreaRepository areaRepository, ID typeIdToBeRemoved, ID remainingTypeId) {
        AttenuationAreaType remainingType = get(remainingTypeId);
        Map<ID, AttenuationArea> areasUsingType = new HashMap<>();
        Iterator<AttenuationArea> areas = areaRepository.findAll(area -> area.getType().getId().equals(typeIdToBeRemoved));
        while (areas.hasNext()) {
            AttenuationArea area = areas.next();
            areasUsingType.put(area.getId(), area);
        }
        for (AttenuationArea area : areasUsingType.values()) {
            area.setType(remainingType);
        }
    }

    private Set<ID> findAllSimilarTo(ID typeId) {
        Set<ID> similar = new HashSet<>();
        similar.add(typeId);
        AttenuationAreaType sourceType = get(typeId);
        for (AttenuationAreaType type : listAll()) {
            if (!type.getId().equals(typeId) && type.isSimilar(sourceType)) {
                similar.add(type.getId());
            }
        }
        return similar;
    }
}
