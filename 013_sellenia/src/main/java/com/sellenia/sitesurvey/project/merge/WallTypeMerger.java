/*
 * Duplicates wall types for the EntityMerger base, giving each copy its own identity.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;

public class WallTypeMerger extends EntityMerger<WallType> {


    public WallTypeMerger(WallTypeRepository repository) {
        super(repository);
    }

    @Override
    protected WallType copy(WallType from) {
        // new ID() gives the copy an identifier of its own rather than the source's. Name, color,
        // attenuation, width and edge heights carry over.
        return new WallType(new ID(), from.getDisplayName(), from.getColor(),
                from.getAttenuationFactor(), from.getWidth(), from.getLowerEdgeHeightFromFloor(),
                from.getUpperEdgeHeightFromFloor());
    }
}
