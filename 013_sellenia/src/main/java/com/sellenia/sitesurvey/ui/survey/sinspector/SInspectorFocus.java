/*
 * Immutable pair of a time interval and a focus point, with operations that return shifted copies.
 * movedBy slides all three times by a millisecond offset. focusedAt moves the focus to a new point
 * and carries the interval along, keeping the focus's distance to each end. Equality and hashing
 * use both fields and accept nulls.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;

public class SInspectorFocus {
    private final TimeInterval timeInterval;
    private final TimePoint focus;
    
    public SInspectorFocus(
            TimeInterval timeInterval,
            TimePoint focus) {
        this.timeInterval = timeInterval;
        this.focus = focus;
    }
    
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }
    
    public TimePoint getFocus() {
        return focus;
    }
    
    /**
     * Shifts start, end and focus by delta milliseconds; e.g. interval 1000..2000 with focus 1500,
     * moved by 300, gives 1300..2300 with focus 1800. The result is always built as a closed
     * interval.
     */
    public SInspectorFocus movedBy(long delta) {
        return new SInspectorFocus(
                TimeInterval.closed(
                        TimePoint.from(
                                timeInterval.start().asJavaUtilDate().getTime() + delta),
                        TimePoint.from(
                                timeInterval.end().asJavaUtilDate().getTime() + delta)),
                TimePoint.from(focus.asJavaUtilDate().getTime() + delta));
    }
    
    public SInspectorFocus focusedAt(TimePoint newFocus) {
        
        // Keeps the old focus's offsets from each end; e.g. interval 1000..2000 with focus 1200
        // gives 200 and 800, so a new focus at 5000 yields 4800..5800.
        final long timeToStart = focus.asJavaUtilDate().getTime() - timeInterval.start().asJavaUtilDate().getTime();
        final long timeToEnd = timeInterval.end().asJavaUtilDate().getTime() - focus.asJavaUtilDate().getTime();

        return new SInspectorFocus(
                TimeInterval.closed(
                        newFocus.minus(Duration.milliseconds(timeToStart)), 
                        newFocus.plus(Duration.milliseconds(timeToEnd))),
                newFocus);
        
    }
    
    @Override
    public int hashCode() {
        // Combines both fields with multiplier 31, counting null as 0, so objects that are equal
        // also hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((focus == null) ? 0 : focus.hashCode());
        result = prime * result + ((timeInterval == null) ? 0 : timeInterval.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SInspectorFocus other = (SInspectorFocus) obj;
        if (focus == null) {
            if (other.focus != null) {
                return false;
            }
        } else if (!focus.equals(other.focus)) {
            return false;
        }
        if (timeInterval == null) {
            if (other.timeInterval != null) {
                return false;
            }
        } else if (!timeInterval.equals(other.timeInterval)) {
            return false;
        }
        return true;
    }
    
    
}
