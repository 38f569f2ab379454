/*
 * Swing-side contract for editing attenuation area parameters: a type choice, lower and upper edge
 * heights, an attenuation value and a colour. Each value has its own add and remove listener pair,
 * and getComponent supplies the AWT component to embed.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

public interface AttenuationAreasParametersView {

    void setAttenuationAreaTypeOptions(List<AttenuationAreaType> attenuationAreaTypeOptions);

    void setSelectedAttenuationAreaType(AttenuationAreaType attenuationAreaTypeSelection);

    AttenuationAreaType getSelectedAttenuationAreaType();

    void addTypeSelectionUpdateListener(UpdateListener updateListener);

    void removeTypeSelectionUpdateListener(UpdateListener updateListener);

    Length getLowerEdgeHeight();

    Length getUpperEdgeHeight();

    Double getAttenuation();

    /**
     * This is java.awt.Color, not the JavaFX Color used by the selection view, so code that
     * bridges the two must convert, as the adapter does through ColorUtils.
     */
    Color getColor();

    void setLowerEdgeHeight(Length lower);

    void setUpperEdgeHeight(Length upperHeight);

    void setAttenuation(double attenuation);

    void setColor(Color color);

    Component getComponent();

    void addUpperEdgeUpdateListener(UpdateListener updateListener);

    void removeUpperEdgeUpdateListener(UpdateListener updateListener);

    void addLowerEdgeUpdateListener(UpdateListener updateListener);

    void removeLowerEdgeUpdateListener(UpdateListener updateListener);

    void addAttenuationUpdateListener(UpdateListener updateListener);

    void removeAttenuationUpdateListener(UpdateListener updateListener);

    void addColorUpdateListener(UpdateListener updateListener);

    void removeColorUpdateListener(UpdateListener updateListener);
}
