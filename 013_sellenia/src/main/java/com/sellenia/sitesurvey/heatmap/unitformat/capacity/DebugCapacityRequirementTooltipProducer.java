/*
 * Builds an HTML debug tooltip for a capacity heatmap point that lists the capacity requirement
 * active for that point's slot. create checks the value's type and looks up the requirement
 * through the value's own provider and slot id. The requirement then walks its device classes in
 * the area of interest, and an anonymous callback appends one block per class to a shared buffer.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.sitesurvey.heatmap.unitformat.util.DetailedVisualizationValueTooltipProducer;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.capacity.CapacityDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Arrays;
import java.util.Map;

public class DebugCapacityRequirementTooltipProducer implements DetailedVisualizationValueTooltipProducer {

    private static final String EOL = "<br/>";

    @Override
    public String create(DetailedVisualizationResultInfoModel.DetailedVisualizationValue result) {

        // Any other value type yields an empty string, which differs from the null returned below
        // when a capacity value carries no data.
        if (!(result instanceof CapacityDetailedVisualizationValue)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        CapacityDetailedVisualizationValue value = (CapacityDetailedVisualizationValue) result;

        if (value.hasValue()) {
            buffer.append("Requirements:");
            buffer.append(EOL);

            // The requirement is resolved on every call from the value's provider, so the tooltip
            // shows whichever requirement is active for this slot when the tooltip is built.
            CapacityRequirementDivider requirement = value.getActiveCapacityRequirementsProvider().getActiveRequirementForSlot(value.getSlotID());

            buffer.append("TotalDevices:" + TextUtil.getDecimalFormat(4).format(requirement.getTotalNumberOfDevices()));
            buffer.append(EOL);

            // The callback runs once per device class in the area of interest, so a requirement
            // with no such classes produces only the header and total lines.
            requirement.forEachDeviceClassInAreaOfInterest(new CapacityRequirementDivider.AreaOfInterestDeviceClassApplicationsOper() {

                @Override
                public void perform(CapacityRequirementItem usageProfile, double deviceCallIntensity, Map<IEEE80211eAccessCategory, Double> incomingPrimitiveTrafficPerSecond) {
                    buffer.append("name:" + usageProfile.getUserDefinedUsageProfile().getName() + " count:" + usageProfile.getInstanceCount());
                    buffer.append(EOL);
                    WlanAdapterInfo adapterInfo = usageProfile.getType().getAdapter();
                    // Bandwidth is reported for the adapter band that sorts first under the
                    // reversed WlanBand comparator, which is the last band in its natural order.
                    // An adapter with no technologies falls back to WlanBand.UNKNOWN.
                    buffer.append("adapter:" + adapterInfo.getName() + Arrays.toString(adapterInfo.getAdapterTechnologies().toArray())
                            + " " + adapterInfo.getDataRateSettings().getMimoDefinition()
                            + " "
                            + adapterInfo.getDataRateSettings().getMaxSupportedBandwidthFor(
                                    adapterInfo.getAdapterTechnologies().stream()
                                            .sorted(WlanBand.getComparator().reversed())
                                            .findFirst()
                                            .orElse(WlanBand.UNKNOWN)));
                }

            });
            return buffer.toString();
        }

        return null;
    }
}
