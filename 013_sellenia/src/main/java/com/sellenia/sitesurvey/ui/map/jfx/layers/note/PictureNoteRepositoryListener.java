/*
 * Feeds PictureNoteLayer from the repository. It turns each picture note with a known position
 * into one PictureNoteData and passes changes and initialization to the layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PictureNoteRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<CustomNote, PictureNoteData>{
  final PictureNoteLayer layer;

  public PictureNoteRepositoryListener(
      PictureNoteLayer layer, EntityRepository repos) {
    super(layer.getMapModel());
    this.layer = layer;
    init(repos);
  }

  @Override
  protected Collection<PictureNoteData> createDatas(CustomNote entity) {
    if (entity instanceof PictureNote) {
      PictureNote pictureNote = (PictureNote) entity;
      // Non-picture notes and notes with an unknown position get no data, so no icon is created
      // for them.
      if (!pictureNote.getPosition().isUnknown()) {
        return Collections.singleton(new PictureNoteData(pictureNote)) ;
      }
    }
    return Collections.emptySet();
  }

  @Override
  public void revalidateObjects(Set<PictureNoteData> toAdd, Set<PictureNoteData> toRemove) {
    layer.revalidateObjects(toAdd, toRemove);
  }

  @Override
  public Map<ID, PictureNoteData> getOrCreateFloorPlanData(ID mapId) {
    // Creates the layer's per-map map on first use, so getFloorPlanDataByFloorId finds it
    // afterwards.
    return layer.floorPlanDataByMapId.computeIfAbsent(mapId, fId -> new HashMap<>());
  }

  @Override
  public void repoInitialized() {
    layer.layerDataInitialized();
  }
}
