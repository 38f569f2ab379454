/*
 * Builds the preferences ContextDialog from DefaultUserPreferencesView.fxml on the JavaFX thread
 * and hands the controller the model and the reporting hooks. The save button calls the
 * controller's save and then disposes the dialog; cancel and closing dispose it without saving.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ReportingHooks;

/**
 * Used to open and close the preferences dialog.
 */
public class UserPreferencesView {

    public final static String PREFERENCE_FXML = "DefaultUserPreferencesView.fxml";

    private ContextDialog<UserPreferencesController> contextDialog;

    public UserPreferencesView(WindowContext windowContext,
                               UserPreferencesModel model,
                               ReportingHooks reportingHooks) {
        // contextDialog is assigned only inside this task, so setVisible depends on the task
        // having run first.
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextDialogBuilder contextDialogBuilder = new ContextDialogBuilder(windowContext);
            contextDialog = contextDialogBuilder
                    .setFxmlName(getClass().getResource(PREFERENCE_FXML))
                    .setDialogTitle(Messages.getString("DefaultUserPreferenceView.DialogTitle"))
                    .setLeftButtonAction(() -> contextDialog.dispose())
                    .setLeftButtonText(Messages.getString("CancelAction.Name"))
                    .setCloseDialogAction(() -> contextDialog.dispose())
                    .setRightButtonAction(() -> {
                        // Saving comes before dispose, so the controller still has its dialog
                        // while it writes the choices.
                        contextDialog.getContentController().save();
                        contextDialog.dispose();
                    })
                    .setRightButtonText(Messages.getString("SaveAction.Name"))
                    .build();
            // The controller gets the model and hooks in the same task, right after the dialog is
            // built.
            contextDialog.getContentController().initSelections(model, reportingHooks);
        });
    }

    /**
     * Opens or closes the preferences dialog.
     * @param visible True displays the dialog.
     */
    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }
}
