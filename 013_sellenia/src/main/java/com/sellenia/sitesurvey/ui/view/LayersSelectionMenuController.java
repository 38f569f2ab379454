/*
 * Fills a menu with one toggle item per layer selection in LayersSelectionModel and keeps each
 * item's check state matched to the model. For each index, createMenuItem picks the item type by
 * platform and sets its first state from the model. It also registers a model listener that moves
 * later changes onto the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.commons.os.OS;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.ActionUtils;

public class LayersSelectionMenuController {
    private final LayersSelectionModel layersSelectionModel;

    public LayersSelectionMenuController(LayersSelectionModel layersSelectionMenuModel) {
        layersSelectionModel = layersSelectionMenuModel;
    }

    public void build(Menu menu) {
        for (int index = 0; index < layersSelectionModel.getNumberOfLayerSelections(); index++) {
            menu.getItems().add(createMenuItem(index));
        }
    }

    private MenuItem createMenuItem(int index) {
        final MenuItem menuItem;
        final BooleanProperty selectedProperty;
        if (OS.isWindows()) {
            menuItem = new StayOpenCustomMenuItem(layersSelectionModel.getAction(index));
            selectedProperty = ((StayOpenCustomMenuItem) menuItem).selectedProperty();
        } else {
            menuItem = ActionUtils.createCheckMenuItem(layersSelectionModel.getAction(index));
            selectedProperty = ((CheckMenuItem) menuItem).selectedProperty();
        }
        selectedProperty.set(layersSelectionModel.isSelected(index));

        // The id is the action text with every space removed, so a text of "Access Points" gives
        // the id "AccessPoints".
        menuItem.setId(layersSelectionModel.getAction(index).getText().replace(" ", ""));

        layersSelectionModel.addUpdateListener(() -> {
            boolean selected = layersSelectionModel.isSelected(index);
            // A set is scheduled only when the item differs from the model, so updates that leave
            // this index unchanged post nothing to the JavaFX thread.
            if (selectedProperty.get() != selected) {
                JavaFXUtil.runLaterInJfxThread(() -> selectedProperty.set(selected));
            }
        });
        return menuItem;
    }

}
