/*
 * Stores the input a rename view shows and forwards the dialog's output, OK and cancel events to a
 * CommandDialogDelegate. Subclasses react through inputChanged and call the protected event
 * methods; events raised before setDelegate are dropped.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

/**
 * Keeps the shown input and passes the dialog's events on to the delegate.
 */
public abstract class BaseRenameView<I, O> implements RenameView<I, O> {

    protected I input;
    private CommandDialogDelegate delegate;

    @Override
    public void setDelegate(CommandDialogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void show(I input) {
        // The input is stored before inputChanged runs, so the subclass already sees the new
        // value.
        this.input = input;
        inputChanged();
    }

    @Override
    public void hide() {
        this.input = null;
    }

    protected abstract void inputChanged();

    protected void outputChanged() {
        if (delegate != null) {
            delegate.outputChanged();
        }
    }

    protected void okPressed() {
        if (delegate != null) {
            delegate.ok();
        }
    }

    protected void cancelPressed() {
        if (delegate != null) {
            delegate.cancel();
        }
    }
}
