/*
 * Turns a parsed visualization tag's attribute map into an immutable settings object. Each of nine
 * nested sections, from heatmap to attenuation areas, becomes a sub-object when its key holds a
 * nested map. The remaining options are flags, sizes and a resolution, read through helpers
 * inherited from DocxTag. Sections are read first and flat values after. Every absent section is
 * left null, so consumers must null-check each section getter before using it.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxVisualizationTag extends DocxTag {
    public static final String TAG = "visualization";

    /**
     * Keys for the flat options. The nested section keys are written as literals inside the
     * constructor instead.
     */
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

    /**
     * Nested sections. Each is null when its key is missing from the attribute map.
     */
    private final DocxVisuHeatmap heatmap;
    private final DocxVisuAps aps;
    private final DocxVisuSurveyBookmarks surveyBookmarks;
    private final DocxVisuCableNotes cableNotes;
    private final DocxVisuPictureNotes pictureNotes;
    private final DocxVisuAreas areas;
    private final DocxVisuExclusionAreas exclusionAreas;
    private final DocxVisuInterferers interferers;
    private final DocxVisuAttenuationAreas attenuationAreas;

    /**
     * Flat options, read with false for flags and -1 for sizes passed as the default arguments to
     * the parse helpers.
     */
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
     * The attribute map is read and, for attenuation areas, also changed. As a result, the
     * caller's map no longer holds that entry once construction finishes.
     */
    public DocxVisualizationTag(DocxTagSegment tagSegment, Map<String, Object> attributes) {
        super(DocxTagType.VISUALIZATION);

        // A plain string value for heatmap is rejected with an unknown-field-value error naming
        // this tag, the key and the string. Only a nested map reaches DocxVisuHeatmap, which also
        // receives the tag segment.
        if (attributes.containsKey("heatmap")) {
            Object heatmapTag = attributes.get("heatmap");
            if (heatmapTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "heatmap", heatmapTag.toString());
            } else {
                // The cast checks only that the value is a Map. A value that is neither String nor
                // Map throws ClassCastException here, and a null value fails the instanceof test
                // and reaches the constructor as null.
                @SuppressWarnings("unchecked")
                Map<String, Object> heatmapAttributes = (Map<String, Object>) heatmapTag;
                this.heatmap = new DocxVisuHeatmap(tagSegment, heatmapAttributes);
            }
        } else {
            this.heatmap = null;
        }

        // Same pattern as the heatmap: a string value is an error, and a map builds the
        // DocxVisuAps section.
        if (attributes.containsKey("aps")) {
            Object apTag = attributes.get("aps");
            if (apTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "aps", apTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> apAttributes = (Map<String, Object>) apTag;
                this.aps = new DocxVisuAps(tagSegment, apAttributes);
            }
        } else {
            this.aps = null;
        }

        // Survey bookmarks follow the same string-rejecting rule, and so do cable notes, picture
        // notes, areas and interferers below.
        if (attributes.containsKey("survey-bookmarks")) {
            Object bookmarkTag = attributes.get("survey-bookmarks");
            if (bookmarkTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "survey-bookmarks", bookmarkTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> bookmarkAttributes = (Map<String, Object>) bookmarkTag;
                this.surveyBookmarks = new DocxVisuSurveyBookmarks(tagSegment, bookmarkAttributes);
            }
        } else {
            this.surveyBookmarks = null;
        }

        if (attributes.containsKey("cable-notes")) {
            Object cableNoteTag = attributes.get("cable-notes");
            if (cableNoteTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "cable-notes", cableNoteTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> cableNoteAttributes = (Map<String, Object>) cableNoteTag;
                this.cableNotes = new DocxVisuCableNotes(tagSegment, cableNoteAttributes);
            }
        } else {
            this.cableNotes = null;
        }

        if (attributes.containsKey("picture-notes")) {
            Object pictureNoteTag = attributes.get("picture-notes");
            if (pictureNoteTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "picture-notes", pictureNoteTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> pictureNoteAttributes = (Map<String, Object>) pictureNoteTag;
                this.pictureNotes = new DocxVisuPictureNotes(tagSegment, pictureNoteAttributes);
            }
        } else {
            this.pictureNotes = null;
        }

        if (attributes.containsKey("areas")) {
            Object areasTag = attributes.get("areas");
            if (areasTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "areas", areasTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> areasAttributes = (Map<String, Object>) areasTag;
                this.areas = new DocxVisuAreas(tagSegment, areasAttributes);
            }
        } else {
            this.areas = null;
        }

        // Exclusion areas also reject strings, but their section is built from the attribute map
        // alone, without the tag segment.
        if (attributes.containsKey("exclusion-areas")) {
            Object exclusionAreasTag = attributes.get("exclusion-areas");
            if (exclusionAreasTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "exclusion-areas", exclusionAreasTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> areasAttributes = (Map<String, Object>) exclusionAreasTag;
                this.exclusionAreas = new DocxVisuExclusionAreas(areasAttributes);
            }
        } else {
            this.exclusionAreas = null;
        }

        if (attributes.containsKey("interferers")) {
            Object interferersTag = attributes.get("interferers");
            if (interferersTag instanceof String) {
                throw DocxException.createUnknownFieldValue(tagSegment, TAG, "interferers", interferersTag.toString());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> areasAttributes = (Map<String, Object>) interferersTag;
                this.interferers = new DocxVisuInterferers(tagSegment, areasAttributes);
            }
        } else {
            this.interferers = null;
        }

        // Unlike every other section, attenuation areas accept a string. Boolean.parseBoolean
        // yields true only for "true" in any letter case, which builds a default
        // DocxVisuAttenuationAreas, while "false", "yes" or any other text leaves the field null.
        // The entry is removed from the map instead of read, so it is gone from the caller's map
        // afterwards.
        if (attributes.containsKey("attenuation-areas")) {
            Object visuAttenuationAreas = attributes.remove("attenuation-areas");
            if (visuAttenuationAreas instanceof String) {
                boolean enabled = Boolean.parseBoolean(visuAttenuationAreas.toString());
                this.attenuationAreas = enabled ? new DocxVisuAttenuationAreas() : null;
            } else {
                // A map value builds the section with the tag segment, as the other sections do.
                @SuppressWarnings("unchecked")
                Map<String, Object> areasAttributes = (Map<String, Object>) visuAttenuationAreas;
                this.attenuationAreas = new DocxVisuAttenuationAreas(tagSegment, areasAttributes);
            }
        } else {
            this.attenuationAreas = null;
        }

        // Flat options are read only after all sections. Each call passes this tag's name and one
        // key, with false as the default argument for flags.
        this.surveys = parseBoolean(tagSegment, attributes, TAG, SURVEYS_TAG, false);
        this.walls = parseBoolean(tagSegment, attributes, TAG, WALLS_TAG, false);
        this.rails = parseBoolean(tagSegment, attributes, TAG, RAILS_TAG, false);
        this.zones = parseBoolean(tagSegment, attributes, TAG, ZONES_TAG, false);
        this.coverageAreas = parseBoolean(tagSegment, attributes, TAG, COVERAGE_AREAS_TAG, false);
        this.holesInFloor = parseBoolean(tagSegment, attributes, TAG, HOLES_IN_FLOOR_TAG, false);
        // Width and height each take a millimetre key or an inch key with -1 as the default
        // argument. The resolution width is parsed as a plain double, also with -1 as the default.
        this.widthInMillis = parseLengthAsMillimeters(tagSegment, attributes, TAG,
                WIDTH_IN_MILLIS_TAG, WIDTH_IN_INCHES_TAG, -1d);
        this.heightInMillis = parseLengthAsMillimeters(tagSegment, attributes, TAG,
                HEIGHT_IN_MILLIS_TAG, HEIGHT_IN_INCHES_TAG, -1d);
        this.resolutionWidth = parseDouble(tagSegment, attributes, TAG, RESOLUTION_WIDTH_TAG, -1d);
        this.throughputs = parseBoolean(tagSegment, attributes, TAG, THROUGHPUTS_TAG, false);
        this.throughputNumbering = parseBoolean(tagSegment, attributes, TAG,
                THROUGHPUT_NUMBERING_TAG, false );
    }

    /**
     * Null when the heatmap key was absent.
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

    /**
     * Null when the exclusion-areas key was absent.
     */
    public DocxVisuExclusionAreas getExclusionAreas() {
        return exclusionAreas;
    }

    public DocxVisuInterferers getInterferers() {
        return interferers;
    }

    /**
     * Null when the key was absent or held a string other than "true" in some letter case.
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

    public double getWidthInMillis() {
        return widthInMillis;
    }

    public double getHeightInMillis() {
        return heightInMillis;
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
