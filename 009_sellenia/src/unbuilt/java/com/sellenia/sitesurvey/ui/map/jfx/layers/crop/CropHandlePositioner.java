/*
 * Computes the wing rectangles drawn around a crop handle, in map units. The constants are view
 * sizes multiplied by the scale, and each handle name chooses where the rectangle sits relative to
 * the handle point. CORNER_WING_WIDTH also serves the controller and handle data as hit radius and
 * minimum crop size.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import javafx.geometry.Rectangle2D;

public class CropHandlePositioner {


    public static final double CORNER_WING_WIDTH = 30;
    private static final double CORNER_WING_HEIGHT = 5.5;


    /**
     * Corner wings stick out past the corner by shortSide and run inward along the edge. Example:
     * TOP_LEFT at (100, 100), scale 1, X wing gives (94.5, 94.5) with size 30 by 5.5. TOP and
     * BOTTOM centre an X wing on the point, and LEFT and RIGHT centre a Y wing.
     */
    public static Rectangle2D createHandleDimensions(CropHandleName handleName, double positionX, double positionY, double scale, Axis wingAxis) {
        double longSide = CORNER_WING_WIDTH * scale;
        double shortSide = CORNER_WING_HEIGHT * scale;
        double center = longSide / 2;
        boolean isXAxisWing = Axis.X.equals(wingAxis);
        double width = isXAxisWing ? longSide : shortSide;
        double height = isXAxisWing ? shortSide : longSide;
        double posx = 0;
        double posy = 0;

        switch (handleName) {
            case TOP_LEFT -> {
                posx = positionX - shortSide;
                posy = positionY - shortSide;
            }
            case TOP -> {
                posx = positionX - center;
                posy = positionY - shortSide;
            }
            case TOP_RIGHT -> {
                posx = isXAxisWing ? positionX - longSide + shortSide : positionX;
                posy = positionY - shortSide;
            }
            case RIGHT -> {
                posx = positionX;
                posy = positionY - center;
            }
            case BOTTOM_RIGHT -> {
                posx = isXAxisWing ? positionX - longSide + shortSide : positionX;
                posy = isXAxisWing ? positionY : positionY - longSide + shortSide;
            }
            case BOTTOM -> {
                posx = positionX - center;
                posy = positionY;
            }
            case BOTTOM_LEFT -> {
                posx = positionX - shortSide;
                posy = isXAxisWing ? positionY : positionY - longSide + shortSide;
            }
            case LEFT -> {
                posx = positionX - shortSide;
                posy = positionY - center;
            }
        }


        return new Rectangle2D(posx, posy, width, height);
    }

    public enum CropHandleName {
        TOP_LEFT, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT;
    }

}
