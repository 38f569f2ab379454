/*
 * Builds an HTML debug tooltip listing the client associations that make up an airtime-utilization
 * value at a point. When the value has data and a total airtime summary, each association is
 * written as one line with its radio, channel, SNR, MCS, airtime share and traffic share weight. A
 * device line precedes an association whenever its capacity requirement differs from the previous
 * association's.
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
    /**
     * Resolves each association's pssid to the radio the client is paired with.
     */
    private UUIDProvider<Radio> radioIdManager;

    public DebugAirtimeUtilizationTooltipProducer(UUIDProvider<Radio> radioIdManager) {
        this.radioIdManager = radioIdManager;
    }

    /**
     * Returns an empty string for other value types and null when the value has no data. It also
     * returns an empty string when data exists but no total airtime summary is present.
     */
    public String create(DetailedVisualizationValue result) {

        if (!(result instanceof AirtimeUtilizationDetailedVisualizationValue)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        AirtimeUtilizationDetailedVisualizationValue value = (AirtimeUtilizationDetailedVisualizationValue) result;

        if (value.hasValue()) {

            /**
             * Value of total airtime required in this location
             */
            value.getTotalAirtimeSummaryValue().ifPresent(totalAirtime -> {
                buffer.append("Client assocations in location:");
                buffer.append(EOL);
                // Device header is written only when the requirement changes between associations
                AtomicReference<CapacityRequirementItem> lastAddedRequirement = new AtomicReference<>();
                // Holds the previous association's requirement; an AtomicReference is used because
                // the lambda cannot reassign a captured local variable.
                value.forEachAssociationDebug(assoc -> {
                    WifiRadio pairedRadio = (WifiRadio) radioIdManager.getObject(assoc.getPssid());
                    String radioName = RadioTableBuilder.getRadioName(pairedRadio);
                    String channelName = pairedRadio.getBandChannel().getChannelDescription();
                    CapacityRequirementItem itemRequirement = assoc.getCapacityRequirementItem();
                    if (!itemRequirement.equals(lastAddedRequirement.get())) {
                        buffer.append("Device:" + itemRequirement.getUserDefinedUsageProfile().getName() + " " + itemRequirement.getType().getAdapter());
                        buffer.append(EOL);
                    }
                    // Airtime usage is multiplied by 100 before the % sign is added, so a usage of
                    // 0.25 is printed from 25.
                    buffer.append(radioName + " at " + channelName + " snr:" + TextUtil.getDecimalFormat(0).format(assoc.getSNR_dB())
                            + " mcs:" + assoc.getMcs().toShortString()
                            + " airtimeUsage:" + TextUtil.getDecimalFormat(0).format((assoc.getAirtimeUsage() * 100.0)) + "% ");

                    buffer.append(" trafficShareW:" + TextUtil.getDecimalFormat(2).format(assoc.getAssociationTrafficShareWeight()));
                    buffer.append(EOL);
                    // Updated after each line so that the comparison above sees this association's
                    // requirement when the next association is written.
                    lastAddedRequirement.set(itemRequirement);
                });
            });
            return buffer.toString();
        }

        return null;
    }
}
