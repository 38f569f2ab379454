/*
 * Turns the option map of a visualization tag in a DOCX report template into a fixed set of
 * rendering settings. The constructor first looks for nine keys that hold nested option maps and
 * builds a sub-object from each key that is present. It stores null for each key that is absent.
 * Next it reads the plain flags and sizes through the static DocxTag helpers, which fill in a
 * default when a key is missing. The getters only return these values, except width and height,
 * which come back as an Optional that is empty unless a positive length was given.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;
import java.util.Optional;

/**
 * Represents <code>visualization</code> tag in DOCX report template.
 */
public class DocxVisualizationTag extends DocxTag {

    public static final String TAG = "visualization";

    public static final String SURVEYS_TAG = "surveys";
    public static final String WALLS_TAG = "walls";
    public static final String RAILS_TAG = "rails";
    public static final String ZONES_TAG = "zones";
    public static final String WIDTH_IN_MILLIS_TAG = "width-in-millis";
    public static final String WIDTH_IN_INCHES_TAG = "width-in-inches";
    public static final String HEIGHT_IN_MILLIS_TAG = "height-in-millis";
    public static final String HEIGHT_IN_INCHES_TAG = "height-in-inches";
    public static final String RESOLUTION_WIDTH_TAG = "resolution-width";
    public static final String COVERAGE_AREAS_TAG = "coverage-areas";
    public static final String HOLES_IN_FLOOR_TAG = "holes-in-floor";
    public static final String THROUGHPUTS_TAG = "throughputs";
    public static final String THROUGHPUT_NUMBERING_TAG = "throughput-numbering";
    public static final String AREAS_TAG = "areas";
    public static final String EXCLUSION_AREAS_TAG = "exclusion-areas";

    private final DocxVisuHeatmap heatmap;
    private final DocxVisuAps aps;
    private final DocxVisuSurveyBookmarks surveyBookmarks;
    private final DocxVisuCableNotes cableNotes;
    private final DocxVisuPictureNotes pictureNotes;
    private final DocxVisuAreas areas;
    private final DocxVisuExclusionAreas exclusionAreas;
    private final DocxVisuInterferers interferers;
    private final DocxVisuAttenuationAreas attenuationAreas;

    private final boolean surveys;
    private final boolean walls;
    private final boolean rails;
    private final boolean zones;
    private final boolean coverageAreas;
    private final boolean holesInFloor;
    private final double widthInMillis;
    private final double heightInMillis;
    private final double resolutionWidth;
    private final boolean throughputs;
    private final boolean throughputNumbering;

