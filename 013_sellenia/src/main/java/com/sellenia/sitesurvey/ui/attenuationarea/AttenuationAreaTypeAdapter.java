/*
 * Wraps an attenuation area type so JavaFX lists and combo boxes can show it. The wrapper converts
 * the type's colour between AWT and JavaFX, builds its label from the type's description in the
 * current length unit, and hands equality and hashing to the wrapped type, so two adapters around
 * the same type compare equal.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;

import javafx.scene.paint.Color;

public class AttenuationAreaTypeAdapter {

    private final AttenuationAreaType attenuationAreaType;
    private final LengthUnitSetting lengthUnitSelection;

    public AttenuationAreaTypeAdapter(
            AttenuationAreaType attenuationAreaType,
            LengthUnitSetting lengthUnitSelection) {
        this.attenuationAreaType = attenuationAreaType;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    public AttenuationAreaType getAttenuationAreaType() {
        return attenuationAreaType;
    }

    public Color getAttenuationAreaTypeColor() {
        return ColorUtils.convertAwtColorToJavaFXColor(attenuationAreaType.getColor());
    }

    /**
     * The new colour is written into the wrapped type object itself, so every other holder of that
     * same object sees it.
     */
    public void setAttenuationAreaTypeColor(Color color) {
        attenuationAreaType.setColor(ColorUtils.convertJavaFXColorToAwtColor(color));
    }

    @Override
    public String toString() {
        // The label is rebuilt from the unit setting on every call and never cached, so it follows
        // the unit that is current when it is drawn.
        return attenuationAreaType.getDescriptionString(lengthUnitSelection.getLengthUnit());
    }

    @Override
    public int hashCode() {
        return this.attenuationAreaType.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // This needs an exact class match, so an instance of a subclass never equals an adapter
        // and an adapter never equals it, which keeps equals symmetric.
        if (!obj.getClass().equals(getClass())) return false;
        return ((AttenuationAreaTypeAdapter) obj).attenuationAreaType.equals(this.attenuationAreaType);
    }
}
