/*
 * Renders a round-trip time as text, with a precision that depends on its size.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import java.util.concurrent.TimeUnit;

public class RoundTripTimeFormatter {

    /**
     * Below 100 ms it prints one decimal from the millisecond value (12.34 gives "12.3ms"); from
     * 100 ms to under 1 s it prints truncated whole milliseconds (250.9 ms gives "250ms"); from 1
     * s up it prints seconds to one decimal from whole millis (1534 ms gives "1.5s"). The "%.1f"
     * forms use the default locale's decimal separator.
     */
    public static String format(RoundTripTime rtt) {
        if (!rtt.isKnown()) {
            return "N/Ams";
        }
        if (rtt.getValueInNanos() >= TimeUnit.MILLISECONDS.toNanos(100) && rtt.getValueInNanos() < TimeUnit.SECONDS.toNanos(1)) {
            return String.format("%dms", TimeUnit.NANOSECONDS.toMillis(rtt.getValueInNanos()));
        } else {
            if (rtt.getValueInNanos() < TimeUnit.MILLISECONDS.toNanos(100)) {
                return String.format("%.1fms", rtt.getValueInMilliseconds());
            } else {
                return String.format("%.1fs", TimeUnit.NANOSECONDS.toMillis(rtt.getValueInNanos()) / 1000.0);
            }
        }
    }
    
}
