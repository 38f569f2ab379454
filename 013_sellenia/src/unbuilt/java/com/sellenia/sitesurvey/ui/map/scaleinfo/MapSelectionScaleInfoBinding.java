/*
 * Keeps the scale hint current by asking the controller to refresh whenever the active map
 * selection changes or the map repository reports a relevant updated map. start must be called
 * once to register both listeners. It also refreshes immediately, so the hint matches the state at
 * start time. Every refresh goes through updateController.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.map.selection.SelectionUpdateListener;
import com.sellenia.survey.model.RepositoryListener;
import com.sellenia.survey.model.map.BackdropMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.Optional;

/**
 * Bind the active map selection to the scale info controller.
 */
public class MapSelectionScaleInfoBinding {
    private final ActiveMapSelection activeMapSelection;
    private final MapRepository mapRepository;
    private final ScaleInfoController scaleInfoController;

    public MapSelectionScaleInfoBinding(ActiveMapSelection activeMapSelection,
            MapRepository mapRepository,ScaleInfoController scaleInfoController) {
        this.activeMapSelection = activeMapSelection;
        this.mapRepository = mapRepository;
        this.scaleInfoController = scaleInfoController;
    }
    
    public void start() {
        activeMapSelection.addSelectionUpdateListener(new SelectionUpdateListener() {
            @Override
            public void selectionUpdated(Optional<?> oldSelection,
                    Optional<?> newSelection) {
                updateController();
            }
        });
        mapRepository.addListener(new RepositoryListener<Map>() {
            @Override
            public void entityUpdated(Map entity) {
                // Refreshes when the updated map is the selected one, for example after its scale
                // is set.
                if (isSelectedMap(entity)) {
                    updateController();
                }
                // Also refreshes for any backdrop map that now has a specified scale, even if it
                // is not selected. A selected map of that kind queues updateInfo twice.
                if ((entity instanceof BackdropMap) && entity.getScale().isSpecified()) {
                    updateController();
                }
            }
        });
        updateController();
    }

    void updateController() {
        scaleInfoController.updateInfo();
    }

    boolean isSelectedMap(Map map) {
        // Reads the current selection at each call and compares it using the updated map's equals.
        return map.equals(activeMapSelection.getSelectedObject());
    }

}
