/*
 * Contract between the attenuation area type editor and its controller. The view holds the list of
 * types and the selected one, and exposes editable values for the lower and upper edge heights,
 * attenuation factor, type name and colour. Each user edit, selection change, and add or remove
 * button click is reported through its own add and remove listener pair.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

import java.util.List;

import javafx.scene.paint.Color;

public interface AttenuationAreaTypeSelectionView {

    void setAttenuationAreaTypes(List<AttenuationAreaType> attenuationAreaTypes);

    void setSelectedAttenuationAreaType(AttenuationAreaType selectedAttenuationAreaType);

    AttenuationAreaType getSelectedAttenuationAreaType();

    Length getLowerEdgeHeight();

    Length getUpperEdgeHeight();

    AttenuationFactor getAttenuationFactor();

    String getTypeName();

    Color getAttenuationAreaTypeColor();

    void setLowerEdgeHeight(Length lowerEdgeHeight);

    void setUpperEdgeHeight(Length upperEdgeHeight);

    void setAttenuationFactor(AttenuationFactor attenuation);

    void setTypeName(String typeName);

    void setAttenuationAreaTypeColor(Color color);

    /**
     * Update listeners take no arguments, so a listener reads the new state back through the
     * matching getter, such as getSelectedAttenuationAreaType here.
     */
    void addAttenuationAreaTypeSelectedListener(UpdateListener updateListener);

    void removeAttenuationAreaTypeSelectedListener(UpdateListener updateListener);

    void addUpperEdgeChangedListener(UpdateListener updateListener);

    void removeUpperEdgeChangedListener(UpdateListener updateListener);

    void addLowerEdgeChangedListener(UpdateListener updateListener);

    void removeLowerEdgeChangedListener(UpdateListener updateListener);

    void addAttenuationFactorChangedListener(UpdateListener updateListener);

    void removeAttenuationFactorChangedListener(UpdateListener updateListener);

    void addAttenuationAreaTypeColorChangedListener(UpdateListener updateListener);

    void removeAttenuationAreaTypeColorChangedListener(UpdateListener updateListener);

    void addTypeNameChangedListener(UpdateListener updateListener);

    void removeTypeNameChangedListener(UpdateListener updateListener);

    /**
     * The add and remove buttons only raise notifications through these listeners; acting on them
     * is left to whoever registered.
     */
    void addRemoveButtonClickedListener(UpdateListener updateListener);

    void removeRemoveButtonClickedListener(UpdateListener updateListener);

    void addAddButtonClickedListener(UpdateListener updateListener);

    void removeAddButtonClickedListener(UpdateListener updateListener);

    void showDuplicatedTypeNameError();

    LengthUnitSetting getLengthUnitSelection();
}
