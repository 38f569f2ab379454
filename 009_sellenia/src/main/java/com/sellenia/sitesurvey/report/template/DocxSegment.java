/*
 * Base of the parsed template pieces: each segment has a fixed type and a mutable flag set, and
 * getFlags returns the live set, so callers add row flags directly.
 */
package com.sellenia.sitesurvey.report.template;

import java.util.HashSet;
import java.util.Set;

public abstract class DocxSegment {

    private final DocxSegmentType type;

    private final Set<SegmentFlag> flags = new HashSet<>();

    public DocxSegment(DocxSegmentType type) {
        this.type = type;
    }

    public Set<SegmentFlag> getFlags() {
        return flags;
    }

    public DocxSegmentType getType() {
        return type;
    }

    public abstract void cleanup();

    public enum SegmentFlag {

        PRE_TABLE_ROW,
        POST_TABLE_ROW

    }

}
