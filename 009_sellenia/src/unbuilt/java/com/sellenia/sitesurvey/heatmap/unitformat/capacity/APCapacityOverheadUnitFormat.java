/*
 * Builds the tooltip for the AP capacity overhead heatmap. It shows the bolded percentage header,
 * then for each frequency band with radios the associated channel utilization and a table of
 * radios with their utilization and neighbor APs. The value for a coordinate comes from the detail
 * model under the active map's id. checkBands runs once per tooltip, and its result sets a numeric
 * table parameter for every band. Radio and neighbor ids are resolved through the radio provider
 * set at construction.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioInfoTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.Counter;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationValue;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationValue.NeighborRadioSignalInfo;
import com.sellenia.visualization.detailed.APCapacityOverheadDetailedVisualizationValue.RadioOperation;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class APCapacityOverheadUnitFormat extends ZeroToHundredPercentUnitFormat {
    /**
     * Resolves radio ids to Radio objects for table rows and for neighbor names.
     */
    UUIDProvider<Radio> radioIdManager;
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;

    private static final String EOL = "<br/>";
    /**
     * The two column keys name the table's extra columns and also key the header labels and
     * per-row cell values.
     */
    private static final String COLKEY_UTILIZATION = "Channel utilization";
    private static final String COLKEY_NEIGHBOR_APS = "Neighbor APs";
    /**
     * Zero decimals are used both for the band-level usage and for each radio's utilization cell.
     */
    private static final int CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS = 0;

    public APCapacityOverheadUnitFormat() {
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    public APCapacityOverheadUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> mapCoordinate, UUID mapId, boolean showCompactTable) {
        DetailedVisualizationValue value = detailedInfoModel
                .getDetailedValueFor(activeMap.getId().toUuid(), mapCoordinate.getX(), mapCoordinate.getY());
        // Values that are absent or of another type get the header only, without the bold tags
        // used below.
        if (value == null || !(value instanceof APCapacityOverheadDetailedVisualizationValue)) {
            return super.describeForTooltipWithFormat(level);
        }

        StringBuilder builder = new StringBuilder();

        builder.append("<b>");
        builder.append(super.describeForTooltipWithFormat(level));
        builder.append("</b>");
        builder.append(EOL);

        APCapacityOverheadDetailedVisualizationValue capacityOverheadvalue = (APCapacityOverheadDetailedVisualizationValue) value;
        // A value with no data ends the tooltip after the bold header.
        if (!capacityOverheadvalue.hasValue()) {
            return builder.toString();
        }

        // The flag is computed over KNOWN_VALUES once, before the per-band loop, so every band's
        // table gets the same setting.
        boolean hasAPsInAllBands = checkBands(capacityOverheadvalue);

        for (FrequencyBand frequencyBand : FrequencyBand.knownValuesInOrder()) {
            describeDetailedFrequencyBand(builder, frequencyBand, capacityOverheadvalue, hasAPsInAllBands);
        }
        return builder.toString();
    }

    /**
     * Returns false at the first known band without radios, so it is true only if every known band
     * has at least one radio.
     */
    private boolean checkBands(APCapacityOverheadDetailedVisualizationValue capacityOverheadValue) {
        for (FrequencyBand frequencyBand : FrequencyBand.KNOWN_VALUES) {
            if (!capacityOverheadValue.hasRadiosInBand(frequencyBand)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends one band's section; bands without radios add nothing.
     */
    protected void describeDetailedFrequencyBand(StringBuilder builder, FrequencyBand frequencyBand, APCapacityOverheadDetailedVisualizationValue capacityOverheadValue,
            boolean hasAPsInAllBands) {

        /* No radios in this band. */
        if (!capacityOverheadValue.hasRadiosInBand(frequencyBand)) {
            return;
        }

        // NaN usage means no association in this band. Both branches end with a blank line so the
        // table starts on its own line.
        if (!Double.isNaN(capacityOverheadValue.getMediumUsagePercentageInBand(frequencyBand))) {
            builder.append(EOL);
            builder.append("Associated channel utilization in ");
            builder.append(frequencyBand.describe());
            builder.append(" band: ");
            builder.append(TextUtil.getDecimalFormat(CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS)
                    .format(capacityOverheadValue.getMediumUsagePercentageInBand(frequencyBand)));
            builder.append("%");
            builder.append(EOL);
            builder.append(EOL);
        } else {
            builder.append(EOL);
            builder.append("No association in ");
            builder.append(frequencyBand.describe());
            builder.append(" band");
            builder.append(EOL);
            builder.append(EOL);
        }

        // The second argument is 5 when every band has radios and 10 otherwise, for example when
        // only one band has any.
        RadioInfoTableBuilder radioTableBuilder = new RadioInfoTableBuilder(
                true, hasAPsInAllBands ? 5 : 10,
                Arrays.asList(COLKEY_UTILIZATION, COLKEY_NEIGHBOR_APS),
                ImmutableMap.of(COLKEY_UTILIZATION, "Utilization %",
                COLKEY_NEIGHBOR_APS, "Neighbor APs"));

        // The counter is read before and updated after each row, so a highlight refers to the
        // position of the row being added.
        Counter counter = new Counter();
        // Rows are added in the order in which forEachRadioSortedByRssi calls perform.
        capacityOverheadValue.forEachRadioSortedByRssi(frequencyBand, new RadioOperation() {
            @Override
            public void perform(UUID radioPssid, NextGenerationRadioBandChannel radioBandChannel, double rssi_dBm, boolean isAssociatedRadio,
                    double channelUtilizationPercentage, List<NeighborRadioSignalInfo> neighborAPs) {
                Radio radio = radioIdManager.getObject(radioPssid);

                if (isAssociatedRadio) {
                    radioTableBuilder.highlightRadioRow(counter.getValue());
                }

                radioTableBuilder.radio(radio, radioBandChannel.getChannel(), rssi_dBm,
                        ImmutableMap.of(COLKEY_UTILIZATION, TextUtil.getDecimalFormat(CHANNEL_UTILIZATION_NUMBER_OF_DECIMALS).format(channelUtilizationPercentage),
                        COLKEY_NEIGHBOR_APS, formatNeighborInfo(neighborAPs)));
                counter.update(1);
            }
        });

        builder.append(radioTableBuilder.build());
    }

    /**
     * Builds one line per neighbor as name, colon, then RSSI rounded by Math.round, for example
     * -67.5 becomes -67. Neighbors whose id resolves to null are skipped, and an empty list gives
     * an empty string.
     */
    String formatNeighborInfo(List<NeighborRadioSignalInfo> neighborAPs) {
        StringBuilder builder = new StringBuilder();
        for (NeighborRadioSignalInfo neighborAP : neighborAPs) {
            Radio neighborRadio = radioIdManager.getObject(neighborAP.neighborPssid);
            double neighborRssi = neighborAP.raw_rssi_dBm;
            if (neighborRadio != null) {
                builder.append(RadioTableBuilder.getRadioName(neighborRadio));
                builder.append(":");
                builder.append(Math.round(neighborRssi));
                builder.append("<br/>");
            }
        }
        return builder.toString();
    }

}
