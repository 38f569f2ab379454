/*
 * A settings model with no element behind it: every getter returns a fixed zero, empty or default
 * value, and every setter does nothing, so a view can be bound to it without a real type. It
 * reports meters, the colour ALICEBLUE and a null type, and it treats no name as taken.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.support.UndoManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.scene.paint.Color;

public class EmptyAttenuativeElementSettingsModel<T> extends AttenuativeElementTypeSettingsModel<T> {

    public EmptyAttenuativeElementSettingsModel() {
        // Passes null as the type and wraps a new UndoManager of its own, so this model shares no
        // command history with any other. Because all setters are empty, nothing is ever recorded
        // in it.
        super(LengthUnit.METERS, new UndoableCommandWrapper(new UndoManager()), null);
    }

    /**
     * The height strings are "0", while the width, attenuation, reflection and diffraction strings
     * are "0.0". All numeric getters return zero.
     */
    @Override
    public String getLowerEdgeHeightAsString() {
        return "0";
    }

    @Override
    public String getUpperEdgeHeightAsString() {
        return "0";
    }

    @Override
    public double getUpperEdgeHeight() {
        return 0;
    }

    @Override
    public double getLowerEdgeHeight() {
        return 0;
    }

    @Override
    public String getWidthAsString() {
        return "0.0";
    }

    @Override
    protected double getWidth() {
        return 0.0;
    }

    @Override
    public String getLengthUnitAbbreviation() {
        return "";
    }

    @Override
    public String getAttenuationAsString(FrequencyBand band) {
        return "0.0";
    }

    @Override
    protected double getAttenuation(FrequencyBand band) {
        return 0;
    }

    @Override
    public String getAttenuationUnit() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Color getTypeColor() {
        return Color.ALICEBLUE;
    }

    @Override
    public LengthUnit getLengthUnit() {
        return LengthUnit.METERS;
    }

    @Override
    public String getReflectionAsString(FrequencyBand band) {
        return "0.0";
    }

    @Override
    protected double getReflection(FrequencyBand band) {
        return 0.0;
    }

    @Override
    public String getDiffractionAsString(FrequencyBand band) {
        return "0.0";
    }

    @Override
    protected double getDiffraction(FrequencyBand band) {
        return 0.0;
    }

    /**
     * Each public setter and its protected do-variant ignore their input, so edits made while this
     * model is bound change no value and reach no undo history.
     */
    @Override
    public void setLowerEdgeHeight(String newValue) {
    }

    @Override
    protected void doSetLowerEdgeHeight(Length length) {
    }

    @Override
    public void setUpperEdgeHeight(String newValue) {
    }

    @Override
    protected void doSetUpperEdgeHeight(Length length) {
    }

    @Override
    public void setWidth(String newValue) {
    }

    @Override
    protected void doSetWidth(double width) {
    }

    @Override
    public void setAttenuation(FrequencyBand band, String newValue) {
    }

    @Override
    protected void doSetAttenuation(FrequencyBand band, double attenuation) {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setTypeColor(Color color) {
    }

    @Override
    public void setReflection(String newReflection, FrequencyBand band) {
    }

    @Override
    protected void doSetReflection(double reflection, FrequencyBand band) {

    }

    @Override
    public void setDiffraction(String newDiffraction, FrequencyBand band) {
    }

    @Override
    protected void doSetDiffraction(double diffraction, FrequencyBand band) {

    }

    /**
     * Returns null for the element type, so callers that read getType must handle null while this
     * model is in use.
     */
    @Override
    public T getType() {
        return null;
    }

    /**
     * Always false, so any name entered is accepted as unused.
     */
    @Override
    public boolean isNameAlreadyUsed(String name) {
        return false;
    }
}
