/*
 * Turns a WallTypeData color into two observable properties for drawing: the fill is the color
 * itself and the line is that color darkened twice.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class WallTypeObservableColors {

    private final ObjectProperty<Color> lineColor;
    private final ObjectProperty<Color> fillColor;
    
    public WallTypeObservableColors(WallTypeData wallTypeData) {
        this.lineColor = new SimpleObjectProperty<>();
        this.fillColor = new SimpleObjectProperty<>();
        revalidateColors(wallTypeData);
    }
    
    /**
     * Can be called again with new data to update both properties in place, so anything bound to
     * them picks up the change without rebinding.
     */
    public void revalidateColors(WallTypeData wallTypeData) {
        lineColor.set(wallTypeData.getColor().darker().darker());
        fillColor.set(wallTypeData.getColor());
    }
    
    public ObjectProperty<Color> lineColorPropery() {
        return lineColor;
    }
    
    public ObjectProperty<Color> fillColorPropery() {
        return fillColor;
    }
}
