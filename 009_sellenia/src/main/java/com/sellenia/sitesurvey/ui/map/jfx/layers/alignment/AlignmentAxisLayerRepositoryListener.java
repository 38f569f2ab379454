/*
 * Adapts the generic multi-object repository listener to alignment axes. Each axis becomes a
 * single AlignmentAxisData stored in the layer's aligmnentAxisByMapId map. Any change, or the end
 * of the initial load, triggers a full redraw of the layer instead of acting on the added and
 * removed sets.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class AlignmentAxisLayerRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<AlignmentAxis, AlignmentAxisData>
{
    final AlignmentAxisLayer alignmentLayer;

    public AlignmentAxisLayerRepositoryListener(AlignmentAxisLayer alignmentLayer, AlignmentAxisRepository repository)
    {
        super(alignmentLayer.getMapModel());
        
        this.alignmentLayer = alignmentLayer;
        
        // init is called only after alignmentLayer is assigned, because the overrides below read
        // that field.
        super.init((EntityRepository) repository);
    }

    @Override
    protected Collection<AlignmentAxisData> createDatas(AlignmentAxis element)
    {
        return Collections.singleton(new AlignmentAxisData(element));
    }

    @Override
    public void revalidateObjects(Set<AlignmentAxisData> added, Set<AlignmentAxisData> removed)
    {
        // The added and removed sets are ignored; the layer rebuilds all nodes from its own map.
        alignmentLayer.revalidateAlignmentPoints();
    }

    @Override
    public void repoInitialized()
    {
        alignmentLayer.revalidateAlignmentPoints();
    }

    @Override
    public Map<ID, AlignmentAxisData> getOrCreateFloorPlanData(ID mapId)
    {
        // Creates the inner map on first use for a map ID; for axes that ID is NullID.
        return alignmentLayer.aligmnentAxisByMapId.computeIfAbsent(mapId, key -> new HashMap<>());
    }

}
