/*
 * Tracks one batch of floor imports. complete stores each floor's status, and once the number
 * stored equals the floor count given at construction it fires the completion listeners. If start
 * was called, it then closes the atomic operation and pushes it to the command history as one
 * undoable step. It also collects the imported floor-to-map mappings, grouped by building, and
 * holds an abort flag that the caller checks between floors.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.support.CommandHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportTransaction {

    /**
     * Completion is measured only by the number of distinct floors reported. With three floors,
     * reporting A, B and then A again leaves two entries, so the batch is not done.
     */
    private final int numberOfFloorsToImport;
    private final Map<ScrapedFloor, ImportStatus> importStatuses = new HashMap<>();
    private final UpdateSupport completionListeners = new UpdateSupport();
    private final Map<WcsBuilding, List<FloorToEssMapMapping>> mappings = new HashMap<>();
    private final CommandHistory commandExecutor;
    private AtomicOperation atomicOperation;
    private boolean aborted;

    public ImportTransaction(int numberOfFloorsToImport, CommandHistory commandExecutor) {
        this.numberOfFloorsToImport = numberOfFloorsToImport;
        this.commandExecutor = commandExecutor;
    }

    public void start() {
        atomicOperation = AtomicOperation.start();
    }

    public void complete(ScrapedFloor floor, ImportStatus importStatus) {
        importStatuses.put(floor, importStatus);
        // Listeners fire before the undo step is recorded. A later complete for a floor already
        // reported keeps the size at the total, so the listeners fire again.
        if (isDone()) {
            completionListeners.stateUpdated();
            // Without start, no atomic operation exists and no undo step is recorded.
            if (atomicOperation != null) {
                recordUndo();
            }
        }
    }

    private boolean isDone() {
        return importStatuses.size() == numberOfFloorsToImport;
    }

    /**
     * execute is empty because the maps were imported before this command was pushed. undo and
     * redo each run inside a new atomic operation, which is completed in finally even if the
     * undoable throws.
     */
    private void recordUndo() {
        atomicOperation.complete();
        final Undoable undoable = atomicOperation.asUndoable();
        commandExecutor.executeQuietly(new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
            }

            @Override
            public void undo() {
                AtomicOperation redoOperation = AtomicOperation.start();
                try {
                    undoable.undo();
                } finally {
                    redoOperation.complete();
                }
            }

            @Override
            public void redo() {
                AtomicOperation redoOperation = AtomicOperation.start();
                try {
                    undoable.redo();
                } finally {
                    redoOperation.complete();
                }
            }

        });
    }

    public Map<ScrapedFloor, ImportStatus> getImportStatuses() {
        return importStatuses;
    }

    public void onComplete(UpdateListener updateListener) {
        completionListeners.addUpdateListener(updateListener);
    }

    public void addMapping(WcsFloor image, com.sellenia.survey.model.map.Map newMap) {
        // The first mapping for a building creates its list; later mappings are appended and the
        // list is re-sorted by floor level, ascending. Adding level 2 and then level 1 gives the
        // order 1, 2.
        List<FloorToEssMapMapping> mappingList = mappings.get(image.getBuilding());
        if (mappingList == null) {
            List<FloorToEssMapMapping> mappingsList = new ArrayList<>();
            mappingsList.add(new FloorToEssMapMapping(image, newMap));
            mappings.put(image.getBuilding(), mappingsList);
        } else {
            mappingList.add(new FloorToEssMapMapping(image, newMap));
            Collections.sort(mappingList, new Comparator<FloorToEssMapMapping>() {

                @Override
                public int compare(FloorToEssMapMapping o1, FloorToEssMapMapping o2) {
                    return Integer.valueOf(o1.floor.getLevel()).compareTo(Integer.valueOf(o2.floor.getLevel()));
                }

            });
        }
    }

    public Map<WcsBuilding, List<FloorToEssMapMapping>> getMappings() {
        return mappings;
    }

    public void abort() {
        // Only sets the flag; already imported maps and recorded statuses stay as they are.
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
