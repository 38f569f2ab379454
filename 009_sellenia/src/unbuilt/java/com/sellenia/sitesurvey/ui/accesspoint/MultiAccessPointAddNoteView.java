/*
 * Builds the dialog for typing one note and applying it to a set of access points. The constructor
 * creates the controller, a fixed-height pane holding a text area, and a dialog whose content is
 * that pane; show opens the dialog. Pressing Enter in the text area and clicking the Add button
 * both pass the current text to addAction. addAction delegates to the controller and then disposes
 * the dialog.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.note.DynamicTextArea;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Set;

import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;

public class MultiAccessPointAddNoteView {

        private static final Insets TEXT_FIELD_PADDING = new Insets(10);
        private static final double MAIN_PANE_HEIGHT = 210.0;

        private final ContextDialog<ContextDialogController> multiApNoteAddDialog;
        private final BorderPane mainPane;
        private final MultiAccessPointAddNoteController controller;

        public MultiAccessPointAddNoteView(Set<AccessPoint> editableAps, CommandHistory commandExecutor, ReportingHooks analyticsService,
                                        ProjectService projectService, WindowContext parent) {
            controller = new MultiAccessPointAddNoteController(editableAps, commandExecutor, analyticsService, projectService);

        mainPane = new BorderPane();
        mainPane.setPrefHeight(MAIN_PANE_HEIGHT);

        final DynamicTextArea area = new DynamicTextArea();
        area.setPadding(TEXT_FIELD_PADDING);
        // Enter submits at once with whatever text is in the area; no check for empty text happens
        // on this path or the button path.
        area.addEnterPressedListener(() -> addAction(area.getText()));

        mainPane.setCenter(area);

        multiApNoteAddDialog = new ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString("MultiAccessPointAddNoteAction.Title"))
                .setContentNode(mainPane)
                .setRightButtonText(Messages.getString("NoteInputController.Add"))
                .setRightButtonAction(() -> addAction(area.getText()))
                .build();
    }

    public void show() {
        multiApNoteAddDialog.show();
    }

    /**
     * The note is added before the dialog is disposed; the text was already read by the caller, so
     * disposing cannot lose it, and every call adds a separate note.
     */
    public void addAction(String text) {
        controller.addNote(text);
        multiApNoteAddDialog.dispose();
    }
}
