/*
 * Implements cut as an undoable command run through the command history. Listeners on the handle
 * selection, the radio group and the map selection re-evaluate the enabling rule. When run, the
 * command copies the supported elements to the clipboard, removes them from the domain inside one
 * atomic operation, keeps the undoable record, and reselects the handles that are not supported.
 * Undo restores the elements and cleans the clipboard. Redo repeats the copy, the removal and the
 * reselection.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Collection;
import java.util.stream.Stream;

public class CutHelper implements EditActionHelper {

    public CutHelper(HandleSystem handleSystem, SiteSurveyDomain domain,
                     ActiveMapSelection activeMapSelection,
                     AccessPointEditor accessPointService,
                     CommandHistory commandExecutor,
                     WindowContext mainWindow) {
        this.handleSystem = handleSystem;
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.mainWindow = mainWindow;
    }

    @Override
    public void addUpdateListeners(Enableable enableable) {
        handleSystem.addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        accessPointService.getRadioGroup().addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        activeMapSelection.addSelectionUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
    }

    @Override
    public boolean enablingCondition() {
        // Requires a selected map, plus either a selected simulated radio or supported elements
        // among a non-empty handle selection.
        return activeMapSelection.hasMapSelected()
                && (accessPointService.hasSimulatedRadioSelected()
                        || (!handleSystem.isSelectionEmpty() && EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())));
    }


    @Override
    public void actionPerformed() {
        // Without focus on a node that enables keyboard shortcuts, no command is created or run.
        if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            commandExecutor.executeQuietly(new Command() {
                // This is a field initialiser of the anonymous command, so the elements are
                // gathered when actionPerformed creates the command, not when execute runs. The
                // selected object must be a Map for the cast.
                private final Collection<BaseEntity> elementsToCopy = EssClipboardUtils.supportedElements(
                        handleSystem.selectedHandles(),
                        (Map) activeMapSelection.getSelectedObject(),
                        domain.getWallSegmentRepository(),
                        domain.getNoteContainerRepository(),
                        accessPointService
                );

                // Stays null until execute has finished its removals. Undo and redo do nothing
                // while it is null, for example after a removal throws.
                private Undoable cutOperation = null;

                @Override
                public void undo() {
                    if (cutOperation != null) {
                        cutOperation.undo();
                        // Besides reversing the removal, undo cleans the clipboard that execute
                        // and redo filled.
                        EssClipboard.getInstance().clean();
                    }
                }

                @Override
                public void redo() {
                    if (cutOperation != null) {
                        EssClipboard.getInstance().copy(elementsToCopy);
                        final Stream<Handle> remainingSelection = handleSystem.selectedHandles().filter(EssClipboardUtils.isSupportedHandle().negate());
                        cutOperation.redo();
                        handleSystem.getHandleSelection().clear();
                        handleSystem.getHandleSelection().select(remainingSelection.toArray(Handle[]::new));
                    }
                }

                @Override
                public boolean isRedoable() {
                    return true;
                }

                @Override
                public void execute() throws CommandException {
                    EssClipboard.getInstance().copy(elementsToCopy);
                    final Stream<Handle> remainingSelection = handleSystem.selectedHandles().filter(EssClipboardUtils.isSupportedHandle().negate());

                    // All removals are grouped in one operation. The finally block completes it
                    // even when a removal throws, and the exception then propagates before
                    // cutOperation is set.
                    AtomicOperation operation =  AtomicOperation.start();
                    try {
                        elementsToCopy.forEach(EssClipboardUtils.removeElements(domain));
                    } finally {
                        operation.complete();
                    }
                    cutOperation = operation.asUndoable();
                    // The selection is cleared and then refilled with the handles that the
                    // isSupportedHandle predicate rejects.
                    handleSystem.getHandleSelection().clear();
                    handleSystem.getHandleSelection().select(remainingSelection.toArray(Handle[]::new));
                }
            });
        }
    }

    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    public ActiveMapSelection getActiveMapSelection() { return activeMapSelection; }

    final HandleSystem handleSystem;
    final SiteSurveyDomain domain;
    final ActiveMapSelection activeMapSelection;
    final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;
    private final WindowContext mainWindow;
}
