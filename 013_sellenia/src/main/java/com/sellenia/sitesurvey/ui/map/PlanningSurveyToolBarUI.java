/*
 * Builds a JavaFX tool bar row from a list of tool selects, placing each tool's node followed by
 * its controller's side buttons. A compound controller contributes the side buttons of each of its
 * delegates instead. A tool whose tool is a `ReferencePointTool` gets no node in the row and is
 * kept for `getGpsReferencePointToolSelect`, but its side buttons are still added.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.ToolSelect;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class PlanningSurveyToolBarUI {

    private final List<ToolSelect> toolSelects;
    private final HBox toolBar = new HBox(0.0);
    /**
     * Null until `createToolBar` meets a reference point tool; if several are present, the last
     * one wins.
     */
    private ToolSelect gpsReferencePointToolSelect;

    public PlanningSurveyToolBarUI(List<ToolSelect> toolSelects) {
        this.toolSelects = toolSelects;
        toolBar.setId("PlanningSurveyToolBar");
    }

    private void addTool(ToolSelect toolSelect) {
        // The reference point tool's node is left out of the bar, though `createToolBar` still
        // adds its side buttons.
        if (!(toolSelect.getTool() instanceof ReferencePointTool)) {
            toolBar.getChildren().add(toolSelect.getNode());
        } else {
            gpsReferencePointToolSelect = toolSelect;
        }
    }

    private void addSideButtons(SelectToolController selectToolController) {
        List<Button> sideButtons = selectToolController.getSideButtons();
        if (!sideButtons.isEmpty()) {
            for (final Button button : sideButtons) {
                button.setStyle("-fx-background-color: transparent");
                // Hover swaps between a highlight color and transparent; a null value leaves the
                // style unchanged.
                button.hoverProperty().addListener((observable, oldValue, newValue) -> {
                    final Boolean value = newValue;
                    if (value != null) {
                        if (value) {
                            button.setStyle("-fx-background-color: #d8e6f2");
                        } else {
                            button.setStyle("-fx-background-color: transparent");
                        }
                    }
                });
                toolBar.getChildren().add(button);
            }
        }
    }

    public HBox createToolBar() {
        // Clearing first means a repeated call rebuilds the bar instead of appending duplicates.
        toolBar.getChildren().clear();
        for (ToolSelect toolSelect : toolSelects) {
            addTool(toolSelect);
            if (toolSelect instanceof CompoundSelectToolController) {
                CompoundSelectToolController controller = (CompoundSelectToolController) toolSelect;
                List<SelectToolController> selectToolControllers = controller.getDelegates();
                for (SelectToolController selectToolController : selectToolControllers) {
                    addSideButtons(selectToolController);
                }
            } else {
                // Every non-compound entry must be a `SelectToolController`, or this cast throws
                // ClassCastException.
                addSideButtons((SelectToolController) toolSelect);
            }
        }
        return toolBar;
    }

    public HBox getToolBar() {
        return toolBar;
    }

    public ToolSelect getGpsReferencePointToolSelect() {
        return gpsReferencePointToolSelect;
    }
}
