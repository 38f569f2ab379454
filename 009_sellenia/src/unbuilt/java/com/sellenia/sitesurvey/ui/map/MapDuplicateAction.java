/*
 * Copies the currently selected map. The constructor builds a MapDuplicationService from the map,
 * wall, attenuation area, alignment axis, hole-in-floor and capacity area collaborators, and only
 * that service keeps them. Each action event queues doAction on the JavaFX thread, where the copy
 * runs as one AtomicOperationCommand through the command history.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.application.map.MapDuplicationService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.MapService;
import com.sellenia.support.WallService;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapDuplicateAction extends DisableableAction {
    private final CommandHistory commandExecutor;
    private final ActiveMapSelection activeMapSelection;
    private final MapDuplicationService service;
    private final MapService mapService;
    private final String action = ActionType.DUPLICATE.getTypeAsString();

    public MapDuplicateAction(
            MapService mapService,
            WallService wallService,
            AttenuationAreaTypeManager attenuationAreaTypeManager,
            ActiveMapSelection activeMapSelection,
            CommandHistory commandExecutor,
            AlignmentAxisRepository alignmentAxisRepository,
            HoleInFloorRepository holeInFloorRepository,
            DisableableActionHelper disableableActionHelper,
            CapacityRelatedAreaService capacityRelatedAreaService) {
        super(Messages.getString("MapDuplicateAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.service =
                new MapDuplicationService(mapService,
                        wallService,
                        attenuationAreaTypeManager,
                        alignmentAxisRepository,
                        holeInFloorRepository,
                        capacityRelatedAreaService
                );
        this.mapService = mapService;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
    }

    private void doAction() {
        // Checked again when the queued task runs, because the selection can change between the
        // event and this point; with no map selected, neither analytics nor duplication happen.
        if (!activeMapSelection.hasMapSelected()) return;
        mapService.startAnalyticsUsageTask(action);
        // The map is captured here, so the command copies the map selected at this moment.
        Map selectedMap = activeMapSelection.getSelectedObject();
        // Wrapping service.duplicate in an AtomicOperationCommand hands the whole copy to
        // CommandHistory as a single command.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> service.duplicate(selectedMap)));
        mapService.endAnalyticsUsageTask(action);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Every event is deferred to the JavaFX thread instead of running on the caller's thread.
        return t -> JavaFXUtil.runLaterInJfxThread(this::doAction);
    }
}
