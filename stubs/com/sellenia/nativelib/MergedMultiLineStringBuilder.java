/*
 * Stand-in for the native geometry library's merging builder (com.sellenia.nativelib, in no part): the areas of the
 * multi line strings added are joined into one, whose boundary build() gives.
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.operation.union.UnaryUnionOp;

public final class MergedMultiLineStringBuilder {

    private final List<org.locationtech.jts.geom.Geometry> areas = new ArrayList<>();

    private MergedMultiLineStringBuilder() {
    }

    public static MergedMultiLineStringBuilder createDirected() {
        return new MergedMultiLineStringBuilder();
    }

    public MergedMultiLineStringBuilder addMultiLineString(MultiLineString lines) {
        areas.add(lines.toArea());
        return this;
    }

    public MultiLineString build() {
        if (areas.isEmpty()) {
            return MultiLineString.create();
        }
        return MultiLineString.ofArea(UnaryUnionOp.union(areas));
    }
}
