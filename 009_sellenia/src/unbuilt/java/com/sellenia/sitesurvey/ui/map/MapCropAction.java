/*
 * Switches the editor to the crop tool for the selected map and records analytics for the switch.
 * The event handler notes the name of the active tool through ToolSystemProxy before selecting the
 * crop tool. It then reports a floor plan crop-and-rotate usage tagged with the selected map's
 * image format suffix.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapCropAction extends DisableableAction {
    private final ActiveMapSelection activeMapSelection;
    private final ToolSystem toolSystem;
    private final ReportingHooks analyticsService;
    private final String action = CropTool.NAME;

    public MapCropAction(DisableableActionHelper disableableActionHelper, ActiveMapSelection activeMapSelection, ReportingHooks analyticsService, ToolSystem toolSystem) {
        super(Messages.getString("MapCropAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.activeMapSelection = activeMapSelection;
        this.analyticsService = analyticsService;
        this.toolSystem = toolSystem;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return t -> {
            // The crop tool's name serves as the key for the onWarning and onInfo calls that
            // bracket the handler.
            analyticsService.onWarning(action);
            // Stored before the switch, so the name kept is that of the tool active before the
            // crop tool.
            ToolSystemProxy.storeActiveToolName(toolSystem.getToolContext().getTool().getName());
            toolSystem.selectToolByName(CropTool.NAME);
            // Reads the selected map; the disabled condition includes having no map selected.
            TaskParams params = new TaskParams.Builder()
                    .type(activeMapSelection.getSelectedObject().getImageResource().getImageFormatSuffix())
                    .build();
            analyticsService.onToolUsage(AnalyticsToolUsage.FLOORPLAN, ActionType.CROPANDROTATE, params);
            analyticsService.onInfo(action);
        };
    }
}
