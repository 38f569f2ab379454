/*
 * Converts text typed into a DoubleTextField to a double and back, writing each accepted result
 * into the field's value. A lone sign or separator maps to 0, and empty text maps to NaN when no
 * value is allowed. In-range numbers are rounded to the field's number of decimals.
 */
package com.sellenia.ui.util;

import com.sellenia.wifi.physics.Quantity;

import java.text.ParseException;

import javafx.util.StringConverter;

class DoubleTextField$1 extends StringConverter<Double> {
  final DoubleTextField textField;

  DoubleTextField$1(DoubleTextField textField) {
    super();
    this.textField = textField;
  }

  @Override
  public Double fromString(String text) {
    // In case some silly document wants to feed us sign...
    if ("-".equals(text) || text.equals(Character.toString(DoubleTextField.decimalSeparator)) || ("-"+DoubleTextField.decimalSeparator).equals(text)) {
      textField.value = 0.0;
      return 0.0;
    }
    else if (text.equals("") && textField.allowNoValue) {
      textField.value = Double.NaN;
      return Double.NaN;
    }
    else {
      // Make sure that the entered value is within bounds.
      try {
        // Example: with bounds 0 to 10 and one decimal, "12.34" rounds to about 12.3, which is out
        // of range, so the previous value is returned unchanged.
        double v = Quantity.round(textField.numberFormat.parse(text).doubleValue(), textField.numberOfDecimals);
        if (v >= textField.minValue && v <= textField.maxValue) {
          textField.value = v;
          return new Double(v);
        }
        else {
          // Nope, it was not within bounds.
          return new Double(textField.value);
        }
      }
      catch (ParseException pex) {
        textField.value = 0.0;
        return 0.0;
      }
    }
  }

  @Override
  public String toString(Double number) {
    if (Double.isNaN(number)) {
      return "";
    }
    else {
      return textField.numberFormat.format(number);
    }
  }
}
