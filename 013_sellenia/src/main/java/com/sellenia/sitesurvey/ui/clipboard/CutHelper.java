/*
 * Runs a cut as a command recorded in the command history. The supported selected elements of the
 * active map are copied to the shared clipboard and removed from the domain inside one atomic
 * operation. The selection is then reset to the handles that were not supported. Undo reverses the
 * recorded operation and empties the clipboard, and redo repeats the copy, removal and
 * reselection. Enabling follows the same rule and the same three listeners as copying.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Collection;
import java.util.stream.Stream;

public class CutHelper implements EditActionHelper {
    final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    final SiteSurveyDomain domain;
    final ActiveMapSelection activeMapSelection;
    final AccessPointService accessPointService;
    private final WindowContext mainWindow;

    public CutHelper(HandleSystem handleSystem, SiteSurveyDomain domain, ActiveMapSelection activeMapSelection,
            AccessPointService accessPointService, CommandHistory commandExecutor, WindowContext mainWindow) {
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
        accessPointService.getSelectedRadios().addUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
        activeMapSelection.addSelectionUpdateListener(() -> enableable.setEnabledStateTo(enablingCondition()));
    }

    @Override
    public boolean enablingCondition() {
        // Example: with no map selected the result is false even when simulated radios are
        // selected.
        return activeMapSelection.hasMapSelected() &&
                (accessPointService.hasSimulatedSelected() ||
                        (!handleSystem.isSelectionEmpty() && EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())));
    }

    @Override
    public void actionPerformed() {
        // Without focus on a shortcut-enabling node, no command is created or recorded.
        if (!mainWindow.focusOnKeyboardShortcutEnablingNode()) {
            return;
        }
        commandExecutor.executeAndRecordQuietly(new Command() {
            // Initialized when the anonymous command is created, so the elements are fixed at that
            // moment and reused by every redo.
            private final Collection<BaseEntity> elementsToCopy = EssClipboardUtils.supportedElements(handleSystem.selectedHandles(),
                    activeMapSelection.getSelectedObject(), domain.getWallSegmentRepository(), domain.getCustomNoteRepository(), accessPointService);
            // Stays null until execute finishes; undo and redo do nothing while it is null.
            private Undoable cutOperation = null;

            @Override
            public void undo() {
                // Clearing the clipboard on undo drops what this cut put there.
                if (cutOperation != null) {
                    cutOperation.undo();
                    EssClipboard.getInstance().clean();
                }
            }

            @Override
            public void redo() {
                if (cutOperation != null) {
                    // Copies into the clipboard again before re-running the recorded removal, in
                    // the same order as execute.
                    EssClipboard.getInstance().copy(elementsToCopy);
                    Stream<Handle> unsupportedHandles = handleSystem.selectedHandles()
                            .filter(EssClipboardUtils.isSupportedHandle().negate());
                    cutOperation.redo();
                    handleSystem.getHandleSelection().clear();
                    handleSystem.getHandleSelection().select(unsupportedHandles.toArray(Handle[]::new));
                }
            }

            @Override
            public boolean isRedoable() {
                return true;
            }

            @Override
            public void execute() throws CommandException {
                EssClipboard.getInstance().copy(elementsToCopy);
                Stream<Handle> unsupportedHandles = handleSystem.selectedHandles()
                        .filter(EssClipboardUtils.isSupportedHandle().negate());
                // complete runs in finally so the atomic operation is closed even when a removal
                // throws. The exception then propagates past the next line and cutOperation stays
                // null, so the command cannot be undone or redone.
                AtomicOperation operation = AtomicOperation.start();
                try {
                    elementsToCopy.forEach(EssClipboardUtils.removeElements(domain));
                } finally {
                    operation.complete();
                }
                cutOperation = operation.asUndoable();
                // Clearing first and then selecting the unsupported handles leaves only the
                // handles this cut did not act on selected.
                handleSystem.getHandleSelection().clear();
                handleSystem.getHandleSelection().select(unsupportedHandles.toArray(Handle[]::new));
            }
        });
    }

    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    public ActiveMapSelection getActiveMapSelection() {
        return activeMapSelection;
    }
}
