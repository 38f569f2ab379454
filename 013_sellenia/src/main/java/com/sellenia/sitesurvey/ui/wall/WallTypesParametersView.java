/*
 * Contract for a view that edits wall types. It holds a list of types and one selected type, and
 * for that type it exposes heights, width, attenuation, name and colour through paired getters and
 * setters. Each kind of user change, including the add and remove buttons, has its own add and
 * remove listener methods. Duplicate-name errors and closing the type combo box are requested from
 * outside through plain commands.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.wifi.physics.Length;

import java.util.List;

import javafx.scene.paint.Color;

public interface WallTypesParametersView {
    /**
     * Replaces the choosable types; which one ends up selected is set separately through
     * setSelectedWallType.
     */
    public void setWallTypes(List<WallType> wallTypes);

    public void setSelectedWallType(WallType wallType);
    
    public WallType getSelectedWallType();
    
    /**
     * Heights and width are Length values rather than numbers, so the view itself carries the unit
     * returned by getLengthUnitSelection.
     */
    public Length getLowerEdgeHeight();

    public Length getUpperEdgeHeight();

    public Length getWidth();

    public Double getAttenuation();

    public String getTypeName();

    public Color getWallTypeColor();
    
    public void setLowerEdgeHeight(Length value);

    public void setUpperEdgeHeight(Length value);

    public void setWidth(Length value);

    public void setAttenuation(Double value);

    /**
     * Unlike the other setters, this has no matching getter here, so it only feeds the display.
     */
    public void setAttenuationFactor(Double value);
    
    public void setTypeName(String value);

    public void setWallTypeColor(Color value);

    /**
     * Every add method has a remove counterpart that takes the same listener instance.
     */
    public void addWallTypeSelectedListener(UpdateListener listener);
    
    public void removeWallTypeSelectedListener(UpdateListener listener);
    
    public void addUpperEdgeChangedListener(UpdateListener listener);
    
    public void removeUpperEdgeChangedListener(UpdateListener listener);
    
    public void addLowerEdgeChangedListener(UpdateListener listener);
    
    public void removeLowerEdgeChangedListener(UpdateListener listener);
    
    public void addWidthChangedListener(UpdateListener listener);
    
    public void removeWidthChangedListener(UpdateListener listener);
    
    public void addAttenuationChangedListener(UpdateListener listener);

    public void removeAttenuationChangedListener(UpdateListener listener);

    public void addWallTypeColorChangedListener(UpdateListener listener);

    public void removeWallTypeColorChangedListener(UpdateListener listener);
    
    public void addTypeNameChangedListener(UpdateListener listener);

    public void removeTypeNameChangedListener(UpdateListener listener);
    
    public void addRemoveButtonClickedListener(UpdateListener listener);
    
    public void removeRemoveButtonClickedListener(UpdateListener listener);
    
    public void addAddButtonClickedListener(UpdateListener listener);
    
    public void removeAddButtonClickedListener(UpdateListener listener);
    
    /**
     * Takes no argument, so the check for a duplicate name is done by the caller and the view only
     * shows the result.
     */
    public void showDuplicatedTypeNameError();

    public LengthUnitSetting getLengthUnitSelection();
    
    public void closeComboBox();
}
