/*
 * Groups successive live-feed events of one interferer into a session with a time span, running
 * averages and JavaFX properties for display. A session starts from its first event.
 * updateInterferer accepts a later event only while the session is unfinished and only if it
 * equals the stored event (same band and signature identifier); it then extends the end time and
 * folds frequency and power into the averages. finishIfTimedOut must be called repeatedly with the
 * current time. Once the last update is more than SAME_SESSION_MS old, it marks the session
 * finished, and also invalid unless some instance id was seen at least three times. After that,
 * contains rejects every event, so the caller has to start a new session.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.math.series.Average;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;

/**
 * Represents a session of {@link SInspectorInterfererEvent}s on the actual live feed with
 * some additional behavior controlling the lifecycle of the session.
 */
public class SInspectorInterfererSession {
    public final static int SAME_SESSION_MS = 10_000; // Time needed for interfering detection session to time out
    private final DoubleProperty frequencyLowProperty;
    private final DoubleProperty frequencyHighProperty;
    private final LongProperty timeIntervalStartProperty;
    private final LongProperty timeIntervalEndProperty;
    /**
     * Kept in step with the start and end properties and rebuilt whenever the end moves.
     */
    private TimeInterval timeInterval;
    private FrequencyInterval frequencyInterval;
    /**
     * Running averages of the low and high edges in hertz, fed only by events that carry a
     * frequency interval.
     */
    private final Average averageLowFrequency = new Average();
    private final Average averageHighFrequency = new Average();
    private final Average averagePower = new Average();
    /**
     * Set only by finishIfTimedOut and never reset, so a finished session stays finished.
     */
    private boolean finished = false;
    private final BooleanProperty valid = new SimpleBooleanProperty(true);
    private SInspectorInterfererEvent sInterferer;
    /**
     * Counts events per instance id; merge with Integer::sum stores 1 for a new id and adds 1
     * otherwise. It is read only when the session times out.
     */
    private final Map<ID, Integer> instanceCounter = new HashMap<>();

    public SInspectorInterfererSession(SInspectorInterfererEvent sInterferer) {
        // The default interval runs from the event's first detection to its detection time, so the
        // clamp in the other constructor leaves both times as they are.
        this(sInterferer, generateSurveyTimeInterval(sInterferer));
    }

    public SInspectorInterfererSession(SInspectorInterfererEvent sInterferer, TimeInterval timeInterval) {
        this.sInterferer = sInterferer;
        instanceCounter.merge(sInterferer.getInstanceId(), 1, Integer::sum);
        averagePower.update(this.sInterferer.getDetectedPower().dBmValue());
        if (sInterferer.getFrequencyInterval().isPresent()) {
            averageLowFrequency.update(sInterferer.getFrequencyInterval().get().low().getValue());
            averageHighFrequency.update(sInterferer.getFrequencyInterval().get().high().getValue());
        }

        // If the first event has no interval, both averages have no samples yet, and the
        // properties start from whatever Average reports in that state.
        frequencyLowProperty = new SimpleDoubleProperty(averageLowFrequency.getAverage());
        frequencyHighProperty = new SimpleDoubleProperty(averageHighFrequency.getAverage());
        frequencyInterval = new FrequencyInterval(Frequency.hertz(averageLowFrequency.getAverage()), Frequency.hertz(averageHighFrequency.getAverage()));

        long detectionTime = sInterferer.getDetectedFirstTime() == null ? sInterferer.getDetectedTime().getTime() : sInterferer.getDetectedFirstTime().getTime();
        long lastDetection = sInterferer.getDetectedTime().getTime();
        long timeIntervalStart = timeInterval.start().asJavaUtilDate().getTime();
        long timeIntervalEnd = timeInterval.end().asJavaUtilDate().getTime();
        // Clamp detection time to the given time interval
        detectionTime = detectionTime > timeIntervalStart ? detectionTime : timeIntervalStart;
        lastDetection = lastDetection < timeIntervalEnd ? lastDetection : timeIntervalEnd;
        // Set bounds update after clamp
        timeIntervalStartProperty = new SimpleLongProperty(detectionTime);
        timeIntervalEndProperty = new SimpleLongProperty(lastDetection);
        // Rebuilt from the clamped values rather than kept as the interval that was passed in.
        this.timeInterval = TimeInterval.over(TimePoint.from(timeIntervalStartProperty.get()), TimePoint.from(timeIntervalEndProperty.get()));
    }

