/*
 * Wraps a JavaFX spinner around a bounded integer value factory and passes each change of that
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
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;
import javafx.scene.control.TextField;

public class IntegerSpinner extends Spinner<Integer> {

    private final PushUpdateSupport<Integer> pushSupport = new PushUpdateSupport<>();
    /**
     * Kept so setValue can write an int directly, without casting getValueFactory().
     */
    private final IntegerSpinnerValueFactory integerFactory;

    public IntegerSpinner(int min, int max, int initialValue, int amountToStepBy) {
        super();

        this.integerFactory = new IntegerSpinnerValueFactory(min, max, initialValue, amountToStepBy);
        setValueFactory(integerFactory);
        integerFactory.valueProperty().addListener((observable, oldValue, newValue) -> pushSupport.updated(newValue));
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
            int oldValue = (int) getValueFactory().getValue();
            String newValue = getEditor().getText();
            // Integer.parseInt accepts only whole numbers: with a current value of 4, "7" is
            // applied and reaches the listeners, while "2.5" throws and the editor shows "4"
            // again.
            try {
                setValue(Integer.parseInt(newValue));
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

    public void setValue(int value) {
        integerFactory.setValue(value);
    }
    
    public void addValuePushUpdateListener(PushUpdateListener<Integer> listener) {
        pushSupport.addListener(listener);
    }

}
