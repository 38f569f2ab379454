/*
 * Tracks one multi-floor import. It collects a status per floor and groups the created maps by
 * building, sorted by floor level. Once the number of distinct floors with a status equals the
 * count given at construction, it notifies the completion listeners and turns the atomic operation
 * begun by start into one undoable command in the command history. The abort flag is only stored
 * here; the controller reads it to skip the remaining downloads.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportTransaction {

    /**
     * Target size for importStatuses; reaching it triggers completion.
     */
    private final int numberOfFloorsToImport;
    private final Map<ScrapedFloor, ImportStatus> importStatuses = new HashMap<>();
    private final UpdateSupport completionListeners = new UpdateSupport();
    private final Map<WcsBuilding, List<FloorToEssMapMapping>> mappings = new HashMap<>();
    private final CommandHistory commandHistory;
    /**
     * Null until start is called; without start, completion notifies listeners but records no
     * undo.
     */
    private AtomicOperation atomicOperation;
    private boolean aborted;

    public ImportTransaction(int floors, CommandHistory history) {
        numberOfFloorsToImport = floors;
        commandHistory = history;
    }

    public void start() {
        atomicOperation = AtomicOperation.start();
    }

    /**
     * Keyed by floor, so a repeated floor overwrites its status and does not advance the count.
     * Example: with 3 floors, the third distinct floor fires the listeners and then records the
     * undo, in that order.
     */
    public void complete(ScrapedFloor floor, ImportStatus status) {
        importStatuses.put(floor, status);
        if (isDone()) {
            completionListeners.stateUpdated();
            if (atomicOperation != null) {
                recordUndo();
            }
        }
    }

    private boolean isDone() {
        return importStatuses.size() == numberOfFloorsToImport;
    }

    private void recordUndo() {
        atomicOperation.complete();
        final Undoable undoable = atomicOperation.asUndoable();
        // The command's execute is empty because the imports were already applied inside the
        // atomic operation. Undo and redo replay the captured undoable, each inside its own new
        // atomic operation that is completed even if replay throws.
        commandHistory.executeAndRecordQuietly(new AbstractCommand() {

            @Override
            public void execute() throws CommandException {

            }

            @Override
            public void undo() {
                AtomicOperation operation = AtomicOperation.start();
                try {
                    undoable.undo();
                } finally {
                    operation.complete();
                }
            }

            @Override
            public void redo() {
                AtomicOperation operation = AtomicOperation.start();
                try {
                    undoable.redo();
                } finally {
                    operation.complete();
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

    public void addMapping(WcsFloor parsedFloor, com.sellenia.survey.model.map.Map map) {
        // Groups by the parsed floor's building and re-sorts by level on each append. Example:
        // levels 2 then 0 in one building give the list [0, 2]. A building's first mapping needs
        // no sort.
        List<FloorToEssMapMapping> floorToEssMapMappings = mappings.get(parsedFloor.getBuilding());
        if (floorToEssMapMappings == null) {
            List<FloorToEssMapMapping> floorsToSort = new ArrayList<>();
            floorsToSort.add(new FloorToEssMapMapping(parsedFloor, map));
            mappings.put(parsedFloor.getBuilding(), floorsToSort);
        } else {
            floorToEssMapMappings.add(new FloorToEssMapMapping(parsedFloor, map));
            Collections.sort(floorToEssMapMappings, new Comparator<FloorToEssMapMapping>() {
                @Override
                public int compare(FloorToEssMapMapping o1, FloorToEssMapMapping o2) {
                    return Integer.valueOf(o1.floor.getLevel()).compareTo(o2.floor.getLevel());
                }
            });
        }
    }

    public Map<WcsBuilding, List<FloorToEssMapMapping>> getMappings() {
        return mappings;
    }

    /**
     * Only sets the flag; nothing here stops a download, and the controller reads it through
     * isAborted before each next floor.
     */
    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
