/*
 * Builds a one-row grid with a numeric text field and a unit label for editing one floor length.
 * The text shows the current length in the current unit and is rewritten whenever either changes.
 * Committed values are checked against the floor's height or thickness limits and passed to the
 * consumer only when valid and different from the current length. Call destroy to detach the
 * length listener.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.ui.NumberTextField;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.DecimalFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * TextField and LengthUnit Label for editing a floor's height or thickness.
 */
public class FloorLengthEditor {

    private static final String FX_BACKGROUND_COLOR_RED = "-fx-background-color: #F2DEDE"; // RGB(242,222,222)

    /**
     * Shared by display and parsing so text is read back with the same format it was shown in.
     */
    private static final DecimalFormat NUMBER_FORMAT = Localization.createDefaultDecimalFormat(2);

    private final ReadOnlyObjectProperty<Length> length;

    private final ReadOnlyObjectProperty<LengthUnit> lengthUnit;

    private final TextField textField;

    private final ChangeListener<Length> changeListener;

    private final GridPane rootPane;

    /**
     * Kept as a field because it is registered through a WeakChangeListener, which would otherwise
     * let it be collected and stop the label and text from following unit changes.
     */
    private final ChangeListener<LengthUnit> lengthUnitListener;

    /**
     * Selects the height limits when true and the thickness limits when false.
     */
    private final boolean isHeightEditor;

    public FloorLengthEditor(
            ReadOnlyObjectProperty<Length> length,
            ReadOnlyObjectProperty<LengthUnit> lengthUnit,
            Consumer<Double> consumer,
            boolean isHeightEditor) {
        this.length = length;
        this.lengthUnit = lengthUnit;
        this.isHeightEditor = isHeightEditor;
        rootPane = new GridPane();
        rootPane.setMaxHeight(26.0d);

        textField = NumberTextField.createNumberTextField((value) -> {
            // The value is in the current display unit; converting it to metres and comparing with
            // the current length catches a commit that would change nothing.
            if (lengthUnit.get().convertToMeters(value).equals(length.get()) || !isWithinLimits(value)) {
                // unchanged or out of limits: restore the text from the current length
                updateLength();
            } else {
                // The consumer receives the number as typed, in the display unit, not converted.
                consumer.accept(value);
            }
        });
        textField.setPrefWidth(58.0d);
        textField.setAlignment(Pos.CENTER_RIGHT);

        changeListener = (observable, oldValue, newValue) -> {
            updateLength();
        };
        // Strong listener, so destroy must remove it or the editor stays reachable from the length
        // property.
        length.addListener(changeListener);
        updateLength();

        textField.setText(this.lengthUnit.get().display(this.length.get(), NUMBER_FORMAT));

        // Only styles the field while typing: red when the text does not parse or falls outside
        // the limits, plain otherwise; nothing is committed here.
        textField.textProperty().addListener((observable, previousText, newText) -> {
            Optional<Double> parseDouble = NumberParser.parseDouble(newText, NUMBER_FORMAT);
            if (parseDouble.isPresent() && isWithinLimits(parseDouble.get())) {
                textField.setStyle("");
            } else {
                textField.setStyle(FX_BACKGROUND_COLOR_RED);
            }
        });

        Label label = new Label(this.lengthUnit.get().getAbbrev());
        lengthUnitListener = (observable, previousUnit, currentUnit) -> {
            // A unit switch rewrites the text so the same length is shown in the new unit.
            updateLength();
            label.setText(this.lengthUnit.get().getAbbrev());
        };
        lengthUnit.addListener(new WeakChangeListener<>(lengthUnitListener));

        // Column 0 holds the field, column 1 a 3-pixel spacer, column 2 the unit abbreviation.
        rootPane.add(textField, 0, 0);
        Region margin = new Region();
        margin.setPrefWidth(3.0d);
        rootPane.add(margin, 1, 0);
        rootPane.add(label, 2, 0);
    }

    private boolean isWithinLimits(Double value) {
        Length max;
        Length min;
        if (this.isHeightEditor) {
            max = Floor.getMaximumFloorHeight();
            min = Floor.getMinimumFloorHeight();
        } else {
            max = Floor.getMaximumFloorThickness();
            min = Floor.getMinimumFloorThickness();
        }
        // Any unit other than METERS is compared in feet; for example, in feet a typed 10 passes
        // only if it lies between min.toFeet() and max.toFeet(), bounds included.
        if (lengthUnit.get().equals(LengthUnit.METERS)) {
            return min.toMetres() <= value && value <= max.toMetres();
        } else {
            return min.toFeet() <= value && value <= max.toFeet();
        }
    }

    private void updateLength() {
        textField.setText(this.lengthUnit.get().display(this.length.get(), NUMBER_FORMAT));
    }

    public void destroy() {
        // Only the length listener is removed; the unit listener is weak and is not detached here.
        this.length.removeListener(this.changeListener);
    }

    public Pane getRootPane() {
        return rootPane;
    }
}
