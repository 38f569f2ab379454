/*
 * Computes the usable area of the screen that currently holds the mouse pointer by subtracting the
 * system screen insets, such as task bars, from that device's display mode size. getScreenBounds
 * reuses that reduced size and places it at the device's own origin, so on a multi-monitor setup
 * the rectangle follows the pointer's screen.
 */
package com.sellenia.sitesurvey.ui.note;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class DialogHelper {

    public static Dimension getScreenDimensionsWithoutInsets() {
        GraphicsDevice screenGD = MouseInfo.getPointerInfo().getDevice();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(screenGD.getDefaultConfiguration());

        // Example: a 1920x1080 display mode with a 40-pixel bottom inset and no other insets gives
        // 1920x1040.
        int screenWidth = screenGD.getDisplayMode().getWidth() - insets.left - insets.right;
        int screenHeight = screenGD.getDisplayMode().getHeight() - insets.top - insets.bottom;

        return new Dimension(screenWidth, screenHeight);
    }

    public static Rectangle getScreenBounds() {
        GraphicsDevice screenGD = MouseInfo.getPointerInfo().getDevice();
        Dimension screenDimensions = getScreenDimensionsWithoutInsets();

        Rectangle screenDeviceRect = screenGD.getDefaultConfiguration().getBounds();

        // The origin is the device's top-left corner and is not moved by the left or top inset, so
        // only the width and height shrink.
        return new Rectangle((int) screenDeviceRect.getX(),
                             (int) screenDeviceRect.getY(),
                             (int) screenDimensions.getWidth(),
                             (int) screenDimensions.getHeight());
    }
}
