/*
 * Command that resets measurement groups and radio combinations for access points in one atomic
 * operation, keeping the resulting Undoable for undo and redo.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.accesspoint.grouping.RadioCombinationResetOperation;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

public class ResetMeasurementGroupsCommand extends AbstractCommand {

    /**
     * Only execute sets this, so calling undo or redo before execute throws NullPointerException.
     */
    private Undoable undoable;
    private final AccessPointService context;

    public ResetMeasurementGroupsCommand(AccessPointService context) {
        this.context = context;
    }

    @Override
    public void execute() throws CommandException {
        MeasurementGroupResetOperation e = new MeasurementGroupResetOperation(
                context.getWifiService().getGroupingLogicFactory(),
                context.getAccessPointRepository());
        // The group reset is wrapped inside the radio combination reset, and AtomicOperation runs
        // both together.
        undoable = AtomicOperation.execute(
                new RadioCombinationResetOperation(e,
                        context.getAccessPointRepository())).asUndoable();
    }

    @Override
    public void undo() {
        undoable.undo();
    }

    @Override
    public void redo() {
        undoable.redo();
    }

}