    /**
     * Generates start (first detection) and end (last activity) times associated to this interferer
     * detection.
     */
    public static TimeInterval generateSurveyTimeInterval(SInspectorInterfererEvent sInterferer) {
        long detectionTime = sInterferer.getDetectedFirstTime() == null ? sInterferer.getDetectedTime().getTime() : sInterferer.getDetectedFirstTime().getTime();
        long lastDetection = sInterferer.getDetectedTime().getTime();
        TimeInterval timeInterval = TimeInterval.over(TimePoint.from(detectionTime), TimePoint.from(lastDetection));
        return timeInterval;
    }

    /**
     * Matching relies on the event's equals, so detection time, power and instance id play no
     * part.
     */
    public boolean contains(SInspectorInterfererEvent sInterferer) {
        if (finished) {
            return false;
        }
        // Check same interferer (based on band and signature identifier)
        if(!this.sInterferer.equals(sInterferer)) {
            return false;
        }
        return true;
    }


    public boolean updateInterferer(SInspectorInterfererEvent sInterferer) {
        if (!contains(sInterferer)) {
            return false;
        }
        instanceCounter.merge(sInterferer.getInstanceId(), 1, Integer::sum);
        // The end moves to this event's detection time; the start stays at the first detection.
        timeIntervalEndProperty.set(sInterferer.getDetectedTime().getTime());
        // The interval is closed at both ends.
        this.timeInterval = TimeInterval.over(timeInterval.start(), true, TimePoint.from(timeIntervalEndProperty.get()), true);
        if (sInterferer.getFrequencyInterval().isPresent()) {
            averageLowFrequency.update(sInterferer.getFrequencyInterval().get().low().getValue());
            averageHighFrequency.update(sInterferer.getFrequencyInterval().get().high().getValue());
            frequencyLowProperty.set(averageLowFrequency.getAverage());
            frequencyHighProperty.set(averageHighFrequency.getAverage());
            frequencyInterval = new FrequencyInterval(Frequency.hertz(averageLowFrequency.getAverage()), Frequency.hertz(averageHighFrequency.getAverage()));
            // The stored event and the power average change only for events with a frequency
            // interval; other events only extend the time span and the instance counts.
            this.sInterferer = sInterferer;
            averagePower.update(this.sInterferer.getDetectedPower().dBmValue());
        }
        return true;
    }

    public SInspectorInterfererEvent getInterferer() {
        return sInterferer;
    }

    private long getSessionLength() {
        // Length in milliseconds, from the start and end properties.
        return getTimeIntervalEndProperty().get() - getTimeIntervalStartProperty().get();
    }

    public LongProperty getTimeIntervalStartProperty() {
        return timeIntervalStartProperty;
    }

    public LongProperty getTimeIntervalEndProperty() {
        return timeIntervalEndProperty;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    public DoubleProperty getFrequencyLowProperty() {
        return frequencyLowProperty;
    }

    public DoubleProperty getFrequencyHighProperty() {
        return frequencyHighProperty;
    }

    public void finishIfTimedOut(long timeInBand) {
        // Session is finished when no updates from feed for SAME_SESSION_MS milliseconds
        if (getTimeIntervalEndProperty().get() + SAME_SESSION_MS < timeInBand) {
            finished = true;
            // Validity is decided once, at timeout; if no single instance id reached three events,
            // the session is marked invalid.
            if(instanceCounter.values().stream().noneMatch(i -> i >= 3)) {
                // If no interferer instance appeared at least three times it's invalid
                valid.set(false);
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public BooleanProperty getValidProperty() {
        return valid;
    }

    /**
     * Returns whether this interferer session is valid.
     */
    public boolean isValid() {
        return valid.get();
    }

    /**
     * Marks this interferer session as valid or not.
     */
    public void setValid(boolean val) {
        // Lets callers override the validity set at timeout, in either direction.
        valid.set(val);
    }

    public Average getAveragePower() {
        return averagePower;
    }

    @Override
    public int hashCode() {
        // Both hashed fields change in updateInterferer, so a session's hash and equality change
        // as it is updated.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sInterferer == null) ? 0 : sInterferer.hashCode());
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
        SInspectorInterfererSession other = (SInspectorInterfererSession) obj;
        if (sInterferer == null) {
            if (other.sInterferer != null)
                return false;
        } else if (!sInterferer.equals(other.sInterferer))
            return false;
        if (timeInterval == null) {
            if (other.timeInterval != null)
                return false;
        } else if (!timeInterval.equals(other.timeInterval))
            return false;
        return true;
    }
}
