/*
 * Toggle button representing one tool. Clicking it asks the ToolContext to make its tool current,
 * and a listener on the context's active tool keeps the button's selected state and background in
 * step. The graphic, the HTML tooltip and the disabled state all come from the tool.
 */
package com.sellenia.ui.tool;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class SelectToolController extends ToggleButton implements ToolSelect {

    protected final ToolContext toolContext;
    protected final Tool tool;

    public SelectToolController(ToolContext toolContext,
                                Tool tool) {
        this.toolContext = toolContext;
        this.tool = tool;
        this.setOnAction(e -> select());
        this.setStyle("-fx-background-color: transparent");
        // The hover tint applies only while the button is unselected, so it never replaces the
        // selected background.
        this.hoverProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue != null && !isSelected()){
                if (newValue){
                    this.setStyle("-fx-background-color: #d8e6f2");
                } else {
                    this.setStyle("-fx-background-color: transparent");
                }
            }
        });
        this.setGraphic(tool.getJavaFXIcon());
        this.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tool.getHTMLDescription(), Optional.empty()));
        this.disableProperty().bind(tool.disabledProperty());
        // Called once here so the initial look matches the context before any change is reported.
        updateSelected();
        initActiveToolUpdateListener();
    }

    private void updateSelected(){
        // The comparison runs on the calling thread; only the style and selection change are
        // posted to the JavaFX thread.
        final boolean selected = toolContext.getTool().equals(tool);
        JavaFXUtil.runLaterInJfxThread(() -> {
                if(selected){
                    this.setStyle(SELECTED_BACKGROUND_COLOR);
                } else {
                    this.setStyle("-fx-background-color: transparent");
                }
                this.setSelected(selected);
            }
        );
    }

    private void initActiveToolUpdateListener() {
        toolContext.addActiveToolUpdateListener(this::updateSelected);
    }

    @Override
    public void select() {
        toolContext.setTool(tool);
    }

    @Override
    public boolean hasTool(Tool tool) {
        // Uses the held tool's equals, so for NullTool any NullTool matches.
        return this.tool.equals(tool);
    }

    @Override
    public Tool getTool() {
        return tool;
    }

    public List<Button> getSideButtons(){
        return tool.getSideButtons();
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public String toString() {
        return String.format("%s<%s>", this.getClass().getSimpleName(), tool.getName());
    }
}
