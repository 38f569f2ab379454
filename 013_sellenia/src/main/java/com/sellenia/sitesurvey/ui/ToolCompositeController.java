/*
 * Puts one ToolBarController per tool group into a TabPane and keeps the selected tab in step with
 * the active tool. A tab switch picks a tool the new tab owns and refreshes that tab. A tool
 * change made elsewhere selects the tab that owns the tool; if the current tab owns it or no tab
 * does, the current tab is just refreshed. The survey mode flag on the scanning state follows
 * whether the survey tab is selected.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.Side;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class ToolCompositeController {
    public static final String TOOL_COMPOSITE_COMPONENT_NAME = "ToolCompositeComponent";

    List<ToolBarController> controllers;
    TabPane planningAndSurveyToolBar = new TabPane();

    public ToolCompositeController(final ToolSystem toolSystem, final GpsStatusView gpsStatusView, ApplicationScanningState applicationScanningState) {
        planningAndSurveyToolBar.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        planningAndSurveyToolBar.setSide(Side.TOP);
        final ToolContext toolContext = toolSystem.getToolContext();

        int selectedIndex = 0;
        controllers = new ArrayList<>();

        // The planning tab exists only when this feature is enabled, so the survey tab is either
        // the second tab or the only one.
        if (FeatureManager.getInstance().isEnabled("Planning Tools")) {
            controllers.add(new ToolBarController(Messages.getString(
                "ToolCompositeController.planningTitle"),
                toolContext,
                toolSystem.getPlanningToolSelects(),
                gpsStatusView));
        }

        final ToolBarController surveyToolBarController =
                new ToolBarController(
                Messages.getString("ToolCompositeController.surveyTitle"),
                toolContext,
                toolSystem.getSurveyToolSelects(),
                gpsStatusView);
        controllers.add(surveyToolBarController);

        // Tabs are added in list order, so each tab's index equals its controller's index in
        // controllers. getActiveController and the tab search below depend on this.
        for (ToolBarController controller : controllers) {
            String title = controller.getName();
            Tab tab = new Tab(title);
            tab.setContent(controller.getNode());
            planningAndSurveyToolBar.getTabs().add(tab);
        }
        // Index 0 opens on the planning tab when it exists, and on the survey tab otherwise.
        planningAndSurveyToolBar.getSelectionModel().select(selectedIndex);
        planningAndSurveyToolBar.getSelectionModel().selectedIndexProperty().addListener((InvalidationListener)observable -> {
            final ToolBarController activeToolBarController = getActiveController();
            applicationScanningState.setSurveyModeSelected(activeToolBarController == surveyToolBarController);
            // The current tool is kept if this tab owns it or it is the NullTool; otherwise the
            // tab's first tool becomes active.
            toolContext.setTool(activeToolBarController.getNextActiveTool(toolContext.getTool()));
            activeToolBarController.update();
        });
        // Set here as well because the listener fires only on later tab changes.
        applicationScanningState.setSurveyModeSelected(getActiveController() == surveyToolBarController);
        toolContext.addActiveToolUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                final Tool selectedTool = toolContext.getTool();
                if (!getActiveController().isMyTool(selectedTool)) {
                    // Counts tabs in order until one owns the tool. With both tabs present, a
                    // survey tool chosen while planning is shown gives index 1 and a tab switch,
                    // and the tab listener then keeps that tool and refreshes the tab.
                    int selectedIndex = 0;
                    boolean switchTabs = false;
                    for (ToolBarController controller : controllers) {
                        if (controller.isMyTool(selectedTool)) {
                            switchTabs = true;
                            break;
                        }
                        selectedIndex++;
                    }

                    if (switchTabs) {
                        planningAndSurveyToolBar.getSelectionModel().select(selectedIndex);
                        return;
                    }
                }
                // Reached when the active tab owns the tool or no tab does.
                getActiveController().update();
            }
        });
        getActiveController().update();
    }

    ToolBarController getActiveController() {
        return controllers.get(planningAndSurveyToolBar.getSelectionModel().getSelectedIndex());
    }

    public TabPane getComponent() {
        return planningAndSurveyToolBar;
    }
}
