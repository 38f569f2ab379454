/*
 * Owns the grouping options dialog and wires its buttons to the FXML controller's grouping
 * operations. All dialog construction and visibility changes go through runLaterInJfxThread, so
 * the dialog field may still be null right after the constructor returns. Cancel and the window
 * close button hide the dialog. Ungroup and Regroup hide it only when the controller reports that
 * the change was applied. The controller receives its services right after the dialog is built,
 * because it exists only once the FXML has been loaded.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupingOptionsView {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupingOptionsView.class);
    private static final String GROUPING_OPTIONS_DIALOG_FXML = "GroupingOptionsDialog.fxml";
    private static final int PANE_PREF_WIDTH = 340;
    private static final int TEXT_GAP = 50;
    private ContextDialog<GroupingOptionsController> contextDialog;

    public GroupingOptionsView(WindowContext windowContext, AccessPointEditor accessPointEditor,
                               ReportingHooks reportingHooks, CommandHistory commandHistory) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // These runnables are created before contextDialog is assigned, so they read the field
            // through the view only when clicked, not when created.
            var applyVendorLogicAction = separateAction(this);
            var heuristicGroupingAction = regroupAction(this);
            // The title is fitted to 290 pixels, which is the 340 pane width minus the 50 text
            // gap.
            var dialogTitle = LabeledComponentFitter.eclipsizeText(Messages.getString("GroupingOptionsView.title"), PANE_PREF_WIDTH - TEXT_GAP);
            contextDialog = new ContextDialog.ContextDialogBuilder<GroupingOptionsController>(windowContext)
                            .setFxmlName(getClass().getResource(GROUPING_OPTIONS_DIALOG_FXML))
                            .setDialogTitle(dialogTitle)
                            .setLeftButtonAction(() -> contextDialog.hide())
                            .setLeftButtonText(Messages.getString("GroupingOptionsView.cancel"))
                            .setMiddleButtonAction(applyVendorLogicAction)
                            .setMiddleButtonText(Messages.getString("GroupingOptionsView.ungroupAll"))
                            .setRightButtonAction(heuristicGroupingAction)
                            .setRightButtonText(Messages.getString("GroupingOptionsView.regroupAll"))
                            .setCloseDialogAction(() -> contextDialog.hide())
                            .build();
            // The controller only exists once build has loaded the FXML, so services can be
            // injected only at this point.
            contextDialog.getContentController().setupServices(accessPointEditor, reportingHooks, commandHistory);
        });
    }

    /**
     * On the middle button, runs ungroup with the dialog as alert owner and keeps the dialog open
     * if the user cancels.
     */
    private static Runnable separateAction(GroupingOptionsView groupingOptionsView) {
        return () -> {
            if (groupingOptionsView.contextDialog.getContentController().separateMeasurements(groupingOptionsView.contextDialog.getDialog())) {
                groupingOptionsView.contextDialog.hide();
            }
        };
    }

    private static Runnable regroupAction(GroupingOptionsView groupingOptionsView) {
        return () -> {
            if (groupingOptionsView.contextDialog.getContentController().regroupMeasurements(groupingOptionsView.contextDialog.getDialog())) {
                groupingOptionsView.contextDialog.hide();
            }
        };
    }

    /**
     * Routed through the JavaFX-thread helper, as construction is, because the dialog is created
     * there.
     */
    public void setVisible(boolean visible) {
        JavaFXUtil.runLaterInJfxThread(() -> contextDialog.setVisible(visible));
    }
}
