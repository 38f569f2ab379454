/*
 * Builds a horizontal JavaFX toolbar from a fixed list of tool selectors, optionally followed by a
 * separator and the auto and channel planner buttons. The planner buttons are fetched once at
 * construction. updateTools clears the bar and fills it again from the tool list, so the bar stays
 * empty until updateTools is first called.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.ToolBarController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.ui.tool.ToolSelect;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class MapToolBarUI {
    
    //region -- Constants --
    
    private static final double TOOLBAR_TOOL_GAP = 2.0;

    //endregion -- Constants --
    
    //region -- Members --
    
    private final List<ToolSelect> toolSelects;
    private final javafx.scene.layout.HBox toolBar;
    private final boolean showPlannerButtons;
    /**
     * Stays empty when planner buttons are not shown.
     */
    private final List<Button> plannerButtons = new ArrayList<>();

    //endregion -- Members --

    //region -- Construction --

    public MapToolBarUI( List<ToolSelect> toolSelects, boolean showPlannerButtons) {
        this.toolSelects = toolSelects;
        this.showPlannerButtons = showPlannerButtons;
        if (showPlannerButtons) {
            this.plannerButtons.add(CapacityRelatedAreaPlugin.AUTO_PLANNER_ACTION.getButton());
            this.plannerButtons.add(CapacityRelatedAreaPlugin.CHANNEL_PLANNER_ACTION.getButton());
        }
        toolBar = new HBox(TOOLBAR_TOOL_GAP);
        toolBar.setAlignment(Pos.CENTER_LEFT);
        toolBar.setId("PlanningSurveyToolBar");
        
    }
    
    //endregion -- Construction --
    
    private void addTool(ToolSelect tool) {
        toolBar.getChildren().add(tool.getNode());
    }
    
    public void updateTools() {
        // Clearing first means repeated calls rebuild the bar instead of adding duplicates, and
        // tools keep their list order.
        toolBar.getChildren().clear();
        for (ToolSelect toolSelect : toolSelects) {
            addTool(toolSelect);
        }
        if (showPlannerButtons) {
            // The planner buttons come after all tools, behind a separator, and the same button
            // instances are added again on each update.
            toolBar.getChildren().add(ToolBarController.createToolbarSeparator());
            toolBar.getChildren().addAll(plannerButtons);
        }
    }  
    
    public HBox getToolBar() {
        return toolBar;

    }
}
