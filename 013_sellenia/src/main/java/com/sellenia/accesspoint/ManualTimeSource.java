/*
 * A TimeSource whose time moves only when advance is called. It starts at the system time when the
 * object is created, and now() returns the stored point. Each advance adds the duration, runs
 * every tick listener in list order and returns the new time, so advanceSeconds(3) from T yields T
 * plus 3 seconds.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;

import java.util.ArrayList;
import java.util.List;

public class ManualTimeSource implements TimeSource {
    private TimePoint currentTime = TimePoint.from(System.currentTimeMillis());
    private List<Runnable> tickListeners = new ArrayList<Runnable>();

    public TimePoint advance(Duration duration) {
        currentTime = duration.addedTo(currentTime);
        for (Runnable tickListener : tickListeners) {
            tickListener.run();
        }
        return currentTime;
    }

    @Override
    public TimePoint now() {
        return currentTime;
    }

    public void advanceOneSecond() {
        advanceSeconds(1);
    }

    public void advanceSeconds(int i) {
        advance(Duration.seconds(i));
    }
}
