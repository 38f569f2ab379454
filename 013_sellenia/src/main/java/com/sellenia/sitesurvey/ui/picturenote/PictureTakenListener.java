package com.sellenia.sitesurvey.ui.picturenote;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Notified after a webcam picture has been written to disk.
 */
public interface PictureTakenListener {

    /**
     *
     * @param path full path to the saved file (included filename)
     * @param file the saved file
     * @param pic the saved picture
     */
    public void pictureTaken(String path,
                             File file, BufferedImage pic);

}
