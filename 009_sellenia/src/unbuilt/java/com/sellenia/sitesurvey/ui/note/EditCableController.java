/*
 * An FXML controller for a cable's edit panel. It shows the cable's length in the chosen unit,
 * lets the user pick its colour and embeds a NoteInputController for the cable's notes. initialize
 * sets the labels, builds a colour chooser on selectedColor and sizes the note area. initData must
 * then attach the cable, and after that every change to selectedColor is written back to the cable
 * as an AWT colour.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.LengthUnitSetting;

import java.util.Objects;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class EditCableController {
    @FXML
    private VBox container;

    @FXML
    private Label lengthLabel;

    @FXML
    private Label lengthField;

    @FXML
    private Label colorLabel;

    @FXML
    private Pane colorChooser;

    @FXML
    private VBox noteContainer;

    @FXML
    private NoteInputController noteInputController;

    /**
     * The JavaFX colour shared with the chooser; getColor converts it to AWT whenever it is
     * written to the cable.
     */
    private final ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>();

    private Cable cable;

    @FXML
    private void initialize() {
        lengthLabel.setText(Messages.getString("EditLineNote.Length"));
        lengthField.setText("");
        JavaFXStyle.styleLabel(lengthField);

        colorLabel.setText(Messages.getString("EditLineNote.Color"));

        // Black is set before the chooser is created, so the chooser starts on black until
        // initData loads the cable's colour.
        selectedColor.set(Color.BLACK);
        colorChooser.getChildren().add(ColorChooser.createForJfx(selectedColor));
        colorChooser.getStylesheets().add(JavaFXStyle.ROOT_STYLESHEET);

        container.getStyleClass().add("color-default");

        setupContentSizeListening();
    }

    public void initData(Cable cable, LengthUnitSetting lengthUnitSelection, NoteImageHandler imageHandler, ProjectService projectService) {

        // The cable is stored first, because the length text and the colour listener both read
        // this field.
        this.cable = cable;

        setLenghtTextToView(lengthUnitSelection);

        noteInputController.initNoteFlowController(cable, imageHandler, projectService.getCurrentUserName());
        setColorToPicker(cable.getColor());
    }

    private void setLenghtTextToView(LengthUnitSetting lengthUnitSelection) {

        final String cableLengthString = CableTool.createCableLengthString(cable, lengthUnitSelection.getLengthUnit());

        // A null or empty length string falls back to the message keyed
        // EditLineNote.SetScaleMessage.
        if (cableLengthString != null && !cableLengthString.isEmpty()) {
            lengthField.setText(cableLengthString);
        } else {
            lengthField.setText(Messages.getString("EditLineNote.SetScaleMessage"));
        }
    }

    private void setColorToPicker(java.awt.Color color) {
        // A cable with no colour shows as black.
        selectedColor.setValue(color != null ? ColorUtils.convertAwtColorToJavaFXColor(color) : Color.BLACK);

        // The listener is added only after the initial value is set, so loading the cable's own
        // colour does not trigger a write back.
        selectedColor.addListener((observable, oldValue, newValue) -> {
            setNewColorToCable();
        });
    }

    private void setNewColorToCable() {
        java.awt.Color newColor = getColor();

        // Objects.equals also handles a null current colour and skips setting a colour equal to
        // the one already stored.
        if (!Objects.equals(cable.getColor(), newColor)) {
            cable.setColor(newColor);
        }
    }

    public java.awt.Color getColor() {
        return ColorUtils.convertJavaFXColorToAwtColor(selectedColor.getValue());
    }


    NoteInputController getNoteInputController() {
        return noteInputController;
    }

    private void setupContentSizeListening() {
        ReadOnlyDoubleProperty widthProperty = container.widthProperty();
        // The note area gets the container's full width and its height minus a fixed 70 pixels;
        // for example, a container 500 high leaves 430 for the notes.
        DoubleBinding heightPropertyShrunk = container.heightProperty().subtract(70);
        LayoutUtil.bindPaneSize(noteContainer, widthProperty, heightPropertyShrunk);
        noteInputController.setSizeListening(widthProperty, heightPropertyShrunk);
    }

    /**
     * Only the outer container is bound here; the note area follows through the bindings set up in
     * setupContentSizeListening.
     */
    public void setForcedSizeListening(DoubleExpression width, DoubleExpression height) {
        LayoutUtil.bindPaneSize(container, width, height);
    }
}
