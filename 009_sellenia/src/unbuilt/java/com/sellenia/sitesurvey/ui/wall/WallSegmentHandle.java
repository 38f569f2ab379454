/*
 * Handle for one wall segment that can be deleted and remembers the handles of its two endpoints.
 * Callers read those endpoint handles as a stream.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentHandle;
import com.sellenia.support.SegmentStore;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public class WallSegmentHandle extends SegmentHandle {

    /**
     * Kept as a set, so if both endpoint handles are equal only one is stored and the stream
     * yields a single handle.
     */
    private final Set<WallPointHandle> associatedWallPointHandles = new HashSet<>();

    public WallSegmentHandle(SegmentStore segmentStore, WallSegment segment, WallPointHandle p1Handle, WallPointHandle p2Handle) {
        super(segmentStore, segment);
        this.associatedWallPointHandles.add(p1Handle);
        this.associatedWallPointHandles.add(p2Handle);
    }

    @Override
    public boolean canDelete() {
        // Unlike WallPointHandle, a segment handle reports that it can be deleted.
        return true;
    }

    @Override
    public WallSegment getSegment() {
        // The constructor accepts only a WallSegment, so the cast holds as long as the superclass
        // returns the segment it was given.
        return (WallSegment) super.getSegment();
    }

    public Stream<WallPointHandle> associatedWallPointHandles() {
        return associatedWallPointHandles.stream();
    }

}
