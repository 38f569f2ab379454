/*
 * Stand-in for the native contour library's triangulated contour field (com.sellenia.nativelib, in no part): one
 * triangulated field per value band.
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.List;

public final class ContourTriangulationField {

    private final List<TriangulationField> fields;

    public ContourTriangulationField(List<TriangulationField> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public int fieldCount() {
        return fields.size();
    }

    public TriangulationField getField(int index) {
        return fields.get(index);
    }
}
