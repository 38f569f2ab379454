/*
 * Renders the HTML tooltip for one point of the capacity client-view heatmap from a
 * CapacityDetailedVisualizationValue. create resolves the association info for the value's slot,
 * then writes an associations table into one shared buffer, followed by a second table of failed
 * devices when that slot has failed associations. Radios in the association rows are resolved from
 * their IDs through the injected UUIDProvider, which is the only state the producer keeps.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.util.Flag;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.roaming.info.UIDeviceAssocationModel.UISlotDeviceAssociationModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.CapacityDetailedVisualizationValue;

public class CapacityClientViewTooltipProducer {

    /**
     * Inline CSS that fixes a header column to 75 px; it is passed as the value of the attribute
     * named by STYLE_ATTRIBUTE.
     */
    private static final String COLUMN_WIDTH = "max-width: 75px; min-width: 75px;";
    private static final String WIDER_COLUMN_WIDTH = "max-width: 150px; min-width: 150px;";
    private static final String STYLE_ATTRIBUTE = "style";
    private static final String TABLE_WIDTH = "table-layout: fixed; max-width: 501px";

    private final UUIDProvider<Radio> radioIdManager;

    public CapacityClientViewTooltipProducer(final UUIDProvider<Radio> radioIdManager) {
        this.radioIdManager = radioIdManager;
    }

    /**
     * Returns an empty string when the value is not a capacity value, which includes null because
     * instanceof is false for null. Returns null when the capacity value reports no value, and
     * otherwise the concatenated tables.
     */
    public String create(final DetailedVisualizationValue value) {
        if (!(value instanceof CapacityDetailedVisualizationValue)) {
            return "";
        }
        final StringBuffer buf = new StringBuffer();

        final CapacityDetailedVisualizationValue capacityDetailedVisualizationValue = (CapacityDetailedVisualizationValue) value;
        if (capacityDetailedVisualizationValue.hasValue()) {
            // Association data is looked up per slot, so the tooltip describes only the slot whose
            // ID the detailed value carries.
            final UISlotDeviceAssociationModel usedApsAssociations = capacityDetailedVisualizationValue.getUIDeviceAssocationModel()
                .findAssociationInfoForSlot(capacityDetailedVisualizationValue.getSlotID());
            createAssociationTable(buf, usedApsAssociations);
            // The failed section is appended after the associations section, so when both exist
            // the successful associations come first.
            if (usedApsAssociations.hasFailedAssociations()) {
                createFailedAssociationTable(buf, usedApsAssociations);
            }

            return buf.toString();
        }

        return null;
    }

    private void createAssociationTable(final StringBuffer buf,
                                        final UISlotDeviceAssociationModel usedApsAssociations) {
        // Header row with seven columns. Every data row below must add its cells in the same order
        // so the values line up with Device, AP, Channel, Signal, MCS, #SS and Datarate.
        final HTMLTableBuilder table = new HTMLTableBuilder(2);
        table.startRow();
        table.header("Device", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("AP", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("Channel", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("Signal (dBm)", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("MCS", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("#SS", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.header("Datarate (Mbps)", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.endRow();
        // Raised from inside the lambdas, where a plain local boolean could not be reassigned, so
        // the method can tell afterwards whether any row was added.
        final Flag addedAssociations = new Flag();
        final double slotTrafficShare = usedApsAssociations.getSlotTrafficShare();
        usedApsAssociations.forEachCapacityRequirementItem(
            info -> {
                final int instanceCount = info.getCapacityRequirementItem().getInstanceCount();
                final DeviceClassType deviceType =
                    info.getCapacityRequirementItem().getCapacityRequirementItemType().getDeviceType();
                // Adds one table row per association of each capacity requirement item, so an item
                // associated with three radios produces three rows with the same device name.
                info.forEachAssociation((radioId, associationShare, associationInfo) -> {
                    final double share = slotTrafficShare * associationShare * instanceCount;
                    @SuppressWarnings("unused")
                    final double bitRate = CapacityDistributionUnitFormat.calculateBitRate(info.getCapacityRequirementItem().getCapacityRequirementItemType(), share);
                    final WifiRadio wifiRadio = (WifiRadio) radioIdManager.getObject(radioId);
                    final String radioName = RadioTableBuilder.getRadioName(wifiRadio);
                    table.startRow();
                    table.cell(deviceType.getName());
                    table.cell(radioName);
                    table.cell(wifiRadio.getChannel().describe());
                    table.cell(associationInfo.getAssociationRssi().getRawSignalStrengthDBm());
                    // The MCS cell joins the technology's short standard name and the modulation
                    // enum's name with a slash.
                    table.cell(
                        associationInfo.getMcs().getTechnology().getShortStandardName() + "/" +
                        associationInfo.getMcs().getModulation().name());
                    table.cell(associationInfo.getNumberOfStreams());
                    table.cell(associationInfo.getDataRate());
                    table.endRow();
                    addedAssociations.raise();
                });
            });

        // When no association was found, the heading and the table are left out entirely, so an
        // empty slot adds nothing to the buffer.
        if (addedAssociations.isRaised()) {
            buf.append("<H1>Associations:</H1>");
            buf.append("</br>");
            buf.append(table.build());
        }
    }

    private void createFailedAssociationTable(final StringBuffer buf,
                                              final UISlotDeviceAssociationModel usedApsAssociations)
    {
        // Unlike the associations section, this heading is written before any rows exist. create
        // calls this method only when hasFailedAssociations is true.
        buf.append("<H1>Failed:</H1>");
        buf.append("</br>");
        final HTMLTableBuilder table = new HTMLTableBuilder(2);
        table.startRow();
        table.header("Device", STYLE_ATTRIBUTE, COLUMN_WIDTH);
        table.endRow();
        final double slotTrafficShare = usedApsAssociations.getSlotTrafficShare();
        // Each failed entry becomes a one-cell row holding the device type name of its capacity
        // requirement item.
        usedApsAssociations.forEachFailedAssociation(
            usedAssociationsInfo -> {
                final int instanceCount = usedAssociationsInfo.getCapacityRequirementItem().getInstanceCount();
                final DeviceClassType deviceType =
                    usedAssociationsInfo.getCapacityRequirementItem().getCapacityRequirementItemType().getDeviceType();
                table.startRow();
                table.cell(deviceType.getName());
                table.endRow();
            });
        buf.append(table.build());
    }

}
