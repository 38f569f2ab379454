/*
 * Static formatting helpers for the survey statistics screen: timestamps, durations in hours,
 * minutes and seconds with localized unit names, lengths rounded to whole feet or meters, and
 * localized HTML tooltips.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class SurveysStatisticsUtil {

    /**
     * SimpleDateFormat is not thread-safe, which is why the one method using this shared instance
     * is synchronized.
     */
    private static final SimpleDateFormat TIMEPOINT_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    private static final String DURATION_UNIT_SEPARATOR = ", ";
    private static final String DURATION_UNIT_HOURS_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationHours");
    private static final String DURATION_UNIT_MINUTES_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationMinutes");
    private static final String DURATION_UNIT_SECONDS_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationSeconds");

    protected static synchronized String formatTimePoint(TimePoint timePoint) {
        return TIMEPOINT_FORMAT.format(timePoint.asJavaUtilDate());
    }

    protected static String formatDuration(Duration duration) {

        return SurveysStatisticsUtil.formatDuration(TimeUtil.millisecondsFrom(duration));
    }

    /**
     * Sub-second parts are dropped, and zero hours or minutes are left out while seconds always
     * appear. For 3,725,000 ms: 3725 s leaves 5 seconds, 62 minutes leaves 2 minutes, and 1 hour
     * remains, giving 1, 2 and 5 with the localized hour, minute and second names, separated by
     * commas. Input below 1000 gives 0 seconds.
     */
    public static String formatDuration(long gapMilliseconds) {

        long gapSeconds = (gapMilliseconds / 1000);
        int seconds = (int) (gapSeconds % 60);
        gapSeconds /= 60;
        int minutes = (int) (gapSeconds % 60);
        gapSeconds /= 60;
        int hours = (int) gapSeconds;

        StringBuilder durationBuilder = new StringBuilder();

        if (hours > 0) {
            durationBuilder.append(hours).append(DURATION_UNIT_HOURS_STRING).append(DURATION_UNIT_SEPARATOR);
        }

        if (minutes > 0) {
            durationBuilder.append(minutes).append(DURATION_UNIT_MINUTES_STRING).append(DURATION_UNIT_SEPARATOR);
        }

        durationBuilder.append(seconds).append(DURATION_UNIT_SECONDS_STRING);

        return durationBuilder.toString();
    }

    /**
     * Uses the default-locale number format with no decimals and half-up rounding, so 12.5 becomes
     * 13; any unit other than FEET is shown in meters.
     */
    protected static String formatLength(Length length, LengthUnit lengthUnit) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (lengthUnit.equals(LengthUnit.FEET)) {
            return LengthUnit.FEET.display(length, numberFormat);
        } else {
            return LengthUnit.METERS.display(length, numberFormat);
        }
    }

    /**
     * The text is looked up by translation key and shown as an HTML tooltip with the fixed 300
     * width constant.
     */
    protected static void installTooltip(Node node, String translationKey) {
        Tooltip.install(node, ToolTipUtil.createHtmlTooltipJfx(Messages.getString(translationKey), ToolTipUtil.TOOLTIP_WIDTH_300));
    }

}
