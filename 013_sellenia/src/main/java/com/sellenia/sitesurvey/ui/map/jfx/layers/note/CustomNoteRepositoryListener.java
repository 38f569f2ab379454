/*
 * Bridges repository events to CustomNoteLabelLayer. For each custom note it builds at most one
 * label, and it passes additions, removals, per-map storage and initialization back to that layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class CustomNoteRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<CustomNote, LabelData> {
  final CustomNoteLabelLayer layer;

  public CustomNoteRepositoryListener(
      CustomNoteLabelLayer layer, final CustomNoteRepository customNoteRepository) {
    super(layer.getMapModel());
    this.layer = layer;
    // init runs last, so the layer field is already set if init calls back into this listener.
    init(customNoteRepository);
  }

  @Override
  protected Collection<LabelData> createDatas(CustomNote customNote) {
    // Types are checked in order: cable, picture note, bookmark, each only if the layer includes
    // that kind. Any other note yields an empty set and gets no label.
    if (layer.includeCables && customNote instanceof Cable) {
      return Collections.singleton(layer.createLabelDataForCable(((Cable) customNote)));
    }
    if (layer.includePictureNotes && customNote instanceof PictureNote) {
      return Collections.singleton(layer.createLabelDataForPictureNote((PictureNote) customNote));
    }

    if (layer.includeSurveyBookmarks && customNote instanceof SurveyBookmark) {
      return Collections.singleton(layer.createLabelDataForSurveyBookmark((SurveyBookmark) customNote));
    }
    return Collections.emptySet();
  }

  @Override
  public void revalidateObjects(Set<LabelData> toAdd, Set<LabelData> toRemove) {
    layer.revalidateObjects(toAdd, toRemove);
  }

  @Override
  public Map<ID, LabelData> getOrCreateFloorPlanData(ID mapId) {
    // Uses the layer's own per-floor store, which is the same set of maps recreateAllCables writes
    // into.
    return layer.getOrCreateFloorPlanDataByFloorId(mapId);
  }

  @Override
  public void repoInitialized() {
    layer.layerDataInitialized();
  }
}
