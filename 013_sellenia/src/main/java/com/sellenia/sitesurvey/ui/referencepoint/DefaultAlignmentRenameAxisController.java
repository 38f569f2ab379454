/*
 * Handles renaming an alignment axis through a rename view. rename stores the axis and shows the
 * view. The view reports edits, OK and cancel back through the delegate methods. OK is enabled
 * only when the text is non-empty and differs from the current name. Confirming applies the name
 * through the command history and then hides the view. Every delegate method returns early until a
 * view has been set.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;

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
        // Registers this controller as the view's delegate so that its callbacks reach this
        // controller.
        this.view.setDelegate(this);
    }
    
    @Override
    public void rename(AlignmentAxis link) {
        this.alignmentAxis = link;
        if (this.view != null) {
            this.view.show(this.alignmentAxis);
        }
    }
    
    protected boolean verify(String output) {
        // rename must have set the axis first. With the current name "A", the inputs "" and "A"
        // disable OK, while "B" enables it.
        return (!output.isEmpty() && (!output.equals(this.alignmentAxis.getName())));        
    }

    private void performCommand() {
        if (this.view == null) {
            return;
        }
        this.commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
            // The view's output is read when the command runs, not when it is created.
            this.alignmentAxis.setName(this.view.getOutput());
        }));        
    }

    @Override
    public void outputChanged() {
        if (this.view == null) {
            return;
        }

        this.view.setOkEnabled(verify(view.getOutput()));
    }

    @Override
    public void ok() {
        if (this.view == null) {
            return;
        }
        performCommand();
        this.view.hide();
    }

    @Override
    public void cancel() {
        if (this.view == null) {
            return;
        }
        this.view.hide();
    }
}
