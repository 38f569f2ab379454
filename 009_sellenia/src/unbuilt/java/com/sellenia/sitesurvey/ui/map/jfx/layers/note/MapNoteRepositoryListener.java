/*
 * Connects the note container repository to MapNoteLayer by turning containers into map note data
 * and storing it in the layer's per-floor-plan map. Containers that are not map notes, and map
 * notes with an unknown position, give no data and so no node. Change sets and the end of
 * initialization are passed on to the layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapNoteRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<NoteContainer, MapNoteData> {

    final MapNoteLayer mapNoteLayer;

    public MapNoteRepositoryListener(MapNoteLayer mapNoteLayer, EntityRepository notesRepository) {
        super(mapNoteLayer.getMapModel());
        this.mapNoteLayer = mapNoteLayer;

        // Starts loading from the repository as soon as the layer reference is set, since the
        // callbacks below write into that layer.
        init(notesRepository);
    }

    @Override
    protected Collection<MapNoteData> createDatas(NoteContainer entity) {
        // Each qualifying container gives exactly one data object, wrapped in an immutable
        // singleton set.
        if (entity instanceof MapNoteContainer mapNote) {
            if (!mapNote.getPosition().isUnknown()) {
                return Collections.singleton(new MapNoteData((mapNote)));
            }
        }

        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<MapNoteData> removedObjects, Set<MapNoteData> addedObjects) {
        mapNoteLayer.revalidateObjects(removedObjects, addedObjects);
    }

    @Override
    public Map<ID, MapNoteData> getOrCreateFloorPlanData(ID floorPlanId) {
        // Creates the inner map on first use, so a floor plan's entry exists only after a note has
        // been stored for it.
        return mapNoteLayer.floorPlanDataByMapId.computeIfAbsent(floorPlanId, id -> new HashMap<>());
    }

    @Override
    public void repoInitialized() {
        mapNoteLayer.layerDataInitialized();
    }
}
