/*
 * Controller behind the rename dialog. rename remembers the axis and shows the view, and the view
 * reports edits through outputChanged and button presses through ok and cancel. OK is enabled only
 * for a non-empty name that differs from the axis's current name. ok sets the new name inside an
 * AtomicOperationCommand run quietly through the command history, then hides the view. Every
 * callback returns early while no view has been set.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.support.CommandHistory;

public class DefaultAlignmentRenameAxisController implements AlignmentAxisRenameController, CommandDialogDelegate {

    private final CommandHistory commandExecutor;
    RenameView<AlignmentAxis, String> view;
    AlignmentAxis alignmentAxis;

    public DefaultAlignmentRenameAxisController(CommandHistory commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void setView(RenameView<AlignmentAxis, String> view) {
        this.view = view;
        // Registers this controller as the view's delegate; without it, edits and button presses
        // never reach this class.
        this.view.setDelegate(this);
    }

    @Override
    public void rename(AlignmentAxis alignmentAxis) {
        this.alignmentAxis = alignmentAxis;
        if (view != null) {
            view.show(alignmentAxis);
        }
    }

    protected boolean verify(String newName) {
        // Needs rename to have run first so that alignmentAxis is set. Example: with the current
        // name "North", "" and "North" are rejected and "North2" is accepted.
        return !newName.isEmpty() && !newName.equals(alignmentAxis.getName());
    }

    private void performCommand() {
        if (view == null) {
            return;
        }
        commandExecutor.executeQuietly(new AtomicOperationCommand( new Runnable() {
            @Override
            public void run() {
                // The text is read from the view when the command runs, not when it was verified.
                alignmentAxis.setName(view.getOutput());
            }
        }));
    }

    @Override
    public void outputChanged() {
        if (view == null) {
            return;
        }
        view.setOkEnabled(verify(view.getOutput()));

    }

    @Override
    public void ok() {
        if (view == null) {
            return;
        }
        performCommand();
        view.hide();
    }

    @Override
    public void cancel() {
        if (view == null) {
            return;
        }
        view.hide();
    }
}
