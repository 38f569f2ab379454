/*
 * Fills a menu with one check item per layer selection in the model and keeps each item's check
 * mark in step with the model. Items are built in index order, and each is seeded from the model's
 * current state. Each item registers its own update listener, which pushes later changes onto the
 * JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public class LayersSelectionMenuController {

    private final LayersSelectionModel layersSelectionModel;

    public LayersSelectionMenuController(LayersSelectionModel layersSelectionModel) {
        this.layersSelectionModel = layersSelectionModel;
    }

    public void build(Menu menu) {
        for (int i = 0; i < layersSelectionModel.getNumberOfLayerSelections(); ++i) {
            menu.getItems().add(createMenuItem(i));
        }
    }

    private MenuItem createMenuItem(final int index) {
        MenuItem menuItem = MenuActionUtil.createActionCheckMenuItem(layersSelectionModel.getAction(index));

        BooleanProperty actionCheckMenuItemSelectedProperty = MenuActionUtil.getActionCheckMenuItemSelectedProperty(menuItem);
        actionCheckMenuItemSelectedProperty.set(layersSelectionModel.isSelected(index));

        // The id is the action text with spaces removed; for example, "Access Points" becomes
        // "AccessPoints".
        menuItem.setId(layersSelectionModel.getAction(index).getText().replace(" ", ""));

        layersSelectionModel.addUpdateListener(() -> {
            boolean selected = layersSelectionModel.isSelected(index);
            // A set is scheduled only when the value really changed. The value read here is
            // captured, so the JavaFX task sets that value and does not read the model again.
            if (actionCheckMenuItemSelectedProperty.get() != selected) {
                JavaFXUtil.runLaterInJfxThread(() -> actionCheckMenuItemSelectedProperty.set(selected));
            }
        });

        return menuItem;
    }


}
