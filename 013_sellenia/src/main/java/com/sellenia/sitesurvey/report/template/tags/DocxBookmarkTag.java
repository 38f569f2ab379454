/*
 * Holds the settings of a "survey-bookmark" template tag, read once from the tag's config map in
 * the constructor. The "show" entry picks what is rendered from four fixed names and defaults to
 * density. Three boolean flags switch spectrum, signals and other-band content on or off. Six
 * numeric settings give the physical size in millimetres or inches and the pixel resolution, and
 * their getters report a value only when it is positive.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;
import java.util.Optional;

public class DocxBookmarkTag extends DocxTag {

    /**
     * Tag name passed with each key to the parse helpers and to the exceptions they raise.
     */
    public static final String TAG = "survey-bookmark";
    
    public static final String SHOW_TAG                 = "show";
    public static final String SPECTRUM_WATERFALL_TAG   = "spectrum-waterfall";
    public static final String SIGNALS_TAG              = "signals";    
    public static final String ACTIVE_SURVEY_TAG        = "active-survey";
    public static final String DENSITY_TAG              = "density";
    public static final String SHOW_SPECTURM_TAG        = "show-spectrum";
    public static final String SHOW_SIGNALS_TAG         = "show-signals";
    public static final String SHOW_OTHER_BAND_TAG      = "show-other-band";
    
    public static final String WIDTH_IN_MILLIS          = "width-in-millis";
    public static final String HEIGHT_IN_MILLIS         = "height-in-millis";
    public static final String WIDTH_IN_INCHES          = "width-in-inches";
    public static final String HEIGHT_IN_INCHES         = "height-in-inches";
    public static final String RESOLUTION_WIDTH         = "resolution-width";
    public static final String RESOLUTION_HEIGHT        = "resolution-height";
    
    private final boolean showSpectrum;
    private final boolean showSignals;
    private final boolean showOtherBand;
    private final String show;
    private final double widthInMillis;
    private final double heightInMillis;
    private final double widthInInches;
    private final double heightInInches;
    private final double resolutionWidth;
    private final double resolutionHeight;
    
    public DocxBookmarkTag(DocxTagSegment tagSeg, Map<String, Object> cfg) {
        super(DocxTagType.BOOKMARK);
        show = parseShowTag(tagSeg, cfg);
        // The last argument is the fallback: spectrum and signals are on, and other band is off.
        showSpectrum = parseBoolean(tagSeg, cfg, TAG, SHOW_SPECTURM_TAG, true);
        showSignals = parseBoolean(tagSeg, cfg, TAG, SHOW_SIGNALS_TAG, true);
        showOtherBand = parseBoolean(tagSeg, cfg, TAG, SHOW_OTHER_BAND_TAG, false);
        // Each size falls back to -1. The getters turn that value, and any zero or negative value
        // written in the template, into an empty Optional.
        widthInMillis           = parseDouble(tagSeg, cfg, TAG, WIDTH_IN_MILLIS, -1);
        heightInMillis          = parseDouble(tagSeg, cfg, TAG, HEIGHT_IN_MILLIS, -1);
        widthInInches           = parseDouble(tagSeg, cfg, TAG, WIDTH_IN_INCHES, -1);
        heightInInches          = parseDouble(tagSeg, cfg, TAG, HEIGHT_IN_INCHES, -1);
        resolutionWidth         = parseDouble(tagSeg, cfg, TAG, RESOLUTION_WIDTH, -1);
        resolutionHeight        = parseDouble(tagSeg, cfg, TAG, RESOLUTION_HEIGHT, -1);
    }
    
    /**
     * Maps the show entry onto one of the four known names, and a missing key gives density. A key
     * that is present but whose value is not one of those names, or is not a string, raises a
     * DocxException. For example, show: signals yields SIGNALS_TAG, while show: heatmap throws.
     */
    private String parseShowTag(DocxTagSegment tagSeg, Map<String, Object> cfg) {
        if (cfg.containsKey(SHOW_TAG)) {
            String showCfg = parseString(tagSeg, cfg, TAG, SHOW_TAG);
            if (showCfg.equals(DENSITY_TAG)) {
                return DENSITY_TAG;
            } else if (showCfg.equals(SIGNALS_TAG)) {
                return SIGNALS_TAG;
            } else if (showCfg.equals(SPECTRUM_WATERFALL_TAG)) {
                return SPECTRUM_WATERFALL_TAG;
            } else if (showCfg.equals(ACTIVE_SURVEY_TAG)) {
                return ACTIVE_SURVEY_TAG;
            } else {
                throw DocxException.createUnknownFieldValue(tagSeg, TAG, SHOW_TAG, showCfg);
            }
        } else {
            return DENSITY_TAG;
        }
    }

    /**
     * The entry is taken out of cfg before it is checked, so the key is consumed even when the
     * value is rejected. A null or non-string value, such as a nested map, is reported with the
     * placeholder text {...} instead of its contents.
     */
    private String parseString(
            DocxTagSegment tagSeg, 
            Map<String, Object> cfg, 
            String tag,
            String key) {
        Object value = cfg.remove(key);
        if (value instanceof String) {
            return value.toString();
        } else {
            throw DocxException.createUnknownFieldValue(tagSeg, tag, key, "{...}");
        }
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
     * The pixel count is stored as a double and truncated toward zero, so 1920.9 gives 1920. A
     * value of 0.5 passes the positive check but yields 0.
     */
    public Optional<Integer> getResolutionWidth() {
        if (resolutionWidth <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Integer.valueOf((int)resolutionWidth));
        }
    }

    public Optional<Integer> getResolutionHeight() {
        if (resolutionHeight <= 0) {
            return Optional.empty();
        } else {
            return Optional.of(Integer.valueOf((int)resolutionHeight));
        }
    }

    public String getShow() {
        return show;
    }
}
