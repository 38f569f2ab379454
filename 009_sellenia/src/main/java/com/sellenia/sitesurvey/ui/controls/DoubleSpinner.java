/*
 * Wraps a JavaFX spinner around a bounded double value factory and passes each change of that
 * factory's value to listeners added through addValuePushUpdateListener. The constructor builds
 * the factory and attaches the relay before it sets the start value. setValue writes through the
 * same factory, so arrow-button steps and code-driven changes reach listeners by one path. When
 * the spinner is made editable, typed text is committed on Enter or when the editor loses focus.
 */
package com.sellenia.sitesurvey.ui.controls;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory.DoubleSpinnerValueFactory;
import javafx.scene.control.TextField;

public class DoubleSpinner extends Spinner<Double> {

    private final PushUpdateSupport<Double> pushSupport = new PushUpdateSupport<>();
    /**
     * Kept so setValue can write a double directly, without casting getValueFactory().
     */
    private final DoubleSpinnerValueFactory doubleFactory;

    public DoubleSpinner(double min, double max, double initialValue, double amountToStepBy) {
        super();

        this.doubleFactory = new DoubleSpinnerValueFactory(min, max, initialValue, amountToStepBy);
        setValueFactory(doubleFactory);
        doubleFactory.valueProperty().addListener((observable, oldValue, newValue) -> pushSupport.updated(newValue));
        initStyle();
        setValue(initialValue);
    }

    private void initStyle() {
        getStyleClass().add("spinner-default");
        JavaFXStyle.styleTextField(getEditor(), false, true, "button-rounded-middle");
    }

    public void setIsSpinnertEditable(boolean isEditable) {
        setEditable(isEditable);

        // Commits the typed text, or restores the current value if it is not a number
        Runnable action = () -> {
            TextField editor = getEditor();
            double oldValue = (double) getValueFactory().getValue();
            String newValue = getEditor().getText();
            // With a current value of 1.0, the text "2.5" goes through setValue and so reaches the
            // listeners, while "abc" throws and the editor shows "1.0" again.
            try {
                setValue(Double.parseDouble(newValue));
            } catch (NumberFormatException ex) {
                editor.setText(String.valueOf(oldValue));
            }
        };
        if (isEditable) {
            getEditor().setOnAction(event -> {
                action.run();
            });
            // Losing focus also commits, so text that was typed without pressing Enter is still
            // applied or reverted.
            getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    action.run();
                }
            });
        }

    }

    public void setValue(double value) {
        doubleFactory.setValue(value);
    }
    
    public void addValuePushUpdateListener(PushUpdateListener<Double> listener) {
        pushSupport.addListener(listener);
    }

}
