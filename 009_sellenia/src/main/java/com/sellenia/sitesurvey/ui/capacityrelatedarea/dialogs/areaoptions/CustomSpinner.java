/*
 * Wraps the standard JavaFX Spinner so that whatever the user typed is parsed and stored as the
 * value before the arrow buttons apply a step. Both step methods call the shared static
 * commitEditorText, which converts the editor text with the value factory's converter, falls back
 * to the supplied default when conversion gives null, and rewrites the editor from the factory's
 * stored value. The static method takes any Spinner, so other spinners can commit their text the
 * same way.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

/**
 * Spinner which commits its editor text before an increment or decrement
 *
 */
public class CustomSpinner<T> extends Spinner<T> {

  /**
   * Used in place of a null result from the converter, so the factory never receives null from a
   * commit.
   */
  private final T defaultValue;


  public CustomSpinner(T defaultValue) {
    super();
    this.defaultValue = defaultValue;
    initStyle();
  }


  private void initStyle() {
    getStyleClass().addAll("split-arrows-horizontal", "spinner-plusminus");
    getEditor().getStyleClass().addAll("textfield-color-default", "button-rounded-middle");
  }


  @Override
  public void increment(int steps) {
    SpinnerValueFactory<T> valueFactory = getValueFactory();
    if (valueFactory == null) {
      throw new IllegalStateException("Can't increment Spinner with a null SpinnerValueFactory");
    }
    // Committing first makes the step start from the typed number. Without it, typing 5 into a
    // spinner holding 3 and pressing plus would give 4, because the factory still holds 3.
    commitEditorText(this, defaultValue); // commit the current value
    valueFactory.increment(steps);
  }


  @Override
  public void decrement(int steps) {
    SpinnerValueFactory<T> valueFactory = getValueFactory();
    if (valueFactory == null) {
      throw new IllegalStateException("Can't decrement Spinner with a null SpinnerValueFactory");
    }
    commitEditorText(this, defaultValue); // commit the current value
    valueFactory.decrement(steps);
  }


  /**
   * Commits the text of the spinner editing input field
   */
  public static <T> void commitEditorText(Spinner<T> spinner, T defaultValue) {
    // A non-editable spinner has no typed text to take in, so its value and editor text are left
    // untouched.
    if (!spinner.isEditable()) {
      return;
    }
    String text = spinner.getEditor().getText();
    SpinnerValueFactory<T> valueFactory = spinner.getValueFactory();
    if (valueFactory != null) {
      StringConverter<T> converter = valueFactory.getConverter();
      if (converter != null) {
        try {
          T value = converter.fromString(text);
          value = (value == null) ? defaultValue : value;
          valueFactory.setValue(value);
          // The text is read back from the factory rather than from value, so the editor shows
          // what the factory actually holds after setValue. Only NumberFormatException is caught
          // here; the handler below restores the display without changing the value.
          spinner.getEditor().setText(converter.toString(valueFactory.getValue()));
        } catch (NumberFormatException nfe) {
          // if commit was unsuccessful, make sure it displays the actual value again
          spinner.getEditor().setText(converter.toString(valueFactory.getValue()));
        }
      }
    }
  }

}
