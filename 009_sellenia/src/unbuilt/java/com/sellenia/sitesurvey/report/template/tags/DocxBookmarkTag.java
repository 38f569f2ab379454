/*
 * Reads the options of a survey-bookmark tag from its parameter map: which view to show, three
 * on/off switches, an image size in millimetres and an optional pixel resolution. Each option has
 * a fallback for when its key is absent, and each parser removes the key it reads. Sizes and
 * resolutions use -1 for unset, and the resolution getters turn any non-positive value into an
 * empty Optional.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;
import java.util.Optional;

public class DocxBookmarkTag extends DocxTag {

	public static final String TAG 							= "survey-bookmark";
	public static final String SHOW_TAG 					= "show";
	public static final String SPECTRUM_WATERFALL_TAG 		= "spectrum-waterfall";
	public static final String SIGNALS_TAG 					= "signals";
	public static final String ACTIVE_SURVEY_TAG 			= "active-survey";
	public static final String DENSITY_TAG 					= "density";
	public static final String SHOW_SPECTURM_TAG 			= "show-spectrum";
	public static final String SHOW_SIGNALS_TAG 			= "show-signals";
	public static final String SHOW_OTHER_BAND_TAG 			= "show-other-band";
	public static final String WIDTH_IN_MILLIS 				= "width-in-millis";
	public static final String HEIGHT_IN_MILLIS 			= "height-in-millis";
	public static final String WIDTH_IN_INCHES 				= "width-in-inches";
	public static final String HEIGHT_IN_INCHES 			= "height-in-inches";
	public static final String RESOLUTION_WIDTH 			= "resolution-width";
	public static final String RESOLUTION_HEIGHT 			= "resolution-height";

	private final boolean showSpectrum;
	private final boolean showSignals;
	private final boolean showOtherBand;
	private final String show;
	/**
	 * Millimetres, or -1 when neither the millimetre key nor the inch key gave a usable value.
	 */
	private final double widthInMillis;
	private final double heightInMillis;
	private final double resolutionWidth;
	private final double resolutionHeight;

	public DocxBookmarkTag(DocxTagSegment tagSegment, Map<String, Object> params) {
		super(DocxTagType.BOOKMARK);

		this.show = parseShowTag(tagSegment, params);
		// Spectrum and signals default to shown, and the other band defaults to hidden.
		this.showSpectrum = DocxTag.parseBoolean(tagSegment, params, TAG, SHOW_SPECTURM_TAG, true);
		this.showSignals = DocxTag.parseBoolean(tagSegment, params, TAG, SHOW_SIGNALS_TAG, true);
		this.showOtherBand = DocxTag.parseBoolean(tagSegment, params, TAG, SHOW_OTHER_BAND_TAG, false);
		// A width-in-inches value of "4" becomes 101.6 mm; a millimetre key takes priority over
		// the inch key.
		this.widthInMillis = DocxTag.parseLengthAsMillimeters(tagSegment, params, TAG, WIDTH_IN_MILLIS, WIDTH_IN_INCHES, -1);
		this.heightInMillis = DocxTag.parseLengthAsMillimeters(tagSegment, params, TAG, HEIGHT_IN_MILLIS, HEIGHT_IN_INCHES, -1);
		this.resolutionWidth = DocxTag.parseDouble(tagSegment, params, TAG, RESOLUTION_WIDTH, -1);
		this.resolutionHeight  = DocxTag.parseDouble(tagSegment, params, TAG, RESOLUTION_HEIGHT, -1);
	}

	private String parseShowTag(DocxTagSegment tagSegment, Map<String, Object> params) {
		if (params.containsKey(SHOW_TAG)) {
			String value = parseString(tagSegment, params, SHOW_TAG);
			// The string switch needs an exact, case-sensitive match with one of the four view
			// names; anything else raises DocxException naming the bad value.
			switch (value) {
			case DENSITY_TAG:
				return DENSITY_TAG;
			case SIGNALS_TAG:
				return SIGNALS_TAG;
			case SPECTRUM_WATERFALL_TAG:
				return SPECTRUM_WATERFALL_TAG;
			case ACTIVE_SURVEY_TAG:
				return ACTIVE_SURVEY_TAG;
			default:
				throw DocxException.createUnknownFieldValue(tagSegment, TAG, SHOW_TAG, value);
			}
		} else {
			// Without a show key the density view is used.
			return DENSITY_TAG;
		}
	}

	private String parseString(DocxTagSegment tagSegment, Map<String, Object> params, String key) {
		// The key is removed even when its value is rejected; a non-string value is reported as
		// {...}.
		Object value = params.remove(key);
		if (!(value instanceof String)) {
			throw DocxException.createUnknownFieldValue(tagSegment, TAG, key, "{...}");
		}
		return value.toString();
	}

	public boolean isShowSpectrum() {
		return showSpectrum;
	}

	public boolean isShowSignals() {
		return showSignals;
	}

	public boolean isShowOtherBand() {
		return showOtherBand;
	}

	public double getWidthInMillis() {
		return widthInMillis;
	}

	public double getHeightInMillis() {
		return heightInMillis;
	}

	public Optional<Integer> getResolutionWidth() {
		if (resolutionWidth <= 0) {
			return Optional.empty();
		}
		// A value of zero or less means unset; a positive value is truncated, so 1920.7 gives
		// 1920.
		return Optional.of((int) resolutionWidth);
	}

	public Optional<Integer> getResolutionHeight() {
		if (resolutionHeight <= 0) {
			return Optional.empty();
		}
		return Optional.of((int) resolutionHeight);
	}

	public String getShow() {
		return show;
	}

}
