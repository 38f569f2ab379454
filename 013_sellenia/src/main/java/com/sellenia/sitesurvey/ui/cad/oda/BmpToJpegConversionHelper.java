/*
 * Reads an image file, writes it as a JPEG beside it under the same base name, then deletes the
 * source; an IOException is only logged and leaves the source in place.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class BmpToJpegConversionHelper {

    private static final Logger LOGGER = Logger.getLogger(BmpToJpegConversionHelper.class);

    private BmpToJpegConversionHelper() {
    }

    public static void convert(String pathString) {

        File inputFile = new File(pathString);
        try {
            BufferedImage bImage = ImageIO.read(inputFile);
            // Cuts the path at its last dot, so "C:\out\Layout1.bmp" gives "C:\out\Layout1" and
            // the output becomes "C:\out\Layout1.jpg".
            String filename = pathString.substring(0, pathString.lastIndexOf('.'));
            File outputFile = new File(filename + ".jpg");
            ImageIO.write(bImage, "jpg", outputFile);
            // Reached only when both the read and the write returned without an IOException.
            inputFile.delete();
        } catch (IOException e) {
            LOGGER.error("I/O error in bmp to jpg conversion" + e.getMessage());
        }
    }
}
