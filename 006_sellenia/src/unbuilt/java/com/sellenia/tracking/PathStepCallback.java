/*
 * Sums segment weights along a path; once the sum reaches threshold, it records the segment into a
 * PointPairBuffer and returns false to stop the walk. With no to anchor, from is added alone.
 * Otherwise the movement model's rules report segments over pathOffset plus the segment length,
 * reversing direction when that is negative, and final segments are reported when the buffer is
 * still empty.
 */
package com.sellenia.tracking;

class PathStepCallback implements PairAcceptanceTest {
    double accumulatedLength;
    final double threshold;
    final PointPairBuffer target;
    final FilterState startPoint;
    final int pathOffset;
    final boolean traceEnabled;
    final RailMovementModel owner;

    PathStepCallback(RailMovementModel model, double threshold, 
                     PointPairBuffer buffer, FilterState startPoint, 
                     int pathOffset, boolean traceEnabled) {
        owner = model;
        this.threshold = threshold;
        target = buffer;
        this.startPoint = startPoint;
        this.pathOffset = pathOffset;
        this.traceEnabled = traceEnabled;
        accumulatedLength = 0.0;
    }

    @Override
    public boolean accept(Anchor from, Anchor to, int segmentLength, double segmentWeight) {
        accumulatedLength += segmentWeight;
        if (accumulatedLength >= threshold) {
            if (to == null) {
                target.add(from, null, 0, segmentLength, startPoint, -1);
            } else {
                // Offset -5 with length 3 gives -2, so segments are reported from to back to from
                // over a distance of 2.
                int effectiveLength = pathOffset + segmentLength;
                if (traceEnabled) System.err.println("Target path length: " + effectiveLength);
                if (effectiveLength < 0) {
                    owner.rules.reportSegments(to.getId(), from.getId(), -effectiveLength, new SlotSegmentListener(this), target.owner);
                } else {
                    owner.rules.reportSegments(from.getId(), to.getId(), effectiveLength, new SlotSegmentDebugListener(this), target.owner);
                }
                if (target.size == 0) {
                    owner.rules.reportFinalSegments(from.getId(), to.getId(), new PathEndListener(this), target.owner);
                }
            }
            return false;
        }
        return true;
    }
}
