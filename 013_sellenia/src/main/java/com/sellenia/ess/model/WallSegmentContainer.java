package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): WallSegmentContainer.
 */
public class WallSegmentContainer {
    private List<WallSegment> wallSegments = new ArrayList<>();

    public List<WallSegment> getWallSegments() {
        return wallSegments;
    }

    public void setWallSegments(List<WallSegment> wallSegments) {
        this.wallSegments = wallSegments;
    }
}
