/*
 * Decides when copying is allowed and copies the supported selected elements of the active map
 * into the shared EssClipboard. addUpdateListeners makes each change to handles, selected radios
 * or the map selection recompute enablingCondition and push the result to the given Enableable.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.dialog.WindowContext;

public class CopyHelper implements EditActionHelper {

    private final HandleSystem handleSystem;
    private final WallSegmentRepository wallSegmentRepository;
    private final CustomNoteRepository customNoteRepository;
    private final ActiveMapSelection activeMapSelection;
    private final AccessPointService accessPointService;
    private final WindowContext mainWindow;

    public CopyHelper(HandleSystem handleSystem, ActiveMapSelection activeMapSelection,
                      WallSegmentRepository wallSegmentRepository, CustomNoteRepository customNoteRepository,
                      AccessPointService accessPointService, WindowContext mainWindow) {
        this.handleSystem = handleSystem;
        this.wallSegmentRepository = wallSegmentRepository;
        this.customNoteRepository = customNoteRepository;
        this.activeMapSelection = activeMapSelection;
        this.accessPointService = accessPointService;
        this.mainWindow = mainWindow;
    }

    @Override
    public void addUpdateListeners(Enableable enableable) {
        // Each of the three listeners re-evaluates the whole condition rather than only the source
        // that changed.
        handleSystem.addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        accessPointService.getSelectedRadios().addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        activeMapSelection.addSelectionUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
    }

    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    @Override
    public boolean enablingCondition() {
        // A map must be selected, and then either a simulated radio is selected or the selected
        // handles include a supported one. Example: a map is selected, no simulated radio is
        // selected, and neither of two selected handles is supported, so the result is false.
        return activeMapSelection.hasMapSelected() &&
                (accessPointService.hasSimulatedSelected() ||
                        (!handleSystem.isSelectionEmpty() && EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())));
    }

    @Override
    public void actionPerformed() {
        // Does nothing unless the main window reports focus on a node that enables keyboard
        // shortcuts.
        if (!mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            return;
        }
        com.sellenia.survey.model.map.Map activeMap = activeMapSelection.getSelectedObject();
        // EssClipboard.copy clears its previous contents, stores the result of each entity's
        // copy() rather than the entity itself, and then notifies its listeners.
        EssClipboard.getInstance().copy(
                EssClipboardUtils.supportedElements(handleSystem.selectedHandles(), activeMap, wallSegmentRepository,
                        customNoteRepository, accessPointService));
    }
}
