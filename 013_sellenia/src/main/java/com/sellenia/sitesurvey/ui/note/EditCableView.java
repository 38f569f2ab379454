/*
 * Opens the cable edit dialog on the JavaFX thread and keeps its controller. When the user closes
 * the dialog and the note input approves, it writes the chosen color back to the cable and then
 * disposes the dialog.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.LengthUnitSetting;

import java.awt.Color;
import java.util.Objects;

public class EditCableView {

    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final Cable cable;
    private final LengthUnitSetting lengthUnitSelection;
    private final WindowContext parent;

    private ContextDialog<EditCableController> dialog;
    private EditCableController controller;

    public EditCableView(WindowContext parent, Cable cable, LengthUnitSetting lengthUnitSelection,
            NoteImageHandler imageHandler, ProjectService projectService) {
        this.parent = parent;
        this.cable = cable;
        this.lengthUnitSelection = lengthUnitSelection;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
    }

    public void showDialog() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            dialog = new ContextDialogBuilder(parent)
                    .setDialogTitle(Messages.getString("LineHandlePopupMenuContributor.EditLineNoteActionName"))
                    .setFxmlName(getClass().getResource("EditCableView.fxml"))
                    .setCloseDialogAction(closeAction())
                    .setNoFooter()
                    .build();
            dialog.show();
            // The controller is kept so updateColor can read the chosen color once the dialog
            // closes.
            controller = dialog.getContentController();
            controller.initData(cable, lengthUnitSelection, imageHandler, projectService);
        });
    }

    private Runnable closeAction() {
        return () -> {
            // The color is written only when closing is approved, and it is written before
            // dispose.
            if (dialog.getContentController().getNoteInputController().userApprovesClosing()) {
                updateColor();
                dialog.dispose();
            }
        };
    }

    private void updateColor() {
        final Color color = controller.getColor();
        // Objects.equals handles a null color on either side, and the cable is changed only when
        // the color actually differs.
        if (!Objects.equals(cable.getColor(), color)) {
            cable.setColor(color);
        }
    }
}
