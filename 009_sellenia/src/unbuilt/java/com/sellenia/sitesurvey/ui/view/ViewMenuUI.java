/*
 * Assembles the View menu from actions looked up by class in the action registry. The menu takes
 * its title from a new ViewMenuAction. It then lists the zoom and map-expand items, the legend and
 * floor items, a distance-measuring submenu, a tooltip check item, one check item per layer
 * selection, and a view-settings submenu, with separators between groups. Each call to getMenu
 * builds a fresh menu and registers a fresh tooltip listener on the display settings.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.heatmap.legend.HideLegendViewAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.DisableApDistancesAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.EnableDistanceToApsAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.EnableDistanceToWallsAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorApViewAction;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.support.ActionRegistry;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.ActionUtils;

public class ViewMenuUI implements MenuUI {

    private final LayersSelectionModel layersSelectionModel;
    private final ActionRegistry actionMapService;

    private final DisableableActionHelper disableableActionHelper;
    private final CurrentDisplaySettings currentDisplaySettings;

    public ViewMenuUI(LayersSelectionModel layersSelectionModel, ActionRegistry actionMapService,
            DisableableActionHelper disableableActionHelper, CurrentDisplaySettings currentDisplaySettings) {
        this.layersSelectionModel = layersSelectionModel;
        this.actionMapService = actionMapService;
        this.disableableActionHelper = disableableActionHelper;
        this.currentDisplaySettings = currentDisplaySettings;
    }

    @Override
    public Menu getMenu() {
        // ActionUtils.createMenu ties the menu to this action, so the menu's title and disabled
        // state follow it.
        Menu viewMenu = ActionUtils.createMenu(new ViewMenuAction(disableableActionHelper));
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ViewZoomInAction.class)));
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ViewZoomOutAction.class)));
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ViewZoomToFitAction.class)));
        
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ExpandMapAction.class)));
        viewMenu.getItems().add(new SeparatorMenuItem());
        
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(HideLegendViewAction.class)));
        viewMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(NearestFloorApViewAction.class)));
        
        // The three distance actions are grouped in a submenu, which is added to the View menu
        // after its items are filled in.
        Menu measureDistanceMenu = new Menu(Messages.getString("ApDistances.MeasureDistance"));
        measureDistanceMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(EnableDistanceToApsAction.class)));
        measureDistanceMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(EnableDistanceToWallsAction.class)));
        measureDistanceMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(DisableApDistancesAction.class)));
        viewMenu.getItems().add(measureDistanceMenu);
        viewMenu.getItems().add(new SeparatorMenuItem());

        // Unlike the plain items above, the tooltip item is a check item built through the menu
        // helper, so its selected property can be seeded from the settings and updated later.
        MenuItem toggleToolTips = MenuActionUtil.createActionCheckMenuItem(actionMapService.getAction(ToggleToolTipAction.class));
        BooleanProperty toggleToolTipsSelectedProperty = MenuActionUtil.getActionCheckMenuItemSelectedProperty(toggleToolTips);
        toggleToolTipsSelectedProperty.set(currentDisplaySettings.isTooltipsVisible());
        // A fixed id, unlike the layer items, whose ids come from their action text.
        toggleToolTips.setId("ViewMenuToolTips");
        // Every settings update, not only a tooltip change, schedules a reset of the check mark on
        // the JavaFX thread. The value is read again there, so it reflects the settings at the
        // time the task runs.
        currentDisplaySettings.addUpdateListener(
                () -> {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        toggleToolTipsSelectedProperty.set(currentDisplaySettings.isTooltipsVisible());
                    });
                });
        viewMenu.getItems().add(toggleToolTips);
        
        viewMenu.getItems().add(new SeparatorMenuItem());
	
        // Layer check items are appended straight into viewMenu here, between the two separators.
        LayersSelectionMenuController controller = new LayersSelectionMenuController(layersSelectionModel);
        controller.build(viewMenu);

        viewMenu.getItems().add(new SeparatorMenuItem());
        
        Menu viewSettingsMenu = new Menu(Messages.getString("ViewMenuUI.viewSettings"));
        viewSettingsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ViewApplyCurentSettingsAsGlobalAction.class)));
        viewSettingsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ViewResetGlobalViewSettingsAction.class)));
        viewMenu.getItems().add(viewSettingsMenu);

        // Called only after every item and submenu is in place, so it receives the finished menu.
        UIUtil.removeMenuItemIcons(viewMenu);

        return viewMenu;
    }

}
