/*
 * Lets EntityMerger add wall types that are missing from the target repository, giving each copy a
 * new ID and copying all other values.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;

public class WallTypeMerger extends EntityMerger<WallType> {

    public WallTypeMerger(WallTypeRepository wallTypeRepository) {
        super(wallTypeRepository);
    }

    @Override
    protected WallType copy(WallType wallType) {
        // The display name is kept as-is, with no rename on a clash. The propagation properties
        // come from getCopyOfPropagationProperties.
        return new WallType(new ID(),
                wallType.getDisplayName(),
                wallType.getColor(),
                wallType.getCopyOfPropagationProperties(),
                wallType.getWidth(),
                wallType.getLowerEdgeHeightFromFloor(),
                wallType.getUpperEdgeHeightFromFloor());
    }
}
