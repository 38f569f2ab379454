/*
 * Reads the width and height of a visualization-legend tag as millimetre values, each from either
 * a millimetre key or an inch key, and exposes them through getters.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxVisualizationLegendTag extends DocxTag {

    public static final String TAG = "visualization-legend";
    public static final String WIDTH_IN_MILLIS_TAG = "width-in-millis";
    public static final String WIDTH_IN_INCHES_TAG = "width-in-inches";
    public static final String HEIGHT_IN_MILLIS_TAG = "height-in-millis";
    public static final String HEIGHT_IN_INCHES_TAG = "height-in-inches";

    private final double widthInMillis;
    private final double heightInMillis;

    public DocxVisualizationLegendTag(DocxTagSegment segment, Map<String, Object> properties) {
        super(DocxTagType.VISUALIZATION_LEGEND);
        // Width and height are parsed independently through DocxTag.parseLengthAsMillimeters, so a
        // template may give one in millimetres and the other in inches.
        widthInMillis = DocxTag.parseLengthAsMillimeters(
                segment, properties, TAG, WIDTH_IN_MILLIS_TAG, WIDTH_IN_INCHES_TAG, -1);
        heightInMillis = DocxTag.parseLengthAsMillimeters(
                segment, properties, TAG, HEIGHT_IN_MILLIS_TAG, HEIGHT_IN_INCHES_TAG, -1);
    }

    public double getWidthInMillis() {
        return widthInMillis;
    }

    public double getHeightInMillis() {
        return heightInMillis;
    }
}
