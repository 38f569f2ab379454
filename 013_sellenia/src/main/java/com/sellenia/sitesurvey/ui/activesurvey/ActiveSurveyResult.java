/*
 * Holds one active-survey measurement as the UI shows it: a timestamp in milliseconds, a display
 * color, a numeric value, a formatted text and a flag for running (intermediate) reports. The
 * static factories build it from a finished ping, a finished throughput test or a running
 * throughput report, and they pick the color from the outcome. For pings, an optional
 * round-trip-time specification can turn a received reply red.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class ActiveSurveyResult {

    private static final Logger LOGGER = Logger.getLogger(ActiveSurveyResult.class);

    public enum Type {
        PING,
        THROUGHPUT
    }

    private static final Color FX_COLOR_RED = Color.web("#e74c3c");
    private static final Color FX_COLOR_GREEN = Color.web("#27ae60");
    private static final Color FX_COLOR_GRAY = Color.web("#9b9b9b");
    /**
     * Static fields initialize in textual order, so this must stay below the color constants;
     * placed above them, the map would store null colors.
     */
    private static final Map<Ping.Status, Color> STATUS_FX_COLORS = createStatusFxColors();
    private final long timestamp;
    private final Color fxColor;
    /**
     * Round-trip time in nanoseconds for pings, bits per second for throughput, or NaN when no
     * measurement was obtained.
     */
    private final double result;
    /**
     * Null whenever the ping got no reply or the throughput test failed.
     */
    private final String resultString;
    /**
     * True only for results built by resultFromIntermediateThroughput.
     */
    private final boolean intermediate;
    /**
     * Calling equals on the constant means a null type returns false instead of throwing.
     */
    boolean isThroughput() {
        return Type.THROUGHPUT.equals(type);
    }

    private ActiveSurveyResult.Type type;

    /**
     * Any status missing from this map makes resultFromPing start with a null color.
     */
    private static Map<Ping.Status, Color> createStatusFxColors() {
        Map<Ping.Status, Color> result = new HashMap<>();
        result.put(Ping.Status.REPLY_RECEIVED, FX_COLOR_GREEN);
        result.put(Ping.Status.NO_REPLY, FX_COLOR_GRAY);
        result.put(Ping.Status.SEND_FAILED, FX_COLOR_GRAY);
        return result;
    }

    public ActiveSurveyResult(ActiveSurveyResult.Type type, long timestamp, Color fxColor, double result, String resultString, boolean intermediate) {
        this.type = type;
        this.timestamp = timestamp;
        this.fxColor = fxColor;
        this.result = result;
        this.resultString = resultString;
        this.intermediate = intermediate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getResult() {
        return result;
    }

    public String getResultString() {
        return resultString;
    }

    public boolean isIntermediate() {
        return intermediate;
    }

    @SuppressWarnings("unchecked")
    public static ActiveSurveyResult resultFromPing(Ping ping, Specification<RoundTripTime> specification) {
        Ping.Status status = ping.getStatus();
        Color fxColor = STATUS_FX_COLORS.get(status);
        if (fxColor != null) {
            // The gray stored for NO_REPLY is overridden here, so only SEND_FAILED keeps gray.
            if (status.equals(Ping.Status.NO_REPLY)) {
                fxColor = FX_COLOR_RED;
            }
        }
        String resultString = null;
        double result;
        if (status.equals(Ping.Status.REPLY_RECEIVED)) {
            resultString = ping.getRtt().describe();
            result = ping.getRtt().getValueInNanos();
            // Without a round-trip time requirement (no specification) a reply stays green.
            if (specification != null && !specification.matches(ping.getRtt())) {
                fxColor = FX_COLOR_RED;
            }
        } else {
            // NaN marks the absence of a round-trip time, so the value cannot be mistaken for a
            // real zero.
            result = Double.NaN;
        }
        // Ping results are stamped with the send time converted to milliseconds and are never
        // intermediate.
        return new ActiveSurveyResult(Type.PING, TimeUtil.asMillis(ping.getSendSystemTime()), fxColor, result, resultString, false);
    }

    public static ActiveSurveyResult resultFromThroughput(Throughput throughput) {
        // A successful test gives green with the formatted rate. A failed one gives red, NaN and a
        // null string.
        Color fxColor = throughput.isSuccess() ? FX_COLOR_GREEN : FX_COLOR_RED;
        String resultString = null;
        double result;
        if (throughput.isSuccess()) {
            resultString = DataQuantityFormatter.toStringWithMultiplier(throughput.getBitsPerSecond(), DataQuantityFormatter.BITS_UNIT_SHORT);
            result = throughput.getBitsPerSecond();
        } else {
            result = Double.NaN;
        }
        // The timestamp is the test's end time in epoch milliseconds.
        return new ActiveSurveyResult(Type.THROUGHPUT, throughput.getEndTime().asJavaUtilDate().getTime(), fxColor, result, resultString, false);
    }

    /**
     * Running reports are always green, and the long rate is widened to double for the numeric
     * value.
     */
    public static ActiveSurveyResult resultFromIntermediateThroughput(long bitsPerSecond, long timestampInMilliseconds) {
        String resultString = DataQuantityFormatter.toStringWithMultiplier(bitsPerSecond, DataQuantityFormatter.BITS_UNIT_SHORT);
        return new ActiveSurveyResult(Type.THROUGHPUT, timestampInMilliseconds, FX_COLOR_GREEN, bitsPerSecond, resultString, true);
    }

    public Color getFxColor() {
        return fxColor;
    }

}
