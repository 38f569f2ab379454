/*
 * Pairs a time window with a focus point for the inspector. Instances are never changed: movedBy
 * and focusedAt each return a new focus. movedBy slides the window and the point together by a
 * millisecond offset. focusedAt places the point elsewhere while keeping its distances to both
 * window ends. All arithmetic goes through the millisecond value of the underlying java.util.Date.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;

public class InspectorFocus {
    
    /** The actual focus time interval */
    private final TimeInterval timeInterval;
    
    /** A center focused point in focus */
    private final TimePoint focus;

    public InspectorFocus(TimeInterval timeInterval, TimePoint focus) {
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
     * Adds the same offset to the start, the end and the focus, so the width and the focus
     * position within the window are kept; a negative shift moves back in time. Example: window
     * 1000–5000 ms with focus 3000, shifted by 500, becomes 1500–5500 with focus 3500.
     */
    public InspectorFocus movedBy(long shiftMilliseconds) {
        return new InspectorFocus(
            TimeInterval.closed(
                TimePoint.from(timeInterval.start().asJavaUtilDate().getTime() + shiftMilliseconds),
                TimePoint.from(timeInterval.end().asJavaUtilDate().getTime() + shiftMilliseconds)
            ),
            TimePoint.from(this.focus.asJavaUtilDate().getTime() + shiftMilliseconds));
    }
    
    /**
     * Measures the old distances from start to focus and from focus to end, then rebuilds the
     * window around the new point with the same distances. Example: window 1000–5000 with focus
     * 2000, refocused at 10000, gives 9000–13000, keeping 1000 ms before the focus and 3000 ms
     * after it.
     */
    public InspectorFocus focusedAt(TimePoint focus) {
        final long oldFocusToIntervalStart = this.focus.asJavaUtilDate().getTime() - this.timeInterval.start().asJavaUtilDate().getTime();
        final long oldIntervalEndToFocus = this.timeInterval.end().asJavaUtilDate().getTime() - this.focus.asJavaUtilDate().getTime();
        return new InspectorFocus(
                TimeInterval.closed(
                    focus.minus(Duration.milliseconds(oldFocusToIntervalStart)),
                    focus.plus(Duration.milliseconds(oldIntervalEndToFocus))
                ),
            focus
        );
    }

    /**
     * Combines both fields null-safely, checked in the same order as equals, so equal focuses
     * share a hash.
     */
    @Override
    public int hashCode() {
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
        InspectorFocus other = (InspectorFocus) obj;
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
