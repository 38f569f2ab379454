/*
 * Merges the tooltips of several child models into one HTML tooltip at a mouse position.
 * getTooltip returns null while the visible flag is off or survey recording is in any state other
 * than NOT_RECORDING. Otherwise tipsAt polls each child that the current tool allows and keeps
 * only the tips of the highest weight found. combine then joins their texts with line breaks into
 * one item. The active tool from the tool context decides which children are polled, and
 * setVisible switches the whole model on or off.
 */
package com.sellenia.ui.tooltip;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.survey.recorder.ActiveSurveyRecordingState;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.cabletool.CableTooltipModel;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.inspection.MarkerTool;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteTool;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteTooltipModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.tool.ToolContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeTooltipModel implements TooltipModel {

    /**
     * Children are polled in this order, and among equally weighted tips the same order sets the
     * order of the lines and which image wins.
     */
    private final List<TooltipModel> toolTipModels;
    private final ActiveSurveyRecordingState activeSurveyRecordingState;
    private final ToolContext toolContext;

    private boolean visible = true;

    public CompositeTooltipModel(ActiveSurveyRecordingState activeSurveyRecordingState, ToolContext toolContext, TooltipModel... toolTipModels) {
        this.activeSurveyRecordingState = activeSurveyRecordingState;
        this.toolContext = toolContext;
        // Copies the varargs into a new list, so later changes to the caller's array do not reach
        // this model.
        this.toolTipModels = new ArrayList<>(toolTipModels.length);
        this.toolTipModels.addAll(Arrays.asList(toolTipModels));
    }

    @Override
    public TooltipItem getTooltip(double mouseXInModelCoordinates, double mouseYInModelCoordinates) {
        if(visible && activeSurveyRecordingState.getState() == SurveyRecordingState.NOT_RECORDING) {
            List<TooltipItem> tipsAt = tipsAt(mouseXInModelCoordinates, mouseYInModelCoordinates);
            if(tipsAt.isEmpty()) {
                return null;
            } else {
                return combine(tipsAt);
            }
        } else {
            return null;
        }
    }

    private TooltipItem combine(List<TooltipItem> tooltipItems) {
        StringBuilder tooltipTextBuffer = new StringBuilder();
        tooltipTextBuffer.append("<html><body>");

        String[] tooltipTexts = new String[tooltipItems.size()];
        ImageResource tooltipImageResource = null;
        // Overwritten by each item; every item from tipsAt shares one weight and each constant has
        // its own weight, so the result is that shared priority.
        TooltipPriority priority = TooltipPriority.LOW;
        for (int i = 0; i < tooltipItems.size(); i++) {
            TooltipItem tooltipItem = tooltipItems.get(i);
            tooltipTexts[i] = tooltipItem.getText();
            priority = tooltipItem.getPriority();
            // Takes the first item with a real image, skipping null and the NullImageResource
            // placeholder; later images are ignored.
            if(tooltipItem.getImageResource() != null && !(tooltipItem.getImageResource() instanceof NullImageResource)) {
                if(tooltipImageResource == null) {
                    tooltipImageResource = tooltipItem.getImageResource();
                }
            }
        }

        StringUtils.join(tooltipTexts, "<br/>", tooltipTextBuffer);

        tooltipTextBuffer.append("</body></html>");

        // With no real image found, the two-argument constructor fills in the placeholder image.
        if(tooltipImageResource != null) {
            return new TooltipItem(tooltipTextBuffer.toString(), priority, tooltipImageResource);
        } else {
            return new TooltipItem(tooltipTextBuffer.toString(), priority);
        }
    }

    private List<TooltipItem> tipsAt(double mouseXInModelCoordinates, double mouseYInModelCoordinates) {
        // Starts at LOW, the smallest weight of 0, so a LOW tip joins the list until a heavier one
        // appears.
        TooltipPriority highestPriority = TooltipPriority.LOW;
        List<TooltipItem> tipsAtMousePosition = new ArrayList<>();
        for(TooltipModel toolTipModel : toolTipModels) {
            if(shouldTooltipBeShown(toolTipModel)) {
                TooltipItem tooltip = toolTipModel.getTooltip(mouseXInModelCoordinates, mouseYInModelCoordinates);
                if(tooltip != null) {
                    // A heavier tip discards what was gathered so far. Example: for LOW, HIGH,
                    // MEDIUM, HIGH the LOW tip is kept, then cleared by the first HIGH; MEDIUM is
                    // skipped because 5 is less than 10, and both HIGH tips are returned.
                    if(tooltip.getPriority().getWeigth() > highestPriority.getWeigth()) {
                        highestPriority = tooltip.getPriority();
                        // Clear out previous lower priority items
                        tipsAtMousePosition.clear();
                    }
                    if(tooltip.getPriority().getWeigth() == highestPriority.getWeigth()) {
                        tipsAtMousePosition.add(tooltip);
                    }
                }
            }
        }
        return tipsAtMousePosition;
    }

    private boolean shouldTooltipBeShown(TooltipModel toolTipModel) {
        // With no tool context, no tool or no tool name, every child is polled.
        if(toolContext != null && toolContext.getTool() != null && toolContext.getTool().getName() != null) {
            String toolName = toolContext.getTool().getName();
            // The map note and cable tools each show only their own tooltip model, the edit and
            // marker tools show all children, and any other named tool shows none.
            if(toolName.equals(MapNoteTool.TOOL_NAME) && toolTipModel instanceof MapNoteTooltipModel) {
                return true;
            }
            if(toolName.equals(CableTool.TOOL_NAME) && toolTipModel instanceof CableTooltipModel) {
                return true;
            }
            if(toolName.equals(EditTool.TOOL_NAME)) {
                return true;
            }
            if(toolName.equals(MarkerTool.TOOL_NAME)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
