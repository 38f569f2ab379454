/*
 * Turns cable note containers from the repository into CableData and hands changes to CableLayer,
 * storing the data in the layer's per-map table. It also keeps the cable-to-map table that every
 * CableData it creates shares, so each cable's reported map follows what was recorded when its
 * data was added. Containers that are not cables produce no data.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class CableRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<NoteContainer, CableData> {
    
    private final Map<ID, ID> mapIdByCableId = new HashMap<>();
    
    final CableLayer cableLayer;

    public CableRepositoryListener(CableLayer cableLayer, EntityRepository repo) {
        super(cableLayer.getMapModel());
        this.cableLayer = cableLayer;
        init(repo);
    }
    
    @Override
    protected void dataAdded(CableData data) {
        // A NullID map is not recorded, so getMapId keeps falling back to the map of the cable's
        // first point.
        if(!NullID.INSTANCE.equals(data.getMapId())) {
            mapIdByCableId.put(data.getId(), data.getMapId());
        }
        super.dataAdded(data);
    }
    
    @Override
    protected void dataRemoved(CableData data) {
        // The entry is removed only after the base class handles the removal, so any getMapId call
        // made during that handling still sees the recorded map.
        super.dataRemoved(data);
        mapIdByCableId.remove(data.getId());
    }

    @Override
    protected Collection<CableData> createDatas(NoteContainer modelObject) {
        if (modelObject instanceof Cable cable) {
            return Collections.singleton(new CableData(cable, mapIdByCableId));
        }
        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<CableData> added, Set<CableData> removed) {
        cableLayer.revalidateObjects(added, removed);

    }

    @Override
    public Map<ID, CableData> getOrCreateFloorPlanData(ID mapId) {
        // Creates the per-cable table for a map on first use, which is why the layer's lookup can
        // return null only for maps never seen here.
        return cableLayer.cableDatasByMapId.computeIfAbsent(mapId, (k) -> new HashMap<>());
    }

    @Override
    public void repoInitialized() {
        cableLayer.layerDataInitialized();
    }

}
