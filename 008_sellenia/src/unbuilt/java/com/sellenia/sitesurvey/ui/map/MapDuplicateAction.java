/*
 * Action that duplicates the currently selected map. The duplication service is built from the map
 * service, wall service and coverage area repository passed in. The work runs inside an
 * AtomicOperationCommand handed to the command executor's exception-ignoring execute method. The
 * action is enabled only while a map is selected, which is tracked through a selection listener.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.service.map.MapService;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.survey.application.map.MapDuplicationService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.util.BaseAction;

import java.awt.event.ActionEvent;

public class MapDuplicateAction extends BaseAction {

    private static final long serialVersionUID = 1L;

    private final CommandExecutor commandExecutor;
    private final ActiveMapSelection activeMapSelection;
    private final MapDuplicationService service;

    public MapDuplicateAction(MapService mapService, WallService wallService,
            ActiveMapSelection activeMapSelection, CommandExecutor commandExecutor,
            CoverageAreaRepository coverageAreaRepository) {
        super(Messages.getString("MapDuplicateAction.Name"));
        this.service = new MapDuplicationService(mapService, wallService, coverageAreaRepository);
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
        initEnabledListener();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Checked again here because actionPerformed can still be called directly while the action
        // is disabled; with no selection, nothing happens.
        if (!activeMapSelection.hasMapSelected()) {
            return;
        }
        // The map is read before the command is built, so the command duplicates this map even if
        // the selection changes before it runs.
        final Map selectedMap = activeMapSelection.getSelectedObject();

        commandExecutor
                .executeIgnoringException(new AtomicOperationCommand(new Runnable() {

                    @Override
                    public void run() {
                        service.duplicate(selectedMap);
                    }
                }));
    }

    /**
     * Keeps enablement in step with the selection; the direct call afterwards sets the initial
     * state.
     */
    private void initEnabledListener() {
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                setEnabled(activeMapSelection.hasMapSelected());
            }
        });
        setEnabled(activeMapSelection.hasMapSelected());
    }
}
