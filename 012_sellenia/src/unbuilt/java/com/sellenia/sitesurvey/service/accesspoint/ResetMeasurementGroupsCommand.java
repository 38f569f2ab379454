/*
 * Undoable command that resets the measurement groups. execute runs a
 * MeasurementGroupResetOperation through AtomicOperation and keeps the Undoable it yields, which
 * undo and redo then call.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

public class ResetMeasurementGroupsCommand implements Command {

    /**
     * Set only in execute, so execute must run before undo or redo.
     */
    private Undoable undoable;
    private final AccessPointService accessPointService;

    public ResetMeasurementGroupsCommand(AccessPointService accessPointService) {
        this.accessPointService = accessPointService;
    }
    
    @Override
    public void execute() throws CommandException {
        MeasurementGroupResetOperation resetOperation = new MeasurementGroupResetOperation(this.accessPointService);
        // The reset runs as one atomic operation, so a single undo reverts both the reset and the
        // group update that follows it.
        AtomicOperation op = AtomicOperation.execute(resetOperation);
        this.undoable = op.asUndoable();
    }

    @Override
    public void undo() {
        this.undoable.undo();
    }

    @Override
    public void redo() {
        this.undoable.redo();
    }

}
