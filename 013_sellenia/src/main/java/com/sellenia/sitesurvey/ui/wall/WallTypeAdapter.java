/*
 * Wraps a wall type for JavaFX use, converting its color between AWT and JavaFX and describing it
 * in the current length unit.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.walls.WallType;

import javafx.scene.paint.Color;

public class WallTypeAdapter {

    private final WallType wallType;
    private final LengthUnitSetting lengthUnitSetting;

    public WallTypeAdapter(WallType wallType, LengthUnitSetting lengthUnitSetting) {
        this.wallType = wallType;
        this.lengthUnitSetting = lengthUnitSetting;
    }

    public WallType getWallType() {
        return wallType;
    }

    public Color getWallTypeColor() {
        return ColorUtils.convertAwtColorToJavaFXColor(wallType.getColor());
    }

    public void setWallTypeColor(Color wallTypeColor) {
        // Writes through to the wrapped wall type, so every holder of that wall type sees the new
        // color.
        this.wallType.setColor(ColorUtils.convertJavaFXColorToAwtColor(wallTypeColor));
    }

    @Override
    public String toString() {
        // The unit is read on each call, so the text follows changes to the length setting.
        return wallType.getDescriptionString(lengthUnitSetting.getLengthUnit());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hash use only the wall type, so two adapters with different length settings
        // are equal.
        result = prime * result + ((wallType == null) ? 0 : wallType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        WallTypeAdapter other = (WallTypeAdapter) obj;
        if (wallType == null) {
            if (other.wallType != null) {
                return false;
            }
        } else if (!wallType.equals(other.wallType)) {
            return false;
        }
        return true;
    }

}
