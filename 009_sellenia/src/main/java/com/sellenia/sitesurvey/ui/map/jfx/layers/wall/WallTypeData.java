/*
 * Copies a wall type's width, converted to metres, and its AWT color, converted to a JavaFX color,
 * into two final fields at construction, so later changes to the wall type do not show here.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.walls.WallType;

import javafx.scene.paint.Color;

public class WallTypeData {

    private final double thickness;
    
    private final Color color;

    public WallTypeData(WallType wallType) {
        
        thickness = wallType.getWidth().toMetres();
        color = ColorUtils.convertAwtColorToJavaFXColor(wallType.getColor());
    }

    public double getThickness() {
        return thickness;
    }

    public Color getColor() {
        return color;
    }
}
