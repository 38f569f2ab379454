/*
 * Adapts an element type to the settings editor: public setters take user text, reject blank,
 * unparsable or negative input, round or clamp it, and pass the result to the subclass's doSet
 * methods. Getters turn stored doubles back into text, with NaN shown as an empty string. Heights
 * become Length values in feet or metres according to the length unit, and the edge setters check
 * each height against the other.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.scene.paint.Color;

public abstract class AttenuativeElementTypeSettingsModel<T> {
  protected final LengthUnit lengthUnit;
  protected final IUndoableCommandWrapper commandExecutor;
  protected final T type;

  public AttenuativeElementTypeSettingsModel(LengthUnit lengthUnit, IUndoableCommandWrapper commandExecutor,
      T type) {
    this.lengthUnit = lengthUnit;
    this.commandExecutor = commandExecutor;
    this.type = type;
  }

  public T getType() {
    return type;
  }

  public LengthUnit getLengthUnit() {
    return lengthUnit;
  }

  public String getLengthUnitAbbreviation() {
    return this.lengthUnit.getAbbrev();
  }

  public String getLowerEdgeHeightAsString() {
    return formatValue(getLowerEdgeHeight());
  }

  public abstract double getLowerEdgeHeight();

  public String getUpperEdgeHeightAsString() {
    return formatValue(getUpperEdgeHeight());
  }

  public abstract double getUpperEdgeHeight();

  public String getWidthAsString() {
    return formatThicknessValue(getWidth());
  }

  protected abstract double getWidth();

  public String getAttenuationAsString(FrequencyBand frequencyBand) {
    return formatValue(getAttenuation(frequencyBand));
  }

  protected abstract double getAttenuation(FrequencyBand frequencyBand);

  public abstract String getAttenuationUnit();

  public abstract String getDescription();

  public abstract String getName();

  public abstract Color getTypeColor();

  public String getReflectionAsString(FrequencyBand frequencyBand) {
    // Unlike the other text getters this is not rounded, and NaN prints as the text NaN.
    return String.valueOf(getReflection(frequencyBand));
  }

  protected abstract double getReflection(FrequencyBand frequencyBand);

  public String getDiffractionAsString(FrequencyBand frequencyBand) {
    return String.valueOf(getDiffraction(frequencyBand));
  }

  protected abstract double getDiffraction(FrequencyBand frequencyBand);

  public void setLowerEdgeHeight(String lowerEdgeHeightText) {
    if (!isValidPositiveDouble(lowerEdgeHeightText)) {
      return;
    }
    // Example: "1.234" becomes 1.23; with an upper edge of 1.0 the value is dropped silently.
    double value = roundToDecimals(Double.parseDouble(lowerEdgeHeightText), 2);
    // A NaN upper edge counts as unset, so any lower edge is accepted.
    if (Double.isNaN(getUpperEdgeHeight()) || value < getUpperEdgeHeight()) {
      doSetLowerEdgeHeight(toLength(value));
    }
  }

  protected abstract void doSetLowerEdgeHeight(Length length);

  public void setUpperEdgeHeight(String upperEdgeHeightText) {
    // Blank or invalid text clears the upper edge by storing NaN, unlike the other setters, which
    // ignore such input.
    if (!isValidPositiveDouble(upperEdgeHeightText)) {
      doSetUpperEdgeHeight(new Length(Double.NaN));
      return;
    }
    Length upperEdgeHeight = toLength(roundToDecimals(Double.parseDouble(upperEdgeHeightText), 2));
    // Must be strictly above the lower edge: with a lower edge of 2.5, "2.5" is ignored.
    if ((upperEdgeHeight).getValue() > getLowerEdgeHeight()) {
      doSetUpperEdgeHeight(upperEdgeHeight);
    }
  }

  protected abstract void doSetUpperEdgeHeight(Length length);

  public void setWidth(String newText) {
    if (!isValidPositiveDouble(newText)) {
      return;
    }
    double widthAsDouble = formatThicknessFromString(newText);

    doSetWidth(widthAsDouble);
  }

  protected abstract void doSetWidth(double widthAsDouble);

  private double formatThicknessFromString(String newText) {
    if (newText == null || newText.isEmpty()) {
      return getWidth();
    }
    double widthAsDouble = roundToDecimals(Double.parseDouble(StringUtils.formatDoubleValueString(newText)), 2);
    // Example: "0.004" rounds to 0.0 and is raised to the 0.01 minimum.
    if (widthAsDouble < 0.01) {
      widthAsDouble = 0.01;
    }
    return widthAsDouble;
  }

  public void setAttenuation(FrequencyBand frequencyBand, String attenuationText) {
    if (!isValidPositiveDouble(attenuationText)) {
      return;
    }

    // Stored as parsed, without rounding; getAttenuationAsString rounds it to one decimal for
    // display.
    doSetAttenuation(frequencyBand, Double.parseDouble(attenuationText));

  }

  protected abstract void doSetAttenuation(FrequencyBand frequencyBand, double attenuationText);

  public abstract void setName(String name);

  public abstract void setTypeColor(Color color);

  public void setReflection(String newText, FrequencyBand frequencyBand) {
    if (isValidPositiveDouble(newText)) {
      final double formattedValue = formatReflection(newText);
      doSetReflection(formattedValue, frequencyBand);
    }
  }

  protected abstract void doSetReflection(double formattedValue, FrequencyBand frequencyBand);

  private double formatReflection(String newText) {
    // Clamped to 0..1, then two decimals: "1.5" gives 1.0 and "0.456" gives 0.46.
    return roundToDecimals(Math.min(Math.max(Double.parseDouble(newText), 0), 1), 2);
  }

  public void setDiffraction(String newText, FrequencyBand frequencyBand) {
    if (isValidPositiveDouble(newText)) {
      final double formattedValue = formatDiffraction(newText);
      doSetDiffraction(formattedValue, frequencyBand);
    }
  }

  protected abstract void doSetDiffraction(double formattedValue, FrequencyBand frequencyBand);

  private double formatDiffraction(String newText) {
    // Clamped to 0..100, then one decimal: "150" gives 100.0 and "12.34" gives 12.3.
    return roundToDecimals(Math.min(Math.max(Double.parseDouble(newText), 0), 100), 1);
  }

  private boolean isValidPositiveDouble(String string) {
    if (string == null || string.isBlank()) {
      return false;
    }
    try {
      double d = Double.parseDouble(string);
      // Zero passes; "-1" and "NaN" fail this comparison, and text Double cannot parse fails
      // through the exception.
      return d >= 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private String formatThicknessValue(double value) {
    if (Double.isNaN(value)) {
      return "";
    } else {
      return Double.toString(roundToDecimals(value, 2));
    }
  }

  private String formatValue(double value) {
    if (Double.isNaN(value)) {
      return "";
    } else {
      return Double.toString(roundToDecimals(value, 1));
    }
  }

  private double roundToDecimals(double value, int decimals) {
    double divisor = Math.pow(10, decimals);
    // Math.round rounds halves up: 1.236 with 2 decimals is 123.6, rounded to 124, giving 1.24.
    return Math.round(value * divisor) / divisor;
  }

  private Length toLength(double value) {
    // Any unit other than FEET is treated as metres.
    return LengthUnit.FEET.equals(lengthUnit) ? Length.feets(value) : Length.metres(value);
  }

  public abstract boolean isNameAlreadyUsed(String typeName);
}
