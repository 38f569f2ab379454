/*
 * FXML controller for the access point note dialog. It passes the note, the image handler and the
 * current user name to the embedded note input controller, and forwards size limits to it.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.project.ProjectService;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class EditAccessPointNotesController {

    @FXML
    private NoteInputController noteInputController;

    @FXML
    private VBox containerVBox;

    public void initApNoteData(AccessPointNote accessPointNote, NoteImageHandler imageHandler, ProjectService projectService) {
        noteInputController.initNoteFlowController(accessPointNote, imageHandler, projectService.getCurrentUserName());
    }

    public NoteInputController getNoteInputController() {
        return noteInputController;
    }

    public void setOuterSize(double nodeRatioWidth, double nodeRatioHeight) {
        // Caps the outer VBox and then gives the inner note pane the same size.
        containerVBox.setMaxSize(nodeRatioWidth, nodeRatioHeight);
        setInnerSize(nodeRatioWidth, nodeRatioHeight);
    }

    public void setInnerSize(double nodeRatioWidth, double nodeRatioHeight) {
        noteInputController.setOuterPaneSize(nodeRatioWidth, nodeRatioHeight);
    }
}
