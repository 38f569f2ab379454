/*
 * Holds the image-size settings shared by the picture note, access point note and generic note
 * image tags, parsed from the tag's config map in the constructor. The caller supplies the tag
 * type and the tag name, so one class serves several tag kinds, and the name is passed to each
 * parse call. Unlike the bookmark tag, it reads a resolution width but no resolution height.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;
import java.util.Optional;

public class DocxNoteImageTag extends DocxTag {

    public static final String PICTURE_NOTE_IMAGE_TAG       = "picture-note-image";
    public static final String ACCESS_POINT_NOTE_IMAGE_TAG  = "ap-note-image";
    public static final String NOTE_IMAGE_TAG               = "note-image";
    
    public static final String PICTURE_WIDTH_IN_MILLIS      = "width-in-millis";
    public static final String PICTURE_HEIGHT_IN_MILLIS     = "height-in-millis";
    public static final String PICTURE_WIDTH_IN_INCHES      = "width-in-inches";
    public static final String PICTURE_HEIGHT_IN_INCHES     = "height-in-inches";
    public static final String PICTURE_RESOLUTION_WIDTH     = "resolution-width";
    
    /**
     * Segment this tag was built from, exposed through getTagSeg.
     */
    private final DocxTagSegment tagSeg; 
    private final double widthInMillis;
    private final double heightInMillis;
    private final double widthInInches;
    private final double heightInInches;
    private final double resolutionWidth;
    
    public DocxNoteImageTag(
            DocxTagType tagType,
            DocxTagSegment tagSeg, 
            Map<String, Object> cfg,
            String tagName) {
        super(tagType);
        this.tagSeg = tagSeg;
        // -1 is the fallback for each size. The getters report it, and any other value not above
        // zero, as an empty Optional.
        widthInMillis           = parseDouble(tagSeg, cfg, tagName, PICTURE_WIDTH_IN_MILLIS, -1);
        heightInMillis          = parseDouble(tagSeg, cfg, tagName, PICTURE_HEIGHT_IN_MILLIS, -1);
        widthInInches           = parseDouble(tagSeg, cfg, tagName, PICTURE_WIDTH_IN_INCHES, -1);
        heightInInches          = parseDouble(tagSeg, cfg, tagName, PICTURE_HEIGHT_IN_INCHES, -1);
        resolutionWidth         = parseDouble(tagSeg, cfg, tagName, PICTURE_RESOLUTION_WIDTH, -1);
    }

    public DocxTagSegment getTagSeg() {
        return tagSeg;
    }
    
    /**
     * Millimetre and inch sizes are kept separately and are not converted into one another here.
     */
    public Optional<Double> getWidthInMillis() {
        if (widthInMillis <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Double.valueOf(widthInMillis));
        }
    }

    public Optional<Double> getHeightInMillis() {
        if (heightInMillis <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Double.valueOf(heightInMillis));
        }
    }

    public Optional<Double> getWidthInInches() {
        if (widthInInches <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Double.valueOf(widthInInches));
        }
    }

    public Optional<Double> getHeightInInches() {
        if (heightInInches <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Double.valueOf(heightInInches));
        }
    }

    /**
     * Truncates the parsed double to an int, so 800.6 becomes 800. A value between 0 and 1 passes
     * the positive check and yields 0.
     */
    public Optional<Integer> getResolutionWidth() {
        if (resolutionWidth <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Integer.valueOf((int)resolutionWidth));
        }
    }

}
