package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimePoint;

import java.util.Objects;

/**
 * The time the inspector's time scale counts from: the start of a recorded survey, or "now" while
 * the inspector follows live data. Immutable; equal when time and liveness are equal.
 */
public class SInspectorReferenceTime {

    private final TimePoint time;
    private final boolean live;

    public SInspectorReferenceTime(TimePoint time, boolean live) {
        this.time = time;
        this.live = live;
    }

    public TimePoint getTime() {
        return time;
    }

    public boolean isLive() {
        return live;
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, live);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SInspectorReferenceTime other = (SInspectorReferenceTime) obj;
        return live == other.live && Objects.equals(time, other.time);
    }
}
