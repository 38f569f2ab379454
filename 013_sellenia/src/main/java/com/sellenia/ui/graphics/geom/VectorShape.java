/*
 * Base for shapes defined by Vector2D points that render to a GeneralPath, with helpers that move
 * to or draw lines to a vector point.
 */
package com.sellenia.ui.graphics.geom;

import com.sellenia.commons.math.Vector2D;

import java.awt.geom.GeneralPath;

public abstract class VectorShape {

    public abstract GeneralPath toPath();

    /**
     * Coordinates are narrowed from double to float because GeneralPath stores them in single
     * precision here.
     */
    protected static void moveTo(GeneralPath path, Vector2D point){
        path.moveTo((float)point.getX(), (float)point.getY());
    }

    protected static void lineTo(GeneralPath path, Vector2D point){
        path.lineTo((float)point.getX(), (float)point.getY());
    }

}
