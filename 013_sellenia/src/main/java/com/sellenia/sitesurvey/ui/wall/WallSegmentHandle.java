/*
 * Handle for a wall segment that always allows deletion and keeps the handles of its two end
 * points.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.SegmentManager;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentHandle;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public class WallSegmentHandle extends SegmentHandle {

    /**
     * Held in a set, so if both end handles are equal only one is kept; the stream's order is
     * unspecified.
     */
    private final Set<WallPointHandle> associatedWallPointHandles = new HashSet<WallPointHandle>();

    public WallSegmentHandle(SegmentManager segmentManager, WallSegment segment, WallPointHandle p1Handle, WallPointHandle p2Handle) {
        super(segmentManager, segment);

        associatedWallPointHandles.add(p1Handle);
        associatedWallPointHandles.add(p2Handle);
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public WallSegment getSegment() {
        // The cast holds for the segment given through the constructor, which accepts only a
        // WallSegment.
        return (WallSegment) super.getSegment();
    }

    public Stream<WallPointHandle> associatedWallPointHandles() {
        return associatedWallPointHandles.stream();
    }

}
