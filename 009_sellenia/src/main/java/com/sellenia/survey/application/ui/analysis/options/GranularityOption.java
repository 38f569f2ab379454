/*
 * Edits the heatmap granularity of a LegendModel as a whole number in a text field. Each edit is
 * filtered by validateGranularityInput. Enter, or any focus change, commits the text through
 * setGranularityFromTextField, which passes the parsed value to the model inside
 * SwingUtilitiesSellenia.runInAwtThread. The shared blockCtr counter turns validation off while
 * the code rewrites the field itself, so its own setText calls do not re-enter the listener.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendModel;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.geometry.Pos;

public class GranularityOption extends VisualizationOption {

    private static final String SPACING_OPTION_TEXT = Messages.getString("LegendPopupMenu.Granularity");

    private final LegendModel model;
    /**
     * Counter shared with the caller. The text listener validates only while it is zero, so every
     * increment needs a matching decrement.
     */
    private final AtomicInteger blockCtr;
    private TextField granularityTextField;
    private int granularityLimitMin;
    private int granularityLimitMax;

    public GranularityOption(LegendModel model, AtomicInteger blockCtr) {
        this.model = model;
        this.blockCtr = blockCtr;
        createGranularityTextField();
        createGranularityTextField();
        optionWithLabel(granularityTextField, SPACING_OPTION_TEXT);
    }

    private void createGranularityTextField() {
        granularityTextField = JavaFXStyle.createStyledTextField("", true, true);
        granularityTextField.setPrefColumnCount(2);
        granularityTextField.setAlignment(Pos.CENTER);

        granularityTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (blockCtr.get() == 0) {
                validateGranularityInput();
            }
        });

        granularityTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                setGranularityFromTextField();
            }
        });
        // Fires on both gaining and losing focus, so leaving the field commits whatever it holds.
        granularityTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            setGranularityFromTextField();
        });

        // populate initial value
        granularityLimitMin = model.granularityLimitMin().intValue();
        granularityLimitMax = model.granularityLimitMax().intValue();
        int granularity = (int) model.granularity().get();
        granularityTextField.setText(Integer.toString(granularity));
    }

    private void setGranularityFromTextField() {
        validateGranularityInput();

        if (granularityTextField.getText().isEmpty()) {
            granularityTextField.setText(Integer.toString((int) model.granularity().get()));
        } else {
            try {
                double newGranularity = Double.parseDouble(granularityTextField.getText());
                // The range check and the model update run inside the handed-off task, against the
                // model's limits at that moment. A value out of range is dropped without feedback.
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // only apply values within the model's granularity limits
                    if (newGranularity <= model.granularityLimitMax().doubleValue()
                            && newGranularity >= model.granularityLimitMin().doubleValue()) {
                        model.granularity().set(newGranularity);
                    }
                });
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }

    private void validateGranularityInput() {
        blockCtr.incrementAndGet();

        try {
            String byString = granularityTextField.getText();
            // Non-digit characters are removed, so "-5" becomes "5" and "1.5" becomes "15".
            if (!byString.matches("[0-9]+")) {
                byString = byString.replaceAll("[^0-9]+", "");
                granularityTextField.setText(byString);
            }

            // Empty text is left as it is while typing, and the finally block still releases the
            // counter.
            if (byString.isEmpty()) {
                return;
            }

            // A digit string too long for an int, such as eleven nines, throws
            // NumberFormatException, and the catch block then restores the model's value.
            int newValue = Integer.parseInt(byString);
            if (newValue < granularityLimitMin || newValue > granularityLimitMax) {
                newValue = getValidValue(newValue, granularityLimitMin);
            }

            String newValueString = Integer.toString(newValue);
            if (!granularityTextField.getText().equals(newValueString)) {
                granularityTextField.setText(newValueString);
            }
        } catch (NumberFormatException e) {
            int granularity = (int) model.granularity().get();
            granularityTextField.setText(Integer.toString(granularity));
        } finally {
            blockCtr.decrementAndGet();
        }
    }

    /**
     * Corrects an out-of-range value once. Zero becomes the second argument, which here is the
     * minimum, and any other value loses its last digit, so with a maximum of 30, typing 250
     * yields 25.
     */
    private int getValidValue(int newValue, int maxValue) {
        if (0 == newValue) {
            return maxValue;
        }
        return newValue / 10;
    }
}
