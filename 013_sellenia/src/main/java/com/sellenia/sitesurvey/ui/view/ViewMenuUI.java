/*
 * Builds the View menu from actions in the action map, looked up by action class, with separators
 * between the groups. The groups are zoom commands, list, legend and band toggles, a tooltip
 * toggle, one entry per layer selection, and a view settings submenu. The tooltip entry and the
 * layer entries use the same platform switch: a StayOpenCustomMenuItem on Windows and a check menu
 * item elsewhere. Listeners on CurrentDisplaySettings and LayersSelectionModel keep those check
 * states current after the menu is built.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ActionMapWrapper;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionAction;
import com.sellenia.sitesurvey.ui.heatmap.legend.HideLegendViewAction;
import com.sellenia.sitesurvey.ui.snap.SnapperOptionsModel;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class ViewMenuUI implements MenuUI {
    private final LayersSelectionModel layersSelectionModel;
    private final ActionMapWrapper actionMapWrapper;
    private final DisableableActionHelper disableableActionHelper;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final SnapperOptionsModel snapOptionsModel;

    public ViewMenuUI(LayersSelectionModel layersSelectionModel, ActionMapWrapper actionMapWrapper,
            DisableableActionHelper disableableActionHelper, CurrentDisplaySettings currentDisplaySettings,
            SnapperOptionsModel snapOptionsModel) {
        this.layersSelectionModel = layersSelectionModel;
        this.actionMapWrapper = actionMapWrapper;
        this.disableableActionHelper = disableableActionHelper;
        this.currentDisplaySettings = currentDisplaySettings;
        this.snapOptionsModel = snapOptionsModel;
    }

    @Override
    public Menu getMenu() {
        // Each getMenu call builds a new Menu and registers new listeners on the display settings
        // and the layer model, so every call adds more listeners.
        Menu menu = ActionUtils.createMenu(new ViewMenuAction(disableableActionHelper));

        // Each lookup expects its action class to be registered in the action map, and items
        // appear in the order they are added here.
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(ViewZoomInAction.class)));
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(ViewZoomOutAction.class)));
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(ViewZoomToFitAction.class)));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(HideListViewAction.class)));
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(HideLegendViewAction.class)));
        menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(QuickBandSelectionAction.class)));
        menu.getItems().add(new SeparatorMenuItem());
        final MenuItem menuItem;
        final BooleanProperty selectedProperty;
        // On Windows the stay-open item is used so the popup survives the click; other platforms
        // get a standard check menu item.
        if (OS.isWindows()) {
            menuItem = new StayOpenCustomMenuItem(actionMapWrapper.getActionMap().get(ToggleToolTipAction.class));
            selectedProperty = ((StayOpenCustomMenuItem) menuItem).selectedProperty();
        } else {
            menuItem = ActionUtils.createCheckMenuItem(actionMapWrapper.getActionMap().get(ToggleToolTipAction.class));
            selectedProperty = ((CheckMenuItem) menuItem).selectedProperty();
        }
        // Sets the check state from the stored flag before the item is ever shown.
        selectedProperty.set(currentDisplaySettings.isTooltipsVisible());

        menuItem.setId("ViewMenuToolTips");

        // Unlike the layer items, this listener schedules a set on every settings update, even
        // when the tooltip flag has not changed.
        currentDisplaySettings.addUpdateListener(() -> {
            JavaFXUtil.runLaterInJfxThread(() -> selectedProperty.set(currentDisplaySettings.isTooltipsVisible()));
        });
        menu.getItems().add(menuItem);

        menu.getItems().add(new SeparatorMenuItem());
        // Adds the layer items directly to this menu, after the separator above.
        new LayersSelectionMenuController(layersSelectionModel).build(menu);

        menu.getItems().add(new SeparatorMenuItem());

        Menu viewSettingsMenu = new Menu(Messages.getString("ViewMenuUI.viewSettings"));
        viewSettingsMenu.getItems()
                .add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap()
                        .get(ViewApplyCurentSettingsAsGlobalAction.class)));
        viewSettingsMenu.getItems()
                .add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap()
                        .get(ViewResetGlobalViewSettingsAction.class)));

        menu.getItems().add(viewSettingsMenu);

        // Runs last, once every item and the submenu are in place.
        UIUtil.removeMenuItemIcons(menu);

        return menu;
    }
}
