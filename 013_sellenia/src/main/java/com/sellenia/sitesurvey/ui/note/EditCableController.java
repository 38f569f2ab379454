/*
 * FXML controller for the cable edit dialog. It shows the cable's length in the current length
 * unit and a color chooser bound to selectedColor, and it embeds a note input controller. getColor
 * returns the chosen color as an AWT color.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.LengthUnitSetting;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class EditCableController {

    @FXML
    private Label lengthLabel;
    @FXML
    private Label lengthField;

    @FXML
    private Label colorLabel;
    @FXML
    private Pane colorChooser;
    @FXML
    private NoteInputController noteInputController;

    /**
     * Holds the color picked in the chooser and is read back by getColor. It is set to black in
     * initialize until initData supplies the cable's color.
     */
    private final ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>();
    private Cable cable;

    @FXML
    private void initialize() {
        selectedColor.set(Color.BLACK);
        lengthLabel.setText(Messages.getString("EditLineNote.Length"));
        lengthField.setText("");
        colorLabel.setText(Messages.getString("EditLineNote.Color"));
        // The chooser is created around selectedColor, so choices made in it show up in this
        // property.
        colorChooser.getChildren().add(ColorChooser.createForJfx(selectedColor));
        this.colorChooser.getStylesheets().add(ColorChooser.getStyle());
    }

    public void initData(Cable cable, LengthUnitSetting lengthUnitSetting, NoteImageHandler imageHandler, ProjectService projectService) {
        // The cable must be stored first, because the length text is computed from this field.
        this.cable = cable;
        setLenghtTextToView(lengthUnitSetting);
        noteInputController.initNoteFlowController(cable, imageHandler, projectService.getCurrentUserName());
        setColorPickerColorToView(cable.getColor());
    }

    private void setLenghtTextToView(LengthUnitSetting lengthUnitSetting) {
        String length = CableTool.createCableLengthString(cable, lengthUnitSetting.getLengthUnit());
        // A null or empty length string leads to the message that comes from the
        // EditLineNote.SetScaleMessage resource key.
        if (length == null || length.isEmpty()) {
            lengthField.setText(Messages.getString("EditLineNote.SetScaleMessage"));
        } else {
            lengthField.setText(length);
        }
    }

    private void setColorPickerColorToView(final java.awt.Color note) {
        // A cable with no color is shown as black. The update is queued on the JavaFX thread
        // because the property is bound to the chooser.
        final Color fxColor = note == null ? Color.BLACK : ColorUtils.convertAwtColorToJavaFXColor(note);
        JavaFXUtil.runLaterInJfxThread(() -> selectedColor.setValue(fxColor));

    }

    public java.awt.Color getColor() {
        return ColorUtils.convertJavaFXColorToAwtColor(this.selectedColor.getValue());
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }
}
