/*
 * Holds size options shared by note image tags. The caller supplies the tag type and tag name, and
 * the constructor reads width, height and resolution width from the parameter map. It also keeps
 * the segment, which getTagSeg returns.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;
import java.util.Optional;

public class DocxNoteImageTag extends DocxTag {

	public static final String PICTURE_NOTE_IMAGE_TAG 	= "picture-note-image";
	public static final String ACCESS_POINT_NOTE_IMAGE_TAG 	= "ap-note-image";
	public static final String NOTE_IMAGE_TAG 			= "note-image";
	public static final String PICTURE_WIDTH_IN_MILLIS 	= "width-in-millis";
	public static final String PICTURE_HEIGHT_IN_MILLIS = "height-in-millis";
	public static final String PICTURE_WIDTH_IN_INCHES 	= "width-in-inches";
	public static final String PICTURE_HEIGHT_IN_INCHES = "height-in-inches";
	public static final String PICTURE_RESOLUTION_WIDTH = "resolution-width";

	private final DocxTagSegment tagSeg;

	private final double widthInMillis;
	private final double heightInMillis;
	private final double resolutionWidth;

	/**
	 * The tag name is only passed on to the parse helpers, which use it when they report a bad
	 * value.
	 */
	public DocxNoteImageTag(DocxTagType type, DocxTagSegment tagSeg, Map<String, Object> params, String tag) {
		super(type);
		this.tagSeg = tagSeg;
		// Each length is -1 when neither its millimetre key nor its inch key gives a usable value.
		this.widthInMillis = DocxTag.parseLengthAsMillimeters(tagSeg, params, tag, PICTURE_WIDTH_IN_MILLIS, PICTURE_WIDTH_IN_INCHES, -1);
		this.heightInMillis = DocxTag.parseLengthAsMillimeters(tagSeg, params, tag, PICTURE_HEIGHT_IN_MILLIS, PICTURE_HEIGHT_IN_INCHES, -1);
		this.resolutionWidth = DocxTag.parseDouble(tagSeg, params, tag, PICTURE_RESOLUTION_WIDTH, -1);
	}

	public DocxTagSegment getTagSeg() {
		return tagSeg;
	}

	public double getWidthInMillis() {
		return widthInMillis;
	}

	public double getHeightInMillis() {
		return heightInMillis;
	}

	public Optional<Integer> getResolutionWidth() {
		// A zero, negative or unset resolution yields an empty Optional; otherwise the value is
		// truncated to an int.
		if (this.resolutionWidth <= 0) {
			return Optional.empty();
		}

		return Optional.of((int) this.resolutionWidth);
	}

}
