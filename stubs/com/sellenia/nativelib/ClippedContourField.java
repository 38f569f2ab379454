/*
 * Stand-in for the native contour library's clipped contour field (com.sellenia.nativelib, in no part): the contour
 * lines of a value field, the boundary it is clipped to and its triangulated bands. The contouring itself is the
 * engine's; without it a field is empty.
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClippedContourField {

    private final MultiLineString clipBoundary;
    private final List<MultiLineString> contours;
    private final ContourTriangulationField contourTriangulationField;

    public ClippedContourField(MultiLineString clipBoundary, List<MultiLineString> contours,
            ContourTriangulationField contourTriangulationField) {
        this.clipBoundary = clipBoundary;
        this.contours = new ArrayList<>(contours);
        this.contourTriangulationField = contourTriangulationField;
    }

    public static ClippedContourField empty() {
        return new ClippedContourField(MultiLineString.create(), Collections.emptyList(),
                new ContourTriangulationField(Collections.emptyList()));
    }

    public MultiLineString getClipBoundary() {
        return clipBoundary;
    }

    public int contourCount() {
        return contours.size();
    }

    public MultiLineString getContour(int index) {
        return contours.get(index);
    }

    public ContourTriangulationField getContourTriangulationField() {
        return contourTriangulationField;
    }
}
