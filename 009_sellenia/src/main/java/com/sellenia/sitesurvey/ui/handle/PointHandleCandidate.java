/*
 * Base for handle candidates that sit at a single position and yield exactly one handle. Nearness
 * tests use the candidate's position widened by extraThreshold, which subclasses may raise.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public abstract class PointHandleCandidate extends HandleCandidate implements Positional {

    protected abstract Handle createHandle();
    
    /**
     * The pointer's position does the comparison, given each candidate's position together with
     * that candidate's own extra threshold.
     */
    public boolean isCloserToPointThan(Position positionUnderPointer, PointHandleCandidate pointToTest) {
        return positionUnderPointer.firstCloserThanSecond(
                this.getPosition(), extraThreshold(),
                pointToTest.getPosition(), pointToTest.extraThreshold());
    }

    public boolean isWithinDistance(final Position positionUnderPointer, final double unitsCloseEnough, ScaleTransform transformToPixel) {
        // The extra threshold adds to the tolerance: a tolerance of 5 with an extra of 3 accepts
        // positions up to 8 away.
        return getPosition().isWithinDistance(positionUnderPointer, unitsCloseEnough+extraThreshold(), transformToPixel);
    }

    @Override
    public Iterator<Handle> createHandles() {
        return SingleElementIterator.create(createHandle());
    }
   
    
    /**
     * Zero by default, so subclasses that keep it are hit-tested with the plain tolerance.
     */
    protected double extraThreshold() {
        return 0;
    }

}
