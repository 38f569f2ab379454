/*
 * Computes one wing rectangle of a crop handle. The rectangle measures 30 by 5.5 units multiplied
 * by the given scale and is placed so that it sits outside the crop area at the handle's corner or
 * edge.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import javafx.geometry.Rectangle2D;

public class CropHandlePositioner {

    private static final double CORNER_WING_HEIGHT = 5.5;
    /**
     * This value is also used as the hit radius and as the minimum crop side, both multiplied by
     * zoom.
     */
    public static final double CORNER_WING_WIDTH = 30;

    public static Rectangle2D createHandleDimensions(CropHandleName name, double x, double y, double scale, Axis axis) {
        double handleWidth = CORNER_WING_WIDTH * scale;
        double handleHeight = CORNER_WING_HEIGHT * scale;
        double halfDimension = handleWidth / 2;
        double resultX;
        double resultY;

        // For an X-axis wing the width is the long side; a Y-axis wing swaps the two sides.
        double cornerWidth = Axis.X.equals(axis) ? handleWidth : handleHeight;
        double cornerHeight = Axis.X.equals(axis) ? handleHeight : handleWidth;


        switch (name) {
            case TOP_LEFT:
                // Example at scale 2 with TOP_LEFT at (100,100) and the X axis: the rectangle is
                // 60 by 11 at (89,89), overhanging the corner by 11 on the outer sides.
                resultX = x - handleHeight;
                resultY = y - handleHeight;
                break;
            case TOP:
                resultX = x - halfDimension;
                resultY = y - handleHeight;
                break;
            case TOP_RIGHT:
                // Shifts the X wing left by width minus height, so its right end lies 11 units
                // past x at scale 2.
                resultX = Axis.X.equals(axis) ? (x - handleWidth + handleHeight) : x;
                resultY = y - handleHeight;
                break;
            case RIGHT:
                resultX = x;
                resultY = y - halfDimension;
                break;
            case BOTTOM_LEFT:
                resultX = x - handleHeight;
                resultY = Axis.X.equals(axis) ? y : (y - handleWidth + handleHeight);
                break;
            case BOTTOM_RIGHT:
                resultX = Axis.X.equals(axis) ? (x - handleWidth + handleHeight) : x;
                resultY = Axis.X.equals(axis) ? y : (y - handleWidth + handleHeight);
                break;
            case BOTTOM:
                resultX = x - halfDimension;
                resultY = y;
                break;
            case LEFT:
                resultX = x - handleHeight;
                resultY = y - halfDimension;
                break;
            default:
                // This branch is unreachable for the eight names below, because each name has its
                // own case.
                resultX = 0;
                resultY = 0;
        }

        return new Rectangle2D(resultX, resultY, cornerWidth, cornerHeight);
    }

    public enum CropHandleName {
        TOP_LEFT, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT;
    }
}
