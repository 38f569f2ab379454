/*
 * Helper routines for custom notes. One reduces note text to its first line and ellipsizes it at
 * 32 characters. Two others load an ImageResource either as an AWT BufferedImage or as a JavaFX
 * Image. Both loaders return null for a null resource, a NullImageResource or a failed read, and
 * log I/O failures as warnings.
 */
package com.sellenia.sitesurvey.ui.customnote;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.EllipsizeMode;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class CustomNoteUtils {
    
    private static final Logger LOGGER = Logger.getLogger(CustomNoteUtils.class);
    private static final String LINE_BREAK = "\n";
    private static final int MAX_STRING_LINE_LENGTH_CHARACTERS = 32;
    
    /**
     * The input must not be null, since contains is called on it directly; e.g. "Roof\nNorth side"
     * is cut to "Roof" before ellipsizing, and text without "\n" is ellipsized whole.
     */
    public static String formatString(String in) {
        if (in.contains(LINE_BREAK)) {
            return StringUtils.ellipsize(in.substring(0, in.indexOf(LINE_BREAK)), MAX_STRING_LINE_LENGTH_CHARACTERS, EllipsizeMode.START);
        }
        return StringUtils.ellipsize(in, MAX_STRING_LINE_LENGTH_CHARACTERS, EllipsizeMode.START);
    }
    
    public static BufferedImage loadImage(ImageResource imageResource) {
        
        if (imageResource == null || imageResource instanceof NullImageResource) {
            return null;
        }
        
        // Try-with-resources closes the stream on every path, and an IOException from opening or
        // reading is logged and ends in null.
        try (InputStream stream = imageResource.openInputStream()) {
            // ImageIO.read also returns null when no registered reader recognises the data.
            return ImageIO.read(stream);
        } catch (IOException e) {
            LOGGER.warn("Loading image failed, " + e, e);
        }
        
        return null;
    }

    public static Image loadJfxImage(ImageResource imageResource) {

        if (imageResource == null || imageResource instanceof NullImageResource) {
            return null;
        }

        try (InputStream stream = imageResource.openInputStream()) {
            // JavaFX Image signals decoding problems through its error state rather than by
            // throwing, so unreadable data can still yield a non-null Image.
            return new Image(stream);
        } catch (IOException e) {
            LOGGER.warn("Loading image failed, " + e, e);
        }

        return null;
    }
}
