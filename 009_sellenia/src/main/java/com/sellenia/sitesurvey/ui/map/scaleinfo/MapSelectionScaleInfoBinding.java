/*
 * Keeps the scale-info warning current by refreshing the controller whenever the active map
 * selection changes, whenever the repository reports an update to the selected map, and once at
 * start. Nothing is registered or refreshed until start is called.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.BaseRepositoryListener;

public class MapSelectionScaleInfoBinding {

  private final ActiveMapSelection activeMapSelection;
  private final MapRepository mapRepository;
  private final ScaleInfoController scaleInfoController;

  public MapSelectionScaleInfoBinding(
      ActiveMapSelection activeMapSelection,
      MapRepository mapRepository,
      ScaleInfoController scaleInfoController) {
    this.activeMapSelection = activeMapSelection;
    this.mapRepository = mapRepository;
    this.scaleInfoController = scaleInfoController;
  }

  public void start() {
    activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
      @Override
      public void stateUpdated() {
        updateController();
      }
    });

    // Repository updates for maps other than the selected one are ignored, so edits to unselected
    // maps trigger no refresh.
    mapRepository.addListener(new BaseRepositoryListener<Map>() {
      @Override
      public void elementUpdated(Map map, String changeType) {
        if (isSelectedMap(map)) {
          updateController();
        }
      }
    });

    // Initial refresh, so the label reflects the current selection before any event fires.
    updateController();
  }

  void updateController() {
    scaleInfoController.updateInfo();
  }

  boolean isSelectedMap(Map map) {
    return map.equals(activeMapSelection.getSelectedObject());
  }

}
