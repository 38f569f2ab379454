/*
 * Decides when copying is possible and copies into the shared clipboard. An action registers
 * through addUpdateListeners. Each change of the handle selection, the radio group or the map
 * selection then re-evaluates enablingCondition and pushes the result to that action.
 * actionPerformed gathers the supported elements of the selected handles on the active map and
 * hands them to the clipboard singleton.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Collection;

public class CopyHelper implements EditActionHelper {

    public CopyHelper(HandleSystem handleSystem, ActiveMapSelection activeMapSelection, WallSegmentRepository wallSegmentRepository, NoteContainerRepository noteContainerRepository, AccessPointEditor accessPointService, WindowContext mainWindow) {
        this.handleSystem = handleSystem;
        this.wallSegmentRepository = wallSegmentRepository;
        this.noteContainerRepository = noteContainerRepository;
        this.activeMapSelection = activeMapSelection;
        this.accessPointService = accessPointService;
        this.mainWindow = mainWindow;
    }

    @Override
    public void addUpdateListeners(Enableable enableable) {
        // All three listeners compute the same condition afresh; no result is cached.
        handleSystem.addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        accessPointService.getRadioGroup().addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        activeMapSelection.addSelectionUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
    }

    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    @Override
    public boolean enablingCondition() {
        // A map must be selected. Then a selected simulated radio is enough, or else a non-empty
        // handle selection whose handles include supported elements. Example: a selected map, no
        // radio, and only unsupported handles gives false.
        return activeMapSelection.hasMapSelected()
                && (accessPointService.hasSimulatedRadioSelected()
                || (!handleSystem.isSelectionEmpty() && EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())));
    }

    @Override
    public void actionPerformed() {
        // Nothing is copied unless the window reports focus on a node that enables keyboard
        // shortcuts. The selected object is cast to Map, so it must be one.
        if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            Map activeMap = (Map) activeMapSelection.getSelectedObject();
            Collection<BaseEntity> elementsToCopy = EssClipboardUtils.supportedElements(handleSystem.selectedHandles(), activeMap,
                    wallSegmentRepository, noteContainerRepository, accessPointService);

            EssClipboard.getInstance().copy(elementsToCopy);
        }
    }

    private final HandleSystem handleSystem;
    private final WallSegmentRepository wallSegmentRepository;
    private final NoteContainerRepository noteContainerRepository;
    private final ActiveMapSelection activeMapSelection;
    private final AccessPointEditor accessPointService;
    private final WindowContext mainWindow;
}
