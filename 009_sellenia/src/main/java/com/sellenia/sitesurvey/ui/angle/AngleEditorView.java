/*
 * Builds a row of three numeric fields for degrees, minutes and seconds, each followed by its unit
 * sign, and fills them from the given sexagesimal angle. Every text edit notifies the registered
 * update listeners. getAngle reads the current text back into a new angle, so listeners call it to
 * see the edited value.
 */
package com.sellenia.sitesurvey.ui.angle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.NumericTextField;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import java.text.DecimalFormat;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class AngleEditorView {
    /**
     * One decimal place is shared by all three fields, so seconds can be entered as 12.5.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    private final TextField degreesField;
    private final NumericTextField minutesField;
    private final TextField secondsField;
    private final SexagesimalAngle angle;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final Node node;

    public AngleEditorView(final SexagesimalAngle angle) {
        // The numbers after the format are 0 and Integer.MAX_VALUE for degrees, 0 and 59 for
        // minutes, and 0 and 59.9 for seconds, each followed by 0 and a localized tooltip.
        degreesField = new NumericTextField(decimalFormat, 0, Integer.MAX_VALUE, 0, Messages.getString("AngleEditorView.DegreesTooltipText")); //$NON-NLS-1$
        minutesField = new NumericTextField(decimalFormat, 0,59, 0, Messages.getString("AngleEditorView.MinutesTooltipText")); //$NON-NLS-1$
        secondsField = new NumericTextField(decimalFormat, 0,59.9, 0, Messages.getString("AngleEditorView.SecondsTooltipText")); //$NON-NLS-1$
        this.angle = angle;
        // The fields are filled before the text listeners are attached, so loading the initial
        // angle fires no update.
        degreesField.setText(String.valueOf(angle.getDegreesComponent()));
        minutesField.setText(String.valueOf(angle.getMinutesComponent()));
        secondsField.setText(String.valueOf(angle.getSecondsComponent()));
        degreesField.textProperty().addListener((observable, oldText, newText) -> updateSupport.stateUpdated());
        minutesField.textProperty().addListener((observable, oldText, newText) -> updateSupport.stateUpdated());
        secondsField.textProperty().addListener((observable, oldText, newText) -> updateSupport.stateUpdated());

        final Pane outhernode = new HBox();
        outhernode.getChildren().add(degreesField);
        outhernode.getChildren().add(new Label("°")); //$NON-NLS-1$
        outhernode.getChildren().add(minutesField);
        outhernode.getChildren().add(new Label("'")); //$NON-NLS-1$
        outhernode.getChildren().add(secondsField);
        outhernode.getChildren().add(new Label("\"")); //$NON-NLS-1$

        node = outhernode;
    }

    public Node getNode() {
        return node;
    }

    public SexagesimalAngle getAngle() {
        // Comma separators become dots before parsing, so "12,5" reads as 12.5. Empty or
        // non-numeric text makes Double.valueOf throw NumberFormatException.
        final Number degrees = Double.valueOf(StringUtils.removeDuplicatedCharacter(degreesField.getText().replace(',', '.'), '.'));
        final Number minutes = Double.valueOf(StringUtils.removeDuplicatedCharacter(minutesField.getText().replace(',', '.'), '.'));
        final Number seconds = Double.valueOf(StringUtils.removeDuplicatedCharacter(secondsField.getText().replace(',', '.'), '.'));

        // Degrees and minutes are truncated to whole numbers, so 12.7 degrees becomes 12, while
        // seconds keep their fraction.
        return new SexagesimalAngle(degrees.intValue(), minutes.intValue(), seconds.doubleValue());
    }

    public void addUpdateListener(final UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    /**
     * These getters are package-private, so only classes in this package can reach the raw fields.
     */
    TextField getDegreesField() {
        return degreesField;
    }

    TextField getMinutesField() {
        return minutesField;
    }

    TextField getSecondsField() {
        return secondsField;
    }
}
