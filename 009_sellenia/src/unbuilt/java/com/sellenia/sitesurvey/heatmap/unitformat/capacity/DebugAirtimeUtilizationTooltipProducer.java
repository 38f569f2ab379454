/*
 * Builds a diagnostic HTML text for an airtime-utilization point. It lists every client
 * association that forEachAssociationDebug reports, one line each with radio name, channel, SNR,
 * MCS, airtime usage and traffic share weight. Consecutive associations of the same capacity
 * requirement item share a single "Device:" line that names the item's usage profile and adapter.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;

import java.util.concurrent.atomic.AtomicReference;

public class DebugAirtimeUtilizationTooltipProducer {

    private static final String EOL = "<br/>";

    private UUIDProvider<Radio> radioIdManager;

    public DebugAirtimeUtilizationTooltipProducer(UUIDProvider<Radio> radioIdManager) {
        this.radioIdManager = radioIdManager;
    }

    /**
     * Returns "" for any other value type but null when the value has no value, so callers must
     * handle both results; with no total airtime summary nothing is listed and the result is "".
     */
    public String create(DetailedVisualizationValue detailedVisualizationValue) {
        StringBuffer sb = new StringBuffer();
        if ((detailedVisualizationValue instanceof AirtimeUtilizationDetailedVisualizationValue) == false) {
            return "";
        }
        AirtimeUtilizationDetailedVisualizationValue value =
                (AirtimeUtilizationDetailedVisualizationValue) detailedVisualizationValue;

        if (!value.hasValue()) {
            return null;
        }

        value.getTotalAirtimeSummaryValue().ifPresent((totalAirtime) -> {

            sb.append("Client assocations in location:");
            sb.append(EOL);
            // A holder is needed because the lambda cannot reassign a local. It starts empty, so
            // the first association always gets a Device line. After that the line repeats only
            // when the item differs from the previous association's item, so equal items must
            // arrive one after another to be grouped once.
            AtomicReference<CapacityRequirementItem> previousReqItemRef = new AtomicReference<>();
            value.forEachAssociationDebug(providerDeviceClassRadioPairInfo -> {
                WifiRadio radio = (WifiRadio) radioIdManager.getObject(providerDeviceClassRadioPairInfo.getPssid());
                String radioName = RadioTableBuilder.getRadioName(radio);
                String channelDescription = radio.getBandChannel().getChannelDescription();

                CapacityRequirementItem req = providerDeviceClassRadioPairInfo.getCapacityRequirementItem();

                if (!req.equals(previousReqItemRef.get())) {
                    sb.append("Device:"
                            + req.getUserDefinedUsageProfile().getName()
                            + " "
                            + req.getType().getAdapter());
                    sb.append(EOL);
                }
                // SNR and airtime usage are printed with no decimals, the usage as a percentage of
                // its fraction, so 0.25 prints as "25%".
                sb.append(radioName
                        + " at " + channelDescription
                        + " snr:" + TextUtil.getDecimalFormat(0).format(providerDeviceClassRadioPairInfo.getSNR_dB())
                        + " mcs:" + providerDeviceClassRadioPairInfo.getMcs().toShortString()
                        + " airtimeUsage:" + TextUtil.getDecimalFormat(0).format(100
                                * providerDeviceClassRadioPairInfo.getAirtimeUsage())
                        + "% ");
                sb.append(" trafficShareW:"
                        + TextUtil.getDecimalFormat(2)
                                .format(providerDeviceClassRadioPairInfo.getAssociationTrafficShareWeight()));
                sb.append(EOL);
                // Set after the lines are written, so the next association compares against this
                // one.
                previousReqItemRef.set(req);
            });
        });

        return sb.toString();

    }

}
