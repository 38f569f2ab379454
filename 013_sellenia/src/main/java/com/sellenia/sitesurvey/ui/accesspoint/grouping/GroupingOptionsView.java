/*
 * Builds the grouping options dialog from GroupingOptionsDialog.fxml and exposes only a way to
 * show or hide it. The constructor defers all construction to the JavaFX thread, so contextDialog
 * stays null until that task runs, and setVisible relies on it having run. Cancel and the close
 * button only hide the dialog. OK asks the controller to save and hides the dialog only when
 * saving was not cancelled.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import org.apache.log4j.Logger;

public class GroupingOptionsView {

    private static final Logger LOGGER =
        Logger.getLogger(GroupingOptionsView.class);

    private static final String GROUPING_OPTIONS_DIALOG_FXML =
            "GroupingOptionsDialog.fxml";

    private static final int PANE_PREF_WIDTH = 340;

    private static final int TEXT_GAP = 50;

    private ContextDialog<GroupingOptionsController> contextDialog;

    public GroupingOptionsView(WindowContext parent,
                               AccessPointService accessPointService,
                               CommandHistory commandHistory) {

        JavaFXUtil.runLaterInJfxThread(() -> {

            // contextDialog is read when the button fires, and by then the builder below has
            // already assigned it.
            Runnable doAction = () -> {
                boolean shouldClose =
                    contextDialog.getContentController().saveChanges(
                            accessPointService,
                            commandHistory,
                            contextDialog.getDialog());

                if (shouldClose)
                    contextDialog.hide();
            };

            // The title is shortened to fit PANE_PREF_WIDTH - TEXT_GAP, that is 340 - 50 = 290.
            String title = LabeledComponentFitter.eclipsizeText(
                Messages.getString("GroupingOptionsView.title"),
                PANE_PREF_WIDTH - TEXT_GAP);

            contextDialog = new ContextDialogBuilder(parent)
                .setFxmlName(getClass().getResource(
                    GROUPING_OPTIONS_DIALOG_FXML))
                .setDialogTitle(title)
                .setLeftButtonAction(() -> {
                    contextDialog.hide();
                })
                .setLeftButtonText(Messages.getString("GroupingOptionsView.cancel"))
                .setRightButtonAction(() -> {
                    doAction.run();
                })
                .setRightButtonText(
                    Messages.getString("GroupingOptionsView.ok"))
                .setCloseDialogAction(() -> {
                    contextDialog.hide();
                })
                .build();

            // The controller's listener is attached once, right after build, so later refreshes
            // use the same dialog and service.
            contextDialog
                .getContentController()
                .initShowListener(contextDialog, accessPointService);
        });
    }

    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }
}
