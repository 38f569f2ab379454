/*
 * An FXML controller that hands an access point's note container, the image handler and the
 * current user name from the project service to the embedded NoteInputController.
 * setForcedSizeListening ties the outer VBox and the note input to the same width and height
 * expressions.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;

import javafx.beans.binding.DoubleExpression;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class EditAccessPointNotesController {

    @FXML
    private NoteInputController noteInputController;

    @FXML
    private VBox containerVBox;
    
    /**
     * Relies on FXML having already injected noteInputController; calling this before the view is
     * loaded would find the field null.
     */
    public void initApNoteData(AccessPointNoteContainer apNoteContainer, NoteImageHandler imageHandler, ProjectService projectService) {
        noteInputController.initNoteFlowController(apNoteContainer, imageHandler, projectService.getCurrentUserName());
    }

    public NoteInputController getNoteInputController() {
        return noteInputController;
    }

    public VBox getContainer() {
        return containerVBox;
    }

    /**
     * The outer box and the note input receive the same expressions, so they resize together.
     */
    public void setForcedSizeListening(DoubleExpression width, DoubleExpression height) {
        LayoutUtil.bindPaneSize(containerVBox, width, height);
        noteInputController.setSizeListening(width, height);
    }
}
