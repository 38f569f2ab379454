/*
 * Wraps one handle for a drag and remembers the position it had when the wrapper was built; every
 * move is computed from that original point plus the total drag offset, never from the handle's
 * current point.
 */
package com.sellenia.sitesurvey.ui.handle.dragndrop;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.model.map.Position;

class Draggable {
    private final Handle handle;
    private final Position originalPosition;
    private final ScaleTransform transform;
    private boolean draggingStarted = false;

    Draggable(Handle handle, ScaleTransform transform) {
        this.handle = handle;
        this.transform = transform;
        this.originalPosition = handle.getPosition();
    }


    boolean isDraggingStarted() {
        return draggingStarted;
    }

    Handle getHandle() {
        return handle;
    }


    boolean isValidTranslate(Vector2D vector) {
        Point newPoint = originalPosition.getPoint().translatePoint(vector);
        return originalPosition.getMap().includesWithinMapImageBounds(originalPosition.createPositionOnSameMap(newPoint));
    }

    void translate(Vector2D vector, BatchChangeHandle batchChangeHandle) {
        if (!draggingStarted) {
            // Until dragging starts, the offset length scaled by the transform must reach the
            // handle's threshold; e.g. if the transform maps 2 to 4 and the threshold is 5,
            // nothing moves. Once started, small offsets still move.
            if (transform.transform(vector.getLength()) < handle.getDragThreshold()) {
                return;
            }
        }
        batchChangeHandle.ensureBatchChangeStarted();
        if (!draggingStarted) {
            handle.startDragging();
            draggingStarted = true;
        }
        Point newPoint = originalPosition.getPoint().translatePoint(vector);
        handle.moveTo(newPoint);
    }

    void reset() {
        handle.moveTo(originalPosition.getPoint());
        handle.completeDragging();
    }

    void complete() {
        handle.completeDragging();
    }

}
