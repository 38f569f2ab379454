/*
 * Gives the EntityMerger base a way to duplicate an attenuation area type. The repository is
 * handed to the superclass, and copy builds a new instance from the source's fields.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;

public class AttenuationAreaTypeMerger extends EntityMerger<AttenuationAreaType> {

    public AttenuationAreaTypeMerger(AttenuationAreaTypeRepository repository) {
        super(repository);
    }

    @Override
    protected AttenuationAreaType copy(AttenuationAreaType from) {
        // The name, color, attenuation factor and both edge heights are copied, and no identifier
        // is passed to the constructor.
        return new AttenuationAreaType(from.getName(), from.getColor(),
                from.getAttenuationFactor(), from.getLowerEdgeHeightFromFloor(),
                from.getUpperEdgeHeightFromFloor());
    }

}
