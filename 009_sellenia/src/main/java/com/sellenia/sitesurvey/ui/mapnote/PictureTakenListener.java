/*
 * Callback handed a picture's file together with its in-memory image.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import java.awt.image.BufferedImage;
import java.io.File;

public interface PictureTakenListener {

    void pictureTaken(final File pictureFile, final BufferedImage image);
}