    /**
     * The casts to Map are unchecked, so any value that is neither a String nor a Map fails with a
     * ClassCastException instead of a DocxException.
     */
    @SuppressWarnings("unchecked")
    public DocxVisualizationTag(DocxTagSegment source, Map<String, Object> tag) {
        super(DocxTagType.VISUALIZATION);
        // For every nested section, a plain string value is rejected with an unknown-field-value
        // error, because these sections need a map of sub-options. The one exception is
        // attenuation-areas, further down.
        if (tag.containsKey("heatmap")) {
            Object value = tag.get("heatmap");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "heatmap", value.toString());
            }            
            this.heatmap = new DocxVisuHeatmap(source, (Map<String, Object>) value);
        } else {
            this.heatmap = null;
        }
        if (tag.containsKey("aps")) {
            Object value = tag.get("aps");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "aps", value.toString());
            }            
            this.aps = new DocxVisuAps(source, (Map<String, Object>) value);
        } else {
            this.aps = null;
        }
        if (tag.containsKey("survey-bookmarks")) {
            Object value = tag.get("survey-bookmarks");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "survey-bookmarks", value.toString());
            }            
            this.surveyBookmarks = new DocxVisuSurveyBookmarks(source, (Map<String, Object>) value);
        } else {
            this.surveyBookmarks = null;
        }
        if (tag.containsKey("cable-notes")) {
            Object value = tag.get("cable-notes");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "cable-notes", value.toString());
            }            
            this.cableNotes = new DocxVisuCableNotes(source, (Map<String, Object>) value);
        } else {
            this.cableNotes = null;
        }
        if (tag.containsKey("picture-notes")) {
            Object value = tag.get("picture-notes");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "picture-notes", value.toString());
            }                        
            this.pictureNotes = new DocxVisuPictureNotes(source, (Map<String, Object>) value);
        } else {
            this.pictureNotes = null;
        }
        if (tag.containsKey(AREAS_TAG)) {
            Object value = tag.get(AREAS_TAG);
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, AREAS_TAG, value.toString());
            }            
            this.areas = new DocxVisuAreas(source, (Map<String, Object>) value);
        } else {
            this.areas = null;
        }
        if (tag.containsKey(EXCLUSION_AREAS_TAG)) {
            Object value = tag.get(EXCLUSION_AREAS_TAG);
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, EXCLUSION_AREAS_TAG, value.toString());
            }            
            // Unlike the other sections, this constructor is given no source segment, so it gets
            // only the option map.
            this.exclusionAreas = new DocxVisuExclusionAreas((Map<String, Object>) value);
        } else {
            this.exclusionAreas = null;
        }
        if (tag.containsKey("interferers")) {
            Object value = tag.get("interferers");
            if(value instanceof String) {
                throw DocxException.createUnknownFieldValue(source, TAG, "interferers", value.toString());
            }                        
            this.interferers = new DocxVisuInterferers(source, (Map<String, Object>) value);
        } else {
            this.interferers = null;
        }
        if (tag.containsKey("attenuation-areas")) {
            // The entry is removed from the caller's map rather than just read. After
            // construction, the map passed in no longer holds attenuation-areas.
            Object value = tag.remove("attenuation-areas");
            // A string value here works as an on/off switch instead of an error. For example,
            // "true" or "TRUE" produces a default DocxVisuAttenuationAreas, while "false" or "yes"
            // leaves the field null.
            if(value instanceof String) {
                this.attenuationAreas =  Boolean.parseBoolean(value.toString()) ? new DocxVisuAttenuationAreas() : null;
            } else {
                this.attenuationAreas = new DocxVisuAttenuationAreas(source, (Map<String, Object>) value);
            }
        } else {
            this.attenuationAreas = null;
        }
        
        // Each boolean option defaults to false, so a feature shows up only when the template
        // turns it on explicitly.
        this.surveys = DocxTag.parseBoolean(source, tag, TAG, SURVEYS_TAG, false);
        this.walls = DocxTag.parseBoolean(source, tag, TAG, WALLS_TAG, false);        
        this.rails = DocxTag.parseBoolean(source, tag, TAG, RAILS_TAG, false);
        this.zones = DocxTag.parseBoolean(source, tag, TAG, ZONES_TAG, false);        
        this.coverageAreas = DocxTag.parseBoolean(source, tag, TAG, COVERAGE_AREAS_TAG, false);
        this.holesInFloor = DocxTag.parseBoolean(source, tag, TAG, HOLES_IN_FLOOR_TAG, false);        
        // Both the millimetre key and the inch key are passed, with -1.0 as the default.
        // getWidthInMillis treats that sentinel, or any other value that is not positive, as no
        // width given.
        this.widthInMillis = DocxTag.parseLengthAsMillimeters(source, tag, TAG, WIDTH_IN_MILLIS_TAG, WIDTH_IN_INCHES_TAG, -1.0);
        this.heightInMillis = DocxTag.parseLengthAsMillimeters(source, tag, TAG, HEIGHT_IN_MILLIS_TAG, HEIGHT_IN_INCHES_TAG, -1.0);        
        // The -1.0 default is not changed into an Optional. Callers of getResolutionWidth must
        // check for a non-positive value themselves.
        this.resolutionWidth = DocxTag.parseDouble(source, tag, TAG, RESOLUTION_WIDTH_TAG, -1.0);    
        this.throughputs = DocxTag.parseBoolean(source, tag, TAG, THROUGHPUTS_TAG, false);
        this.throughputNumbering = DocxTag.parseBoolean(source, tag, TAG, THROUGHPUT_NUMBERING_TAG, false);
    }

    /**
     * Returns null when the template had no heatmap section. The other section getters work the
     * same way for their own keys.
     */
    public DocxVisuHeatmap getHeatmap() {
        return heatmap;
    }

    public DocxVisuAps getAps() {
        return aps;
    }

    public DocxVisuSurveyBookmarks getSurveyBookmarks() {
        return surveyBookmarks;
    }

    public DocxVisuCableNotes getCableNotes() {
        return cableNotes;
    }
    
    public DocxVisuPictureNotes getPictureNotes() {
        return pictureNotes;
    }
    
    public DocxVisuAreas getAreas() {
        return areas;
    }
    
    public DocxVisuExclusionAreas getExclusionAreas() {
        return exclusionAreas;
    }
    
    public DocxVisuInterferers getInterferers() {
        return interferers;
    }       

    /**
     * Returns null when the key was absent or given a string that does not parse as true.
     */
    public DocxVisuAttenuationAreas getAttenuationAreas() {
        return attenuationAreas;
    }
    
    public boolean isSurveys() {
        return surveys;
    }

    public boolean isWalls() {
        return walls;
    }
    
    public boolean isRails() {
        return rails;
    }
    
    public boolean isZones() {
        return zones;
    }    

    public boolean isCoverageAreas() {
        return coverageAreas;
    }
    
    public boolean isHolesInFloor() {
        return holesInFloor;
    }

    public Optional<Double> getWidthInMillis() {
        // A value of zero or less, including the -1.0 default, gives Optional.empty(). For
        // example, 150.0 gives Optional.of(150.0), and 0.0 gives an empty result.
        return widthInMillis <= 0.0 ? Optional.empty() : Optional.of(widthInMillis);
    }

    public Optional<Double> getHeightInMillis() {
        return heightInMillis <= 0.0 ? Optional.empty() : Optional.of(heightInMillis);
    }
    
    public boolean isThroughputs() {
        return throughputs;
    }    

    public boolean isThroughputNumbering() {
        return throughputNumbering;
    }    
    
    public double getResolutionWidth() {
        return resolutionWidth;
    }
    
}
