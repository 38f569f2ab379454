/*
 * Connects a NoteContainerRepository to a NoteContainerLabelLayer. It builds at most one LabelData
 * per container, based on the layer's include flags. Revalidation, per-map label storage and the
 * finished-initialisation signal are all passed on to the layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class NoteContainerRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<NoteContainer, LabelData> {
    
    final NoteContainerLabelLayer layer;

    public NoteContainerRepositoryListener(NoteContainerLabelLayer layer, NoteContainerRepository noteContainerRepository) {
        super(layer.getMapModel());
        this.layer = layer;
        // The layer field is assigned before init, so any calls back into this listener during
        // init already reach the layer.
        init(noteContainerRepository);
    }

    @Override
    protected Collection<LabelData> createDatas(NoteContainer noteContainer) {
        // The branches are tried in order and the first matching kind wins. A container of a
        // disabled or unknown kind yields an empty set and gets no label.
        if (layer.includeCables && noteContainer instanceof Cable) {
            return Collections.singleton(layer.createLabelDataForCable((Cable) noteContainer));
        } else if (layer.includePictureNotes && noteContainer instanceof MapNoteContainer) {
            return Collections.singleton(layer.createLabelDataForPictureNote((MapNoteContainer) noteContainer));
        } else if (layer.includeSurveyBookmarks && noteContainer instanceof SurveyBookmark) {
            return Collections.singleton(layer.createLabelDataForSurveyBookmark((SurveyBookmark) noteContainer));
        }
        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<LabelData> labelsToAdd, Set<LabelData> labelsToRemove) {
        layer.revalidateObjects(labelsToAdd, labelsToRemove);
    }

    @Override
    public Map<ID, LabelData> getOrCreateFloorPlanData(ID mapId) {
        return layer.getOrCreateFloorPlanDataByFloorId(mapId);
    }

    @Override
    public void repoInitialized() {
        layer.layerDataInitialized();
    }
}
