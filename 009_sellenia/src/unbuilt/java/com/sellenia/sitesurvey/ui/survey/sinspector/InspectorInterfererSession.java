/*
 * Groups successive matching interferer events into one session. It keeps running averages of the
 * low and high frequency edges and of power, and a time range exposed as JavaFX properties. The
 * first event seeds everything; updateInterferer then accepts events equal to the current
 * representative event (same band and identifier) and extends the end time. Only events carrying a
 * frequency interval also update the averages and the representative. Once finishIfTimedOut finds
 * the end more than SAME_SESSION_MS behind the given time, the session is finished and rejects
 * every further event.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.math.series.Average;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;

public class InspectorInterfererSession
{
    /**
     * Fed in hertz, one sample per accepted event that carries a frequency interval.
     */
    private final Average averageLowFrequency = new Average();
    private final Average averageHighFrequency = new Average();
    /**
     * Fed in dBm from the first event and from each later event that carries a frequency interval.
     */
    private final Average averagePower = new Average();

    private final DoubleProperty frequencyLowProperty;
    private final DoubleProperty frequencyHighProperty;

    private final LongProperty timeIntervalStartProperty;
    private final LongProperty timeIntervalEndProperty;
    private TimeInterval timeInterval;
    private FrequencyInterval frequencyInterval;

    private boolean finished = false;
    /**
     * Starts true and changes only through setValid; nothing in this class reads it for its own
     * decisions.
     */
    private final BooleanProperty valid = new SimpleBooleanProperty(true);

    /**
     * The representative event against which incoming events are matched; replaced by each
     * accepted event that carries a frequency interval.
     */
    private InspectorInterfererEvent sInterferer;
    /**
     * Holds the first event and every later event accepted by updateInterferer, in arrival order.
     */
    public List<InspectorInterfererEvent> events = new ArrayList<>();

    /**
     * A session is finished once its end lies more than this many milliseconds before the
     * time passed to {@link #finishIfTimedOut(long)}.
     */
    public static final int SAME_SESSION_MS = 10 * 1000;

    public InspectorInterfererSession(InspectorInterfererEvent interferer)
    {
        // Uses the event's own span as the clipping range, so clipping has no effect for this
        // constructor.
        this(interferer, generateSurveyTimeInterval(interferer));
    }

    /**
     * Creates a session whose time range is clipped to the given interval.
     */
    public InspectorInterfererSession(InspectorInterfererEvent interferer,
            TimeInterval timeInterval)
    {
        events.add(interferer);
        this.sInterferer = interferer;
        // The event's detected power must be non-null, since its dBm value is read straight away.
        this.averagePower.update(this.sInterferer.getDetectedPower().dBmValue());

        // When the first event has no frequency interval, the averages receive no samples, and
        // both properties and the interval are read from them empty.
        if (interferer.getFrequencyInterval().isPresent()) {
            averageLowFrequency.update(interferer.getFrequencyInterval().get().low().getValue());
            averageHighFrequency.update(interferer.getFrequencyInterval().get().high().getValue());
        }
        frequencyLowProperty = new SimpleDoubleProperty(averageLowFrequency.getAverage());
        frequencyHighProperty = new SimpleDoubleProperty(averageHighFrequency.getAverage());
        this.frequencyInterval = new FrequencyInterval(Frequency.hertz(averageLowFrequency.getAverage()),
                Frequency.hertz(averageHighFrequency.getAverage()));

        // Prefers the first-detection time and falls back to the detection time when it is null.
        long first = interferer.getDetectedFirstTime() == null ? interferer.getDetectedTime()
                .getTime() : interferer.getDetectedFirstTime().getTime();
        long last = interferer.getDetectedTime().getTime();

        long timeRangeBegin = timeInterval.start().asJavaUtilDate().getTime();
        long timeRangeEnd = timeInterval.end().asJavaUtilDate().getTime();
        // The session span is the event span clipped to the given range: an event from 1000 to
        // 5000 with a range of 2000 to 4000 gives 2000 to 4000.
        long intervalBegin = Math.max(first, timeRangeBegin);
        long intervalEnd = Math.min(last, timeRangeEnd);

        this.timeIntervalStartProperty = new SimpleLongProperty(intervalBegin);
        this.timeIntervalEndProperty = new SimpleLongProperty(intervalEnd);
        this.timeInterval = TimeInterval.over(
                TimePoint.from(timeIntervalStartProperty.get()),
                TimePoint.from(timeIntervalEndProperty.get()));
    }

    public static TimeInterval generateSurveyTimeInterval(InspectorInterfererEvent firstInterferer)
    {
        long first = firstInterferer.getDetectedFirstTime() == null ? firstInterferer
                .getDetectedTime().getTime() : firstInterferer.getDetectedFirstTime().getTime();
        long last = firstInterferer.getDetectedTime().getTime();
        return TimeInterval.over(TimePoint.from(first), TimePoint.from(last));
    }

    public boolean contains(InspectorInterfererEvent interferer)
    {
        if (finished) {
            return false;
        }
        // Matching uses the event's equals, so only band and identifier must agree, not time or
        // power.
        return sInterferer.equals(interferer);
    }

    /**
     * @return 'true' if the interferer was added to the current session and 'false' otherwise
     */
    public boolean updateInterferer(InspectorInterfererEvent interferer)
    {
        if (!contains(interferer)) {
            return false;
        }
        // events records only the events this session accepts.
        this.events.add(interferer);
        // The end moves to this event's detection time, while the start keeps the value set in the
        // constructor; the rebuilt interval is closed at both ends.
        timeIntervalEndProperty.set(interferer.getDetectedTime().getTime());
        timeInterval = TimeInterval.over(timeInterval.start(), true,
                TimePoint.from(timeIntervalEndProperty.get()), true);

        // Events without a frequency interval still extend the time and are recorded, but leave
        // the averages, the representative and the power unchanged.
        if (interferer.getFrequencyInterval().isPresent()) {
            averageLowFrequency.update(interferer.getFrequencyInterval().get().low().getValue());
            averageHighFrequency.update(interferer.getFrequencyInterval().get().high().getValue());
            frequencyLowProperty.set(averageLowFrequency.getAverage());
            frequencyHighProperty.set(averageHighFrequency.getAverage());
            this.frequencyInterval = new FrequencyInterval(Frequency.hertz(averageLowFrequency.getAverage()),
                    Frequency.hertz(averageHighFrequency.getAverage()));
            this.sInterferer = interferer;
            this.averagePower.update(this.sInterferer.getDetectedPower().dBmValue());
        }
        return true;
    }

    public InspectorInterfererEvent getInterferer()
    {
        return sInterferer;
    }

    public LongProperty getTimeIntervalStartProperty()
    {
        return timeIntervalStartProperty;
    }

    public LongProperty getTimeIntervalEndProperty()
    {
        return timeIntervalEndProperty;
    }

    public TimeInterval getTimeInterval()
    {
        return timeInterval;
    }

    public FrequencyInterval getFrequencyInterval()
    {
        return frequencyInterval;
    }

    public DoubleProperty getFrequencyLowProperty()
    {
        return frequencyLowProperty;
    }

    public DoubleProperty getFrequencyHighProperty()
    {
        return frequencyHighProperty;
    }

    public void finishIfTimedOut(long timeOfLastLine)
    {
        // The comparison is strict: with an end of 60,000 ms, a time of 70,000 leaves the session
        // open and 70,001 finishes it.
        if ((getTimeIntervalEndProperty().get() + SAME_SESSION_MS) < timeOfLastLine) {
            finished = true;
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean isValid()
    {
        return valid.get();
    }

    public void setValid(boolean valid)
    {
        this.valid.set(valid);
    }

    public Average getAveragePower()
    {
        return averagePower;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Both hashed fields change in updateInterferer, so a session's hash changes as events are
        // added.
        result = prime * result + ((sInterferer == null) ? 0 : sInterferer.hashCode());
        result = prime * result + ((timeInterval == null) ? 0 : timeInterval.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InspectorInterfererSession other = (InspectorInterfererSession) obj;
        if (sInterferer == null) {
            if (other.sInterferer != null) {
                return false;
            }
        }
        else if (!sInterferer.equals(other.sInterferer)) {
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
