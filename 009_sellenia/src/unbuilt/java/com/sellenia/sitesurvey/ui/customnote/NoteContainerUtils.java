/*
 * Picks note icons and formats note text for display, and reads image resources into AWT or JavaFX
 * images. The three-argument getNoteIcon checks for a speedtest note first and otherwise falls
 * back to the icon chosen from the comment and image flags. The image loaders return null, not an
 * exception, for null resources, NullImageResource and I/O failures, so callers must handle null.
 */
package com.sellenia.sitesurvey.ui.customnote;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.EllipsizeMode;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteContainerUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoteContainerUtils.class);
    
    private static final String LINE_BREAK = "\n";
    
    private static final String SPEEDTEST_PREFIX = "#Speedtest - Download:";
    
    private static final int MAX_STRING_LINE_LENGTH_CHARACTERS = 32;
    private static final double ICON_SIZE = 16;
    private static final double ICON_SIZE_SPEEDTEST = 14;
    
    public static ImageView getNoteIcon(NoteContainer note, boolean hasComment, boolean hasImage, boolean isThemeWhite) {
        // A null container skips the speedtest check and gets the plain comment or plus icon at
        // the standard size.
        if (note != null && isSpeedtestNote(note)) {
            return getSpeedtestNoteIcon(isThemeWhite);
        }
        return getNoteIcon(hasComment, hasImage, isThemeWhite, ICON_SIZE);
    }
    
    /**
     * True as soon as any note's text contains the prefix anywhere, not only at its start. A
     * container with no notes gives false.
     */
    public static boolean isSpeedtestNote(NoteContainer noteContainer) {
        for (Note note : noteContainer.getNotes()) {
            if (note.getText().contains(SPEEDTEST_PREFIX)) {
                return true;
            }
        }
        return false;
    }
    
    public static ImageView getSpeedtestNoteIcon(boolean isWhite) {
        return (isWhite ? ThemeIcon.SPEEDTEST_NOTE_WHITE : ThemeIcon.SPEEDTEST_NOTE).getImageView(ICON_SIZE_SPEEDTEST);
    }
    
    /**
     * hasImage matters only when hasComment is true. Without a comment, the plus icon is used
     * whatever hasImage is.
     */
    public static ImageView getNoteIcon(boolean hasComment, boolean hasImage, boolean isWhite, double size) {
        ThemeIcon icon;
        if (hasComment) {
            if (hasImage) {
                icon = isWhite ? ThemeIcon.COMMENT_ATTACHMENT_WHITE : ThemeIcon.COMMENT_ATTACHMENT;
            }
            else {
                icon = isWhite ? ThemeIcon.COMMENT_WHITE : ThemeIcon.COMMENT;
            }
        }
        else {
            icon = isWhite ? ThemeIcon.PLUS_WHITE : ThemeIcon.PLUS;
        }
        return icon.getImageView(size);
    }
    
    // Shortens to the first line, ellipsized to the maximum length
    public static String formatString(String s) {
        // Only the text before the first line break is kept. For example, "Room 4\nNear window" is
        // cut to "Room 4" and then passed to ellipsize with the 32-character limit and START mode.
        if (s.contains(LINE_BREAK)) {
            return StringUtils.ellipsize(s.substring(0, s.indexOf(LINE_BREAK)), MAX_STRING_LINE_LENGTH_CHARACTERS, EllipsizeMode.START);
        }
        else {
            return StringUtils.ellipsize(s, MAX_STRING_LINE_LENGTH_CHARACTERS, EllipsizeMode.START);
        }
    }

    public static BufferedImage loadImage(ImageResource imageResource) {
        if (imageResource == null || imageResource instanceof NullImageResource) {
            return null;
        }
        // Try-with-resources closes the stream whether the read succeeds or fails. ImageIO.read
        // itself returns null when no installed reader recognises the data.
        try (InputStream inputStream = imageResource.openInputStream()) {
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            LOGGER.warn("Loading image failed, " + e, e);
            return null;
        }
    }
    
    /**
     * Same null and failure handling as loadImage, but it builds a JavaFX Image from the stream
     * instead of an AWT BufferedImage.
     */
    public static Image loadJfxImage(ImageResource imageResource) {
        if (imageResource == null || imageResource instanceof NullImageResource) {
            return null;
        }
        try (InputStream inputStream = imageResource.openInputStream()) {
            return new Image(inputStream);
        } catch (IOException e) {
            LOGGER.warn("Loading image failed, " + e, e);
            return null;
        }
    }
    
}
