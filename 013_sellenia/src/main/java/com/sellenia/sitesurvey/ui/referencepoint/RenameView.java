package com.sellenia.sitesurvey.ui.referencepoint;

/**
 * A dialog that shows an input object and lets the user enter its new name as output.
 */
public interface RenameView<I, O> {

    void setDelegate(CommandDialogDelegate delegate);

    void show(I input);

    void hide();

    void setOkEnabled(boolean enabled);

    O getOutput();
}
