/*
 * Merges the tooltips of several child models into one HTML tooltip for a point in image
 * coordinates. Nothing is shown while hidden or while a survey is recording. Otherwise the
 * children allowed by the active tool are asked in order, and only the tips with the highest
 * priority weight found are kept. Those tips are joined with horizontal rules into one item that
 * carries the first real image among them.
 */
package com.sellenia.ui.tooltip;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.survey.recorder.ActiveSurveyRecordingState;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.cabletool.CableTooltipModel;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.inspection.InspectorTool;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteTool;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteTooltipModel;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.ui.tool.ToolContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeTooltipModel implements TooltipModel {

    private final List<TooltipModel> toolTipModels;
    private final ActiveSurveyRecordingState activeSurveyRecordingState;
    private final ToolContext toolContext;
    private boolean visible = true;

    public CompositeTooltipModel(
            ActiveSurveyRecordingState activeSurveyRecordingState,
            ToolContext toolContext,
            TooltipModel... tooltips) {
        this.activeSurveyRecordingState = activeSurveyRecordingState;
        this.toolContext = toolContext;
        toolTipModels = new ArrayList<>(tooltips.length);
        // Children keep the order given here, which is the order their texts appear in the
        // combined tooltip.
        toolTipModels.addAll(Arrays.asList(tooltips));
    }

    @Override
    public TooltipItem getTooltip(double pointInImageCoordinatesX, double pointInImageCoordinatesY) {
        // Any recording state other than NOT_RECORDING suppresses tooltips, as does
        // setVisible(false).
        if (visible && activeSurveyRecordingState.getState() == SurveyRecordingState.NOT_RECORDING) {
            List<TooltipItem> tips = tipsAt(pointInImageCoordinatesX, pointInImageCoordinatesY);
            if (tips.isEmpty()) {
                return null;
            }
            return combine(tips);
        }
        return null;
    }

    /**
     * All tips reaching here share one priority weight, so taking the last tip's priority in the
     * loop gives that shared value. Example: three tips with texts a, b and c give a body of a, b
     * and c separated by hr tags and wrapped in html and body tags.
     */
    private TooltipItem combine(List<TooltipItem> tips) {
        StringBuilder bodyText = new StringBuilder();
        bodyText.append("<html><body>");
        String[] tipText = new String[tips.size()];
        TooltipPriority priority = TooltipPriority.LOW;
        ImageResource imageResource = null;
        for (int i = 0; i < tips.size(); i++) {
            TooltipItem headTooltip = tips.get(i);
            tipText[i] = headTooltip.getText();
            priority = headTooltip.getPriority();
            // Null and NullImageResource images are skipped; the first real image wins and later
            // ones are ignored.
            if (headTooltip.getImageResource() != null
                    && !(headTooltip.getImageResource() instanceof NullImageResource)) {
                if (imageResource == null) {
                    imageResource = headTooltip.getImageResource();
                }
            }
        }
        StringUtils.join(tipText, "<hr/>", bodyText);
        bodyText.append("</body></html>");
        if (imageResource != null) {
            return new TooltipItem(bodyText.toString(), priority, imageResource);
        }
        return new TooltipItem(bodyText.toString(), priority);
    }

    private List<TooltipItem> tipsAt(double x, double y) {
        // Starting the threshold at LOW keeps LOW tips until a heavier tip arrives. Example: a LOW
        // tip, then a heavier one, then another LOW tip leaves only the heavier tip, because the
        // clear drops the first and the last fails the equality check.
        TooltipPriority topTipPriority = TooltipPriority.LOW;
        List<TooltipItem> tips = new ArrayList<>();
        for (TooltipModel tooltipModel : toolTipModels) {
            if (shouldTooltipBeShown(tooltipModel)) {
                TooltipItem tooltip = tooltipModel.getTooltip(x, y);
                if (tooltip != null) {
                    // if tip has higher priority than any other
                    if (tooltip.getPriority().getWeigth() > topTipPriority.getWeigth()) {
                        topTipPriority = tooltip.getPriority();
                        // clear up tips with lower priority, they are not used anymore
                        tips.clear();
                    }

                    if (tooltip.getPriority().getWeigth() == topTipPriority.getWeigth()) {
                        // store tip in head tips
                        tips.add(tooltip);
                    }
                }

            }
        }
        return tips;
    }

    /**
     * With no tool context, tool or tool name every child is shown. The edit and inspector tools
     * show every child, the picture note and cable tools show only their own tooltip model type,
     * and any other tool shows none.
     */
    private boolean shouldTooltipBeShown(TooltipModel tooltescan) {
        if ((this.toolContext == null)
                || (this.toolContext.getTool() == null)
                || (this.toolContext.getTool().getName() == null)) {
            return true;
        }
        String activeToolName = this.toolContext.getTool().getName();
        if (activeToolName.equals(PictureNoteTool.TOOL_NAME)
                && tooltescan instanceof PictureNoteTooltipModel) {
            return true;
        }
        if (activeToolName.equals(CableTool.TOOL_NAME)
                && tooltescan instanceof CableTooltipModel) {
            return true;
        }
        if (activeToolName.equals(EditTool.TOOL_NAME)) {
            return true;
        }
        if (activeToolName.equals(InspectorTool.TOOL_NAME)) {
            return true;
        }
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
