/*
 * Shared static helpers for the capacity tooltips. They emit HTML pieces for the tooltip title,
 * the per-radio headings and the styled table rows and cells. They also turn airtime fractions
 * from the model into whole-number percentages. Failed rows and headings carry class "fail" and
 * limit cells carry class "secondary", which the tooltip styling can match. No state is kept
 * between calls.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.capacity.roaming.info.UIDeviceAssocationInfoModel;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeValue;
import com.sellenia.visualization.detailed.capacity.CapacityStatisticsProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Optional;

/**
 *
 * Common utils for capacity planner level area detailed heatmap tooltips.
 *
 */
public class CapacityTooltipUtil {
    /**
     * The attribute name and values are passed to HTMLTableBuilder; headings write the same "fail"
     * class straight into the tag.
     */
    private static final String ATTR_NAME_CLASS = "class";
    private static final String ATTR_VALUE_FAIL = "fail";
    private static final String ATTR_VALUE_SECONDARY = "secondary";

    public static void startRowFailed(HTMLTableBuilder t) {
        t.startRow(ATTR_NAME_CLASS, ATTR_VALUE_FAIL);
    }

    public static void cellSecondary(HTMLTableBuilder t, String string) {
        t.cell(string, ATTR_NAME_CLASS, ATTR_VALUE_SECONDARY);
    }

    /**
     * Returns only the name from the AP's note, formatted with "%s", so a null name shows as the
     * text "null".
     */
    public static String getFormattedAccessPointDescription(AccessPoint apt) {
        String formattedAPTDescription = "";
        String formatString = "%s";
        formattedAPTDescription = String.format(formatString, apt.getAccessPointNote().getName());
        return formattedAPTDescription;
    }

    /**
     * The class value is left unquoted, which HTML accepts for a single word.
     */
    public static String createH2StartTag(boolean failed) {
        if (failed) {
            return "<h2 class=fail>";
        }
        return "<h2>";
    }

    /**
     * Always writes a plain h2 holding the band description, the localized channel label and the
     * channel description.
     */
    public static String createRadioFrequencyHeader(WifiRadio radio) {
        StringBuffer sb = new StringBuffer();
        FrequencyBand frequencyBand = radio.getChannel().getFrequencyBand();
        String channelDescription = radio.getBandChannel().getChannelDescription();
        sb.append("<h2>");
        sb.append(frequencyBand.describe());
        sb.append(Messages.getString("CapacityTooltipUtil.ChDescription"));
        sb.append(channelDescription);
        sb.append("</h2>");
        return sb.toString();
    }

    /**
     * Writes the same text as the other overload, but the h2 carries the fail class when failed is
     * true.
     */
    public static String createRadioFrequencyHeader(WifiRadio radio, boolean failed) {
        StringBuffer sb = new StringBuffer();
        FrequencyBand frequencyBand = radio.getChannel().getFrequencyBand();
        String channelDescription = radio.getBandChannel().getChannelDescription();
        sb.append(createH2StartTag(failed));
        sb.append(frequencyBand.describe());
        sb.append(Messages.getString("CapacityTooltipUtil.ChDescription"));
        sb.append(channelDescription);
        sb.append("</h2>");
        return sb.toString();
    }

    /**
     * Produces "<h1>name <em>For AP-name</em></h1>", taking the "For" word from the message
     * bundle.
     */
    public static String createTooltipHeader(String name, AccessPoint accessPoint) {
        StringBuffer header = new StringBuffer();
        header.append("<h1>");
        header.append(name);
        header.append(" <em>");
        header.append(Messages.getString("CapacityTooltipUtil.For"));
        header.append(" ");
        header.append(getFormattedAccessPointDescription(accessPoint));
        header.append("</em></h1>");
        return header.toString();
    }

    /**
     * Scales the band's active airtime limit fraction to percent, bounds it to 0 and 100, then
     * rounds it to a whole number, so 0.504 becomes 50.4 and then 50.0, and 1.2 becomes 100.0.
     */
    public static double getRoundedAirtimeLimitPercentage(UIDeviceAssocationInfoModel uiModel,
            FrequencyBand frequencyBand) {
        double limit = uiModel.getActiveAirtimeLimit().get(frequencyBand) * 100;
        double boundedValue = BasicMathUtils.limit(limit, 0.0, 100.0);
        double roundedAirtimeLimitPercentage = Math.round(boundedValue);
        return roundedAirtimeLimitPercentage;
    }

    /**
     * Uses the total airtime with retries from the summary value, so a total of 0.204 gives 20.0;
     * with no summary the result is 0.0.
     */
    public static double getRoundedTotalAirtimePercentage(AirtimeUtilizationDetailedVisualizationValue value) {
        Optional<AirtimeValue> totalAirtimeSummaryValue = value.getTotalAirtimeSummaryValue();
        if (totalAirtimeSummaryValue.isPresent()) {
            double total = totalAirtimeSummaryValue.get().getTotalAirtimeWithRetries() * 100;
            double boundedValue = BasicMathUtils.limit(total, 0.0, 100);
            double roundedAirtimePercentage = Math.round(boundedValue);
            return roundedAirtimePercentage;
        }
        return 0.0;
    }

    /**
     * Applies the same scaling, bounding and rounding to the provider's getTotal(true) figure.
     */
    public static double getRoundedTotalAirtimePercentage(CapacityStatisticsProvider value) {
        double total = value.getTotal(true).getTotalAirtimeWithRetries() * 100;
        double boundedValue = BasicMathUtils.limit(total, 0.0, 100);
        double roundedAirtimePercentage = Math.round(boundedValue);
        return roundedAirtimePercentage;
    }

    /**
     * Only the voice and video categories produce a label; an empty input or any other category
     * gives empty, and callers then show the limit without a reason.
     */
    public static Optional<String> getAirtimeLimitJustification(
            Optional<IEEE80211eAccessCategory> accessCategory) {
        if (!accessCategory.isPresent()) {
            return Optional.empty();
        }
        if (IEEE80211eAccessCategory.IEEE_802_11_E_VO.equals(accessCategory.get())) {
            return Optional.of(Messages.getString("CapacityTooltipUtil.Voice"));
        }
        if (IEEE80211eAccessCategory.IEEE_802_11_E_VI.equals(accessCategory.get())) {
            return Optional.of(Messages.getString("CapacityTooltipUtil.Video"));
        }
        return Optional.empty();
    }

}
