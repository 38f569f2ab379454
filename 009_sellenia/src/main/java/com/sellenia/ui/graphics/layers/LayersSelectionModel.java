/*
 * Keeps a list of layer actions in step with persisted display settings. For each layer, addLayer
 * links the controller and the CurrentDisplaySettings in both directions, applies the stored
 * visibility and appends an action, so the indices used by the getters follow the order of
 * addLayer calls. Listeners on this model hear about every controller update.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;

import java.util.ArrayList;
import java.util.List;

import org.controlsfx.control.action.Action;

public class LayersSelectionModel {
    private final List<LayerSelectAction> actions = new ArrayList<>();
    final UpdateSupport updateListenerList = new UpdateSupport();
    final CurrentDisplaySettings currentDisplaySettings;

    public LayersSelectionModel(CurrentDisplaySettings currentDisplaySettings) {
        this.currentDisplaySettings = currentDisplaySettings;
    }


    public void addLayer(String localizedName, final String persistentName, final LayerController controller) {
        controller.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The inequality check stops the two listeners from echoing the same change back
                // and forth endlessly.
                if (currentDisplaySettings.getLayerVisibility(persistentName, localizedName) != controller.isLayerVisible()) {
                    currentDisplaySettings.setLayerVisibility(persistentName, controller.isLayerVisible());
                }

                // Fires even when the settings already matched, for example during the initial
                // apply below.
                updateListenerList.stateUpdated();
            }
        });

        currentDisplaySettings.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                boolean isVisible = currentDisplaySettings.getLayerVisibility(persistentName, localizedName);
                if (isVisible != controller.isLayerVisible()) {
                    controller.setLayerVisible(isVisible);
                }
            }
        });

        // Runs after both listeners exist; if the controller fires an update, the first listener
        // finds matching settings and only notifies model listeners.
        controller.setLayerVisible(currentDisplaySettings.getLayerVisibility(persistentName, localizedName));
        actions.add(new LayerSelectAction(localizedName, controller));
    }

    public int getNumberOfLayerSelections() {
        return actions.size();
    }

    /**
     * Index must be below getNumberOfLayerSelections(); otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public Action getAction(int index) {
        return actions.get(index);
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateListenerList.addUpdateListener(updateListener);
    }

    public boolean isSelected(int index) {
        return actions.get(index).isLayerSelected();
    }

    public void setSelected(int index, boolean isSelected) {
        actions.get(index).setLayerSelected(isSelected);
    }

    public String getLayersName(int index) {
        return actions.get(index).getName();
    }

}
