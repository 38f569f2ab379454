/*
 * Lets EntityMerger add attenuation area types that are missing from the target repository,
 * building each copy with a fresh ID.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.survey.model.entity.ID;

public class AttenuationAreaTypeMerger extends EntityMerger<AttenuationAreaType> {

    public AttenuationAreaTypeMerger(AttenuationAreaTypeRepository repository) {
        super(repository);
    }

    @Override
    protected AttenuationAreaType copy(AttenuationAreaType attenuationAreaType) {
        // new ID() keeps the copy from taking the source type's ID, and EntityMerger maps the old
        // ID to this new one. The propagation properties come from getCopyOfPropagationProperties.
        // The name is kept without any duplicate check.
        return new AttenuationAreaType(new ID(),
                attenuationAreaType.getName(),
                attenuationAreaType.getColor(),
                attenuationAreaType.getCopyOfPropagationProperties(),
                attenuationAreaType.getLowerEdgeHeightFromFloor(),
                attenuationAreaType.getUpperEdgeHeightFromFloor());
    }
}
