/*
 * Builds a diagnostic HTML text for a capacity point from the active capacity requirement of the
 * value's slot. It prints the total device count, then, for each device class in the area of
 * interest, its usage profile name, instance count and adapter details.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.sitesurvey.heatmap.unitformat.util.DetailedVisualizationValueTooltipProducer;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.CapacityRequirementDivider.AreaOfInterestDeviceClassApplicationsOper;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.CapacityDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Arrays;
import java.util.Map;

public class DebugCapacityRequirementTooltipProducer implements DetailedVisualizationValueTooltipProducer {

    private static final String EOL = "<br/>";

    @Override
    public String create(DetailedVisualizationValue detailedVisualizationValue) {
        StringBuffer sb = new StringBuffer();
        if ((detailedVisualizationValue instanceof CapacityDetailedVisualizationValue) == false) {
            return "";
        }
        CapacityDetailedVisualizationValue value = (CapacityDetailedVisualizationValue) detailedVisualizationValue;

        if (!value.hasValue()) {
            return null;
        }

        sb.append("Requirements:");
        sb.append(EOL);
        // The requirement comes from the value's own active requirements provider and is looked up
        // by the value's slot id.
        CapacityRequirementDivider requirement = value.getActiveCapacityRequirementsProvider()
                .getActiveRequirementForSlot(value.getSlotID());
        // The total number of devices is printed with four decimals.
        sb.append("TotalDevices:"
                + TextUtil.getDecimalFormat(4).format(requirement.getTotalNumberOfDevices()));
        sb.append(EOL);
        requirement.forEachDeviceClassInAreaOfInterest(new AreaOfInterestDeviceClassApplicationsOper() {

            @Override
            public void perform(CapacityRequirementItem capacityRequirementItem, double percentageOfAllDevices,
                    Map<IEEE80211eAccessCategory, Double> percentageOfAllAppsForAccessCategories) {
                sb.append("name:"
                        + capacityRequirementItem.getUserDefinedUsageProfile().getName()
                        + " count:"
                        + capacityRequirementItem.getInstanceCount());
                sb.append(EOL);
                WlanAdapterInfo adapter = capacityRequirementItem.getType().getAdapter();
                // Joins the adapter name, its technologies as array text such as "[A, B]", the
                // MIMO definition and the maximum bandwidth for one technology. That technology is
                // the one that sorts last under WlanBand's comparator, which comes first after
                // reversing; an adapter with no technologies uses WlanBand.UNKNOWN.
                sb.append("adapter:"
                        + adapter.getName()
                        + Arrays.toString(adapter.getAdapterTechnologies().toArray())
                        + " "
                        + adapter.getDataRateSettings().getMimoDefinition()
                        + " "
                        + adapter.getDataRateSettings()
                                .getMaxSupportedBandwidthFor(adapter.getAdapterTechnologies()
                                        .stream()
                                        .sorted(WlanBand.getComparator().reversed())
                                        .findFirst()
                                        .orElse(WlanBand.UNKNOWN)));
            }
        });
        // A single line break closes the whole list.
        sb.append(EOL);
        return sb.toString();
    }

}
