/*
 * Combines several select-tool controllers behind one split menu button, forwarding tool queries
 * to whichever delegate is active. The button shows the active delegate's icon and tooltip. Its
 * main part selects that delegate's tool in the shared tool context. Its drop-down holds one
 * button per delegate, which makes that delegate active and selects it. A listener on the tool
 * context restyles the button when the active tool changes, so the highlight follows the context
 * rather than clicks made here.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.survey.AbstractSurveyRouteTool;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.MouseButton;
import javafx.scene.text.Text;

public class CompoundSelectToolController implements ToolSelect {

    protected final ToolContext toolContext;
    private final List<SelectToolController> delegates;
    private final SplitMenuButton toolSelectionButton;
    private SelectToolController activeDelegate = null;

    public CompoundSelectToolController(ToolContext toolContext, SelectToolController... delegates) {
        this.toolContext = toolContext;
        // The active delegate must be set before getTool() is called below, so at least one
        // delegate is required; an empty array fails here.
        setActiveDelegate(delegates[0]);
        this.delegates = new ArrayList<>();
        for (SelectToolController delegate : delegates) {
            this.delegates.add(delegate);
        }
        this.toolSelectionButton = createCompoundToolSelectionButton();
        // Only the first delegate's tool type is checked, but every delegate's tool is then cast,
        // so all delegates must hold survey route tools whenever the first one does.
        if (getTool() instanceof AbstractSurveyRouteTool) {
            for (SelectToolController delegate : getDelegates()) {
                ((AbstractSurveyRouteTool) delegate.getTool()).setSurveyToolBarButtonReference(this.toolSelectionButton);
            }
        }

        // Hover colouring applies only while this tool is not selected, so hovering never
        // overwrites the selected background set by setSelected.
        toolSelectionButton.hoverProperty().addListener((value, oldValue, newValue) -> {
            if(newValue != null && !isSelected()) {
                if(newValue) {
                    toolSelectionButton.setStyle("-fx-background-color: #d8e6f2");
                } else {
                    toolSelectionButton.setStyle("-fx-background-color: transparent");
                }
            }
        });
        // The initial icon and tooltip come from the first delegate, matching the delegate made
        // active above.
        updateCompoundToolSelectionButtonStatus(toolSelectionButton, getDelegates().get(0));
        toolSelectionButton.setOnAction((event) -> select());
        // A secondary or alternative right click opens the drop-down, while a primary click on the
        // main part goes through setOnAction.
        toolSelectionButton.setOnMouseClicked((event)-> {
            if(event.getButton().equals(MouseButton.SECONDARY) || com.sellenia.ui.event.MouseEvent.isAlternativeRightClick(event)) {
                toolSelectionButton.show();
            }
        });

        // All menu buttons get the widest estimate so the drop-down entries line up at one width.
        double width = 0.0d;
        for (SelectToolController delegate : getDelegates()) {
            double menuWidth = getEstimatedRadioButtonWidthBeforeRendering(delegate);
            if(menuWidth > width) {
                width = menuWidth;
            }
        }

        for (SelectToolController delegate : getDelegates()) {
            Button btn = createMenuItemButton(delegate);
            btn.setPrefWidth(width);
            CustomMenuItem cmi = new CustomMenuItem(btn);

            toolSelectionButton.getItems().add(cmi);
        }
        // The listener is registered before the initial updateSelected so the style reflects the
        // context from the start.
        initActiveToolUpdateListener();
        updateSelected();
    }

    private Button createMenuItemButton(SelectToolController engineSetting ) {
        Button btn = new Button(engineSetting.getTool().getName());
        btn.getStyleClass().remove("button");
        btn.setGraphic(engineSetting.getTool().getJavaFXIcon());
        btn.setTooltip(ToolTipUtil.createHtmlTooltipJfx(engineSetting.getTool().getHTMLDescription(), Optional.empty()));

        // The delegate is switched before select() so that select pushes the newly chosen tool,
        // not the previous one.
        btn.setOnMousePressed(event -> {
            updateCompoundToolSelectionButtonStatus(toolSelectionButton, engineSetting);
            setActiveDelegate(engineSetting);
            select();
        });
        return btn;
    }

    /**
     * The width is estimated before layout: a detached Text node's width plus the icon's fit width
     * plus 10, e.g. text 60 and icon 16 give 86.
     */
    private double getEstimatedRadioButtonWidthBeforeRendering(SelectToolController engineSetting) {
        Text text = new Text(engineSetting.getTool().getName());
        double textWidth = text.getLayoutBounds().getWidth();
        double iconWidth = engineSetting.getTool().getJavaFXIcon().getFitWidth();
        return textWidth + iconWidth + 10;
    }

    private boolean isSelected() {
        // Only the active delegate's tool counts, so a tool of an inactive delegate chosen
        // elsewhere leaves the button unhighlighted.
        return toolContext.getTool().equals(getTool());
    }

    private void setSelected(boolean isSel) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if(isSel) {
                this.toolSelectionButton.setStyle(SELECTED_BACKGROUND_COLOR);
            } else {
                this.toolSelectionButton.setStyle("-fx-background-color: transparent");
            }
        });
    }

    private void updateSelected() {
        setSelected(isSelected());
    }

    private void initActiveToolUpdateListener() {
        toolContext.addActiveToolUpdateListener(() -> updateSelected());
    }

    public void setActiveDelegate(SelectToolController controller) {
        this.activeDelegate = controller;
    }

    public List<SelectToolController> getDelegates() {
        // Callers get a read-only view of the delegate list.
        return Collections.unmodifiableList(delegates);
    }

    @Override
    public Tool getTool() {
        return activeDelegate.getTool();
    }

    @Override
    public boolean hasTool(Tool tool) {
        return activeDelegate.hasTool(tool);
    }

    @Override
    public void select() {
        // Pushes the active delegate's tool into the shared context, which the other tool
        // selectors also read.
        toolContext.setTool(getTool());
    }

    private static SplitMenuButton createCompoundToolSelectionButton() {
        SplitMenuButton btn = new SplitMenuButton();
        // The split-menu style class is swapped for the plain menu-button one, and the button
        // starts with a transparent background.
        btn.getStyleClass().remove("split-menu-button");
        btn.getStyleClass().add("menu-button");
        btn.setStyle("-fx-background-color: transparent");
        return btn;
    }

    private void updateCompoundToolSelectionButtonStatus(SplitMenuButton splitMenuButton, SelectToolController delegate) {
        splitMenuButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(delegate.getTool().getHTMLDescription(), Optional.empty()));
        splitMenuButton.setGraphic(delegate.getTool().getJavaFXIcon());
    }

    @Override
    public Node getNode() {
        return toolSelectionButton;
    }

}
