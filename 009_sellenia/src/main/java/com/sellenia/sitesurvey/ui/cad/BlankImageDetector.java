/*
 * Reports whether an image is entirely white, scanning rows top to bottom and returning false at
 * the first pixel that is not white.
 */
package com.sellenia.sitesurvey.ui.cad;

import java.awt.image.BufferedImage;

public class BlankImageDetector {

    private BlankImageDetector() {
    }

    private static boolean isPixelWhite(int color) {
        // According to the layout of ARGB
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = (color) & 0xff;

        // The bitwise AND of the channels equals 0xff only when red, green and blue are all 255.
        // Alpha is ignored, so a transparent white pixel still counts as white.
        int code = red & green & blue;
        return code == 0xff;
    }

    /**
     * An image with zero width or height has no pixels to test and is reported as blank.
     */
    public static boolean isImageBlank(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();

        boolean result = true;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!isPixelWhite(image.getRGB(x, y))) {
                    result = false;
                    return result;
                }
            }
        }
        return result;
    }

}
