/*
 * Listens to map repository updates and re-announces the active selection when any map's
 * image_resource property changes, even for a map that is not selected.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.BaseRepositoryListener;

class MapImageChangeListener extends BaseRepositoryListener<Map> {
  final ActiveMapSelection mapSelection;
  final DefaultMapService owner;

  MapImageChangeListener(DefaultMapService owner, ActiveMapSelection mapSelection) {
    this.owner = owner;
    this.mapSelection = mapSelection;
  }

  @Override
  public void elementUpdated(Map map, String propertyName) {
    // Updates to any other property are ignored.
    if ("image_resource".equals(propertyName)) {
      // The view needs to be notified about the change in image
      mapSelection.announceSelectionUpdated();
    }
  }
  
}
