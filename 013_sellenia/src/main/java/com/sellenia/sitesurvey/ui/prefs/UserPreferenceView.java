/*
 * Builds the preferences dialog from its FXML on the JavaFX thread and wires Cancel, window close
 * and Save to it. Cancel and close only dispose the dialog, while Save first has the content
 * controller write its values into the model. After the build, initSelections fills the controller
 * from the model, so the dialog opens showing the current preferences.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class UserPreferenceView {
    
    public static final String PREFERENCE_FXML = "DefaultUserPreferenceView.fxml";
            
    /**
     * Assigned only inside the deferred task in the constructor, so setVisible depends on that
     * task having run before its own task.
     */
    private ContextDialog<UserPreferenceController> contextDialog;
    
    public UserPreferenceView(WindowContext context, UserPreferenceModel model) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            
           this.contextDialog = new ContextDialogBuilder(context)
                .setFxmlName(getClass().getResource(PREFERENCE_FXML))
                .setDialogTitle(Messages.getString("DefaultUserPreferenceView.DialogTitle"))
                .setLeftButtonAction(() -> contextDialog.dispose())
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setCloseDialogAction(() -> contextDialog.dispose())
                .setRightButtonAction(() -> {
                    final UserPreferenceController contentController = contextDialog.getContentController();
                    contentController.save(model);
                    contextDialog.dispose();
                })
                .setRightButtonText(Messages.getString("SaveAction.Name"))
                .build();

            contextDialog.getContentController().initSelections(model);
         });
    }

    public void setVisible(final boolean visible) {
        JavaFXUtil.runLaterInJfxThread(() -> contextDialog.setVisible(visible));
    }
}
