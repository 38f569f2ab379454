/*
 * Static HTML helpers shared by the capacity tooltips. They add class attributes to table rows and
 * cells, build the h1 header that names the heatmap type and the access point, build the h2 radio
 * header with an optional fail class, and turn airtime fractions into percentages between 0 and
 * 100 that are rounded. They also pick a justification for the airtime limit from the highest
 * client access category.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeValue;
import com.sellenia.visualization.detailed.capacity.CapacityStatisticsProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Optional;

/**
 * Utility class to share some common code between different tooltip implementations.
 */
public class CapacityTooltipUtil {

    /**
     * The attribute name and the two class values below are set on rows, on cells and on the h2
     * start tag.
     */
    private static final String ATTR_NAME_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTR_VALUE_FAIL = "fail"; //$NON-NLS-1$
    private static final String ATTR_VALUE_SECONDARY = "secondary"; //$NON-NLS-1$

    /**
     * Start a row indicating that a capacity limit has been exceeded
     */
    public static void startRowFailed(HTMLTableBuilder builder) {
        builder.startRow(ATTR_NAME_CLASS, ATTR_VALUE_FAIL);
    }

    /**
     * Add a secondary cell indicating an alternative limit value
     */
    public static void cellSecondary(HTMLTableBuilder builder, String value) {
        builder.cell(value, ATTR_NAME_CLASS, ATTR_VALUE_SECONDARY);
    }

    public static String getFormattedAccessPointDescription(AccessPoint accessPoint) {
        // Formatting with "%s" gives the access point note's name as a string.
        return String.format("%s", accessPoint.getAccessPointNote().getName());
    }

    public static String createH2StartTag(final boolean cellValueWarning) {
        // The class value is written without quotes, as in <h2 class=fail>.
        return cellValueWarning ? "<h2 class=" + ATTR_VALUE_FAIL + ">" //$NON-NLS-1$ //$NON-NLS-2$
                : "<h2>"; //$NON-NLS-1$
    }

    /**
     * Always a plain h2 holding the frequency band description, the localized channel label and
     * the channel description.
     */
    public static String createRadioFrequencyHeader(WifiRadio wifiRadio) {
        StringBuffer buffer = new StringBuffer();
        FrequencyBand radioFrequencyBand = wifiRadio.getChannel().getFrequencyBand();
        String channelDescr = wifiRadio.getBandChannel().getChannelDescription();
        buffer.append("<h2>");
        buffer.append(radioFrequencyBand.describe());
        buffer.append(Messages.getString("CapacityTooltipUtil.ChDescription")); //$NON-NLS-1$
        buffer.append(channelDescr);
        buffer.append("</h2>"); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Same text as the one-argument overload, but the start tag carries the fail class when the
     * warning flag is set.
     */
    public static String createRadioFrequencyHeader(WifiRadio wifiRadio, final boolean cellValueWarning) {
        StringBuffer buffer = new StringBuffer();
        FrequencyBand radioFrequencyBand = wifiRadio.getChannel().getFrequencyBand();
        String channelDescr = wifiRadio.getBandChannel().getChannelDescription();
        buffer.append(createH2StartTag(cellValueWarning));
        buffer.append(radioFrequencyBand.describe());
        buffer.append(Messages.getString("CapacityTooltipUtil.ChDescription")); //$NON-NLS-1$
        buffer.append(channelDescr);
        buffer.append("</h2>"); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Builds an h1 holding the type name and then, in emphasis, the localized "for" label and the
     * access point name.
     */
    public static String createTooltipHeader(String typeName, AccessPoint accessPoint) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<h1>"); //$NON-NLS-1$
        buffer.append(typeName);
        buffer.append(" <em>"); //$NON-NLS-1$
        buffer.append(Messages.getString("CapacityTooltipUtil.For")); //$NON-NLS-1$
        buffer.append(" "); //$NON-NLS-1$
        buffer.append(getFormattedAccessPointDescription(accessPoint));
        buffer.append("</em></h1>"); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Scales the active airtime limit fraction to percent, passes it through BasicMathUtils.limit
     * with bounds 0 and 100 and rounds it, e.g. 0.734 becomes 73.4 and then 73.
     */
    public static double getRoundedAirtimeLimitPercentage(AirtimeUtilizationDetailedVisualizationValue value) {
        return Math.round(
                BasicMathUtils.limit(
                        100 * value
                                .getActiveCapacityRequirementsProvider()
                                .getActiveAirtimeLimit(),
                        0,
                        100));
    }

    /**
     * Uses the total airtime including retries from the summary value, scaled, bounded and rounded
     * like the limit; with no summary value it returns 0.
     */
    public static double getRoundedTotalAirtimePercentage(AirtimeUtilizationDetailedVisualizationValue value) {
        Optional<AirtimeValue> totalAirtimeSummaryValue = value.getTotalAirtimeSummaryValue();
        if (totalAirtimeSummaryValue.isPresent()) {
            return Math.round(BasicMathUtils.limit(100 * totalAirtimeSummaryValue.get().getTotalAirtimeWithRetries(), 0, 100));
        } else {
            return 0;
        }

    }

    /**
     * Takes the total from getTotal(true) and scales, bounds and rounds its airtime including
     * retries.
     */
    public static double getRoundedTotalAirtimePercentage(CapacityStatisticsProvider statProvider) {
        return Math.round(
                BasicMathUtils.limit(
                        100 * statProvider.getTotal(true).getTotalAirtimeWithRetries(), 0, 100));
    }
    
    /**
     * Voice gives the localized voice text and video the video text; any other access category, or
     * an empty input, gives empty, and then no justification is shown.
     */
    public static Optional<String> getAirtimeLimitJustification(Optional<IEEE80211eAccessCategory> highestClientAC) {
        if (highestClientAC.isPresent()) {
            if (IEEE80211eAccessCategory.IEEE_802_11_E_VO.equals(highestClientAC.get()))
                return Optional.of(Messages.getString("CapacityTooltipUtil.Voice"));
            if (IEEE80211eAccessCategory.IEEE_802_11_E_VI.equals(highestClientAC.get()))
                return Optional.of(Messages.getString("CapacityTooltipUtil.Video"));
        }
        
        return Optional.empty();
    }

}
