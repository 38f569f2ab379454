package com.sellenia.sitesurvey.ui.referencepoint;

/**
 * A dialog in which the user renames an object: it shows the object, gives the entered name and
 * reports to its delegate.
 */
public interface RenameView<I, O> {

    void setDelegate(CommandDialogDelegate delegate);

    void show(I input);

    void hide();

    O getOutput();

    void setOkEnabled(boolean enabled);
}
