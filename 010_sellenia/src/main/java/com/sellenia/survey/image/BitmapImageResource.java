/*
 * Image resources backed by raster data that can be decoded into a BufferedImage on request.
 */
package com.sellenia.survey.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

public abstract class BitmapImageResource implements ImageResource {

    public abstract BufferedImage getBufferedImage() throws IOException ;

}
