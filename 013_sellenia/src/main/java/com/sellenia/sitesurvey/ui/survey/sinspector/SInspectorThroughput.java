/*
 * Immutable value for one throughput measurement: its session, time interval, data rate in bits
 * per second, and whether it is ongoing, succeeded or failed. equals and hashCode cover all four
 * fields the same way, so equal values collide in hash sets and maps. Any field except the rate
 * may be null.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;

public class SInspectorThroughput {
    /**
     * Outcome of the measurement; ONGOING marks one not yet finished.
     */
    public enum ThroughputState {
        ONGOING,
        SUCCESS,
        FAIL
    }

    private final ThroughputSession session;

    private final TimeInterval timeInterval;

    private final double dataRateBitsPerSecond;

    private final ThroughputState state;

    public SInspectorThroughput(ThroughputSession session, TimeInterval timeInterval,
                                double dataRateBitsPerSecond, ThroughputState state) {
        this.session = session;
        this.timeInterval = timeInterval;
        this.dataRateBitsPerSecond = dataRateBitsPerSecond;
        this.state = state;
    }

    public ThroughputSession getSession() {
        return session;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public double getDataRateBitsPerSecond() {
        return dataRateBitsPerSecond;
    }

    public ThroughputState getState() {
        return state;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes the double through its bit pattern, folding the high 32 bits into the low 32.
        temp = Double.doubleToLongBits(dataRateBitsPerSecond);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((session == null) ? 0 : session.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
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
        SInspectorThroughput other = (SInspectorThroughput)obj;
        // Comparing bit patterns keeps equals consistent with hashCode: NaN equals NaN, while 0.0
        // and -0.0 differ.
        if (Double.doubleToLongBits(dataRateBitsPerSecond) != Double.doubleToLongBits(other.dataRateBitsPerSecond)) {
            return false;
        }
        if (session == null) {
            if (other.session != null) {
                return false;
            }
        }
        else if (!session.equals(other.session)) {
            return false;
        }
        // Identity comparison is enough for enum constants and also treats two null states as
        // equal.
        if (state != other.state) {
            return false;
        }
        if (timeInterval == null) {
            if (other.timeInterval != null) {
                return false;
            }
        }
        else if (!timeInterval.equals(other.timeInterval)) {
            return false;
        }
        return true;
    }

}
