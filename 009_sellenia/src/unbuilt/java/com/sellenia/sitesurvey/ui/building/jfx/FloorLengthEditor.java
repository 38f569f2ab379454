/*
 * Builds a one-row editor (a numeric text field, a 3-pixel spacer and a unit label in a GridPane)
 * that shows a floor height or thickness in the current length unit and passes accepted edits to a
 * callback. The shown text is rewritten from the length property whenever the length or the unit
 * changes. A committed number reaches the callback only when it differs from the current length
 * and lies inside the limits; otherwise the field is reset to the model value. Every text change
 * re-checks validity to pick the field's style class. Call destroy when the editor is discarded so
 * the strong listener on the length is removed.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.ui.NumberTextField;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.DecimalFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class FloorLengthEditor {

    private static final DecimalFormat NUMBER_FORMAT = Localization.createDefaultDecimalFormat(2);

    private final ReadOnlyObjectProperty<Length> length;
    private final ReadOnlyObjectProperty<LengthUnit> lengthUnit;
    private final TextField textField;
    private final ChangeListener<Length> changeListener;
    private final GridPane rootPane;
    private final ChangeListener<LengthUnit> lengthUnitListener;
    private final boolean isHeightEditor;

    public FloorLengthEditor(ReadOnlyObjectProperty<Length> length,
                             ReadOnlyObjectProperty<LengthUnit> lengthUnit,
                             Consumer<Double> editedLengthCallback,
                             boolean isHeightEditor) {
        this.length = length;
        this.lengthUnit = lengthUnit;
        this.isHeightEditor = isHeightEditor;

        rootPane = new GridPane();
        rootPane.setMaxHeight(26);

        textField = NumberTextField.createNumberTextField(value -> {
            // The committed value is in the display unit, so it is converted to metres before
            // being compared with the current Length. An unchanged or out-of-range value goes to
            // the else branch, which overwrites the typed text with the model value.
            if (!lengthUnit.get().convertToMeters(value).equals(length.get()) &&
                    isWithinLimits(value)) {

                // The callback gets the number as typed, in the display unit, not in metres.
                editedLengthCallback.accept(value);
            } else {
                updateLength();
            }
        });

        textField.setPrefWidth(58);
        textField.setAlignment(Pos.CENTER_RIGHT);
        // Kept in a field so destroy can remove this exact listener instance.
        changeListener = (ov, oldValue, newValue) -> {
            updateLength();
        };
        length.addListener(changeListener);
        updateLength();

        textField.setText(lengthUnit.get().display(length.get(), NUMBER_FORMAT));

        textField.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
            checkValueValidity();
        });
        // Sets the initial style class before any edit happens.
        checkValueValidity();

        final Label label = new Label(lengthUnit.get().getAbbrev());
        label.getStyleClass().add("building-label");

        // This listener is only registered through a WeakChangeListener, so the field is the
        // strong reference that keeps it alive as long as the editor exists. Without it the
        // listener could be collected and unit changes would stop updating the text and label.
        lengthUnitListener = (ov, oldValue, newValue) -> {
            updateLength();
            label.setText(lengthUnit.get().getAbbrev());
        };
        lengthUnit.addListener(new WeakChangeListener<>(lengthUnitListener));

        rootPane.add(textField, 0, 0);
        final Region region = new Region();
        region.setPrefWidth(3);
        rootPane.add(region, 1, 0);
        rootPane.add(label, 2, 0);
    }

    private void checkValueValidity() {
        boolean invalid = false;
        final Optional<Double> value = NumberParser.parseDouble(textField.getText(),  NUMBER_FORMAT);
        if (!value.isPresent() || !isWithinLimits(value.get())) {
            invalid = true;
        }

        JavaFXStyle.replaceWithStyleClass(textField.getStyleClass(),
                                          invalid ? "textfield-color-invalid" : "textfield-color-default",
                                          "textfield-color-default",
                                          "textfield-color-invalid");
    }

    /**
     * Bounds are inclusive and are converted into the display unit before comparing. Any unit
     * other than METERS is compared in feet.
     */
    private boolean isWithinLimits(Double aDouble) {
        final Length maxLength;
        final Length minLength;
        if (isHeightEditor) {
            maxLength = Floor.getMaximumFloorHeight();
            minLength = Floor.getMinimumFloorHeight();
        } else {
            maxLength = Floor.getMaximumFloorThickness();
            minLength = Floor.getMinimumFloorThickness();
        }
        if (lengthUnit.get().equals(LengthUnit.METERS)) {
            return aDouble >= minLength.toMetres() && aDouble <= maxLength.toMetres();
        } else {
            return aDouble >= minLength.toFeet() && aDouble <= maxLength.toFeet();
        }
    }

    private void updateLength() {
        textField.setText(lengthUnit.get().display(length.get(), NUMBER_FORMAT));
    }

    /**
     * Only the length listener needs removing here.
     */
    public void destroy() {
        // No need to remove the other listener, it's a weak listener
        length.removeListener(changeListener);
    }

    public Pane getRootPane() {
        return rootPane;
    }
}
