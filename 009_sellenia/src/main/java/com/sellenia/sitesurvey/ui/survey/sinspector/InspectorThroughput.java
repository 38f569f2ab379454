/*
 * Pairs a throughput session with a time interval, a data rate in bits per second and a state, and
 * never changes these values after construction. equals and hashCode use all four fields, so two
 * instances built from equal parts are interchangeable as map keys or set members. Either session
 * or timeInterval may be null.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;

public class InspectorThroughput {

    /**
     * ONGOING, SUCCESS and FAIL; only the value passed to the constructor is stored, and nothing
     * here checks it against the other fields.
     */
    public enum ThroughputState {
        ONGOING, SUCCESS, FAIL
    }

    private final ThroughputSession session;
    private final TimeInterval timeInterval;
    private final double dataRateBitsPerSecond;
    private final ThroughputState state;

    public InspectorThroughput(ThroughputSession session, TimeInterval timeInterval, double dataRateBitsPerSecond, ThroughputState state) {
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
        // Hashes the rate through its 64 bit pattern, folding the high word into the low word,
        // which matches the bitwise comparison used in equals.
        temp = Double.doubleToLongBits(dataRateBitsPerSecond);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((session == null) ? 0 : session.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((timeInterval == null) ? 0 : timeInterval.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InspectorThroughput other = (InspectorThroughput) obj;
        // Compares the bit patterns, not the values, so NaN equals NaN here while 0.0 and -0.0
        // count as different rates.
        if (Double.doubleToLongBits(dataRateBitsPerSecond) != Double.doubleToLongBits(other.dataRateBitsPerSecond))
            return false;
        if (session == null) {
            if (other.session != null)
                return false;
        } else if (!session.equals(other.session))
            return false;
        // Enum constants are singletons, so reference comparison is enough, and it also covers the
        // case where both states are null.
        if (state != other.state)
            return false;
        if (timeInterval == null) {
            if (other.timeInterval != null)
                return false;
        } else if (!timeInterval.equals(other.timeInterval))
            return false;
        return true;
    }

}
