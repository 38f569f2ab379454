/*
 * Turns custom-note repository events into cable data for CableLayer. Only Cable notes yield data,
 * one CableData each, and the base listener files them per floor plan through
 * getOrCreateFloorPlanData. It also keeps a cable-id to map-id index, which is given to every
 * CableData it creates.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class CableRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<CustomNote, CableData> {

    private final Map<ID, ID> mapIdByCableId = new HashMap<>();

    final CableLayer layer;

    public CableRepositoryListener(CableLayer layer, EntityRepository<CustomNote> customNoteRepository) {
        super(layer.getMapModel());
        this.layer = layer;
        init(customNoteRepository);
    }

    @Override
    protected void dataAdded(CableData data) {
        // Cables whose map id is the NullID instance are not indexed.
        if (!NullID.INSTANCE.equals(data.getMapId())) {
            mapIdByCableId.put(data.getId(), data.getMapId());
        }
        super.dataAdded(data);
    }

    @Override
    protected void dataRemoved(CableData data) {
        // The index entry is dropped only after the base class has handled the removal, so it is
        // still present while that handling runs.
        super.dataRemoved(data);
        mapIdByCableId.remove(data.getId());
    }

    @Override
    protected Collection<CableData> createDatas(CustomNote interferer) {
        if (interferer instanceof Cable) {
            Cable cable = (Cable) interferer;
            return Collections.singleton(new CableData(cable, mapIdByCableId));
        }
        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<CableData> added, Set<CableData> removed) {
        layer.revalidateObjects(added, removed);
    }

    @Override
    public Map<ID, CableData> getOrCreateFloorPlanData(ID floorPlanId) {
        // Creates the per-floor map on first use, so later lookups through CableLayer find it.
        return layer.cableDatasByMapId.computeIfAbsent(floorPlanId, __ -> new HashMap<>());
    }

    @Override
    public void repoInitialized() {
        layer.layerDataInitialized();
    }
}
