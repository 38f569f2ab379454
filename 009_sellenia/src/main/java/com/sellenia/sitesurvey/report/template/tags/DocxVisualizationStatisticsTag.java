/*
 * Builds a report-template tag from a parsed attribute map. It reads an optional statistics format
 * and a width and height, each of which may be given in millimetres or inches. All values are
 * fixed at construction and only read afterwards.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxVisualizationStatisticsTag extends DocxTag {
    public static final String TAG = "visualization-statistics";

    public static final String FORMAT_TAG = "format";
    public static final String WIDTH_IN_MILLIS_TAG = "width-in-millis";
    public static final String WIDTH_IN_INCHES_TAG = "width-in-inches";
    public static final String HEIGHT_IN_MILLIS_TAG = "height-in-millis";
    public static final String HEIGHT_IN_INCHES_TAG = "height-in-inches";

    private final DocxVisualizationStatisticsFormat format;
    private final double widthInMillis;
    private final double heightInMillis;

    public DocxVisualizationStatisticsTag(DocxTagSegment tagSegment, Map<String, Object> attributes) {
        super(DocxTagType.VISUALIZATION_STATISTICS);
        // Without a format key the format stays null, so callers of getFormat must handle null. A
        // present value is cast to String, and any other type throws ClassCastException, before it
        // is looked up by name with the tag segment.
        if (attributes.containsKey(FORMAT_TAG)) {
            this.format = DocxVisualizationStatisticsFormat.getByTagName(
                    tagSegment, (String) attributes.get(FORMAT_TAG));
        } else {
            this.format = null;
        }
        // Each length is read from either the millimetre key or the inch key, with -1 handed to
        // the helper as the default argument.
        this.widthInMillis = parseLengthAsMillimeters(tagSegment, attributes, TAG,
                WIDTH_IN_MILLIS_TAG, WIDTH_IN_INCHES_TAG, -1d);
        this.heightInMillis = parseLengthAsMillimeters(tagSegment, attributes, TAG,
                HEIGHT_IN_MILLIS_TAG, HEIGHT_IN_INCHES_TAG, -1d);
    }


    public DocxVisualizationStatisticsFormat getFormat() {
        return format;
    }

    public double getWidthInMillis() {
        return widthInMillis;
    }


    public double getHeightInMillis() {
        return heightInMillis;
    }

}
