/*
 * Opens the cable edit panel in the settings side panel. show builds a closeable titled pane and
 * loads EditCableView.fxml. It then feeds the controller the cable, length unit, image handler and
 * project service, and sizes it to the pane's width and to its height minus 43 pixels. Finally it
 * displays the pane and focuses the note text area. Closing the panel is allowed only when the
 * note input controller reports that the user approves.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.support.LengthUnitSetting;

import java.util.function.BooleanSupplier;

import javafx.scene.layout.BorderPane;

public class EditCableView {

    public static final String EDIT_CABLE_NOTES_TEXT = Messages.getString("LineHandlePopupMenuContributor.EditLineNoteActionName");

    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final Cable cable;
    private final LengthUnitSetting lengthUnitSelection;

    private EditCableController notesController;

    public EditCableView(Cable cable, LengthUnitSetting lengthUnitSelection, NoteImageHandler imageHandler, ProjectService projectService) {
        this.cable = cable;
        this.lengthUnitSelection = lengthUnitSelection;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
    }

    public void show() {
        // The close supplier is created before notesController is assigned. Its lambda reads the
        // field only when the panel closes, so by then it sees the controller set below.
        BorderPane noteInputsPane = SettingsPanelController.createCloseableSettingsPaneWithTitle(EDIT_CABLE_NOTES_TEXT, createCanCloseNotesSupplier());

        final FXViewAndController fxViewAndController = UIUtil.loadView(getClass().getResource("EditCableView.fxml"));
        notesController = (EditCableController) fxViewAndController.getController();
        notesController.initData(cable, lengthUnitSelection ,imageHandler, projectService);
        // The same 43-pixel height reduction is applied in EditMapNotesView.showNotes.
        notesController.setForcedSizeListening(noteInputsPane.widthProperty(), noteInputsPane.heightProperty().subtract(43.0));

        noteInputsPane.setCenter(fxViewAndController.getNode());

        SettingsPanelController.INSTANCE.showSettingsNode(noteInputsPane, null);

        // Focus is requested only after the pane is shown, so the text area is already part of the
        // displayed scene.
        notesController.getNoteInputController().focusTextArea();
    }

    private BooleanSupplier createCanCloseNotesSupplier() {
        return () -> notesController.getNoteInputController().userApprovesClosing();
    }
}
