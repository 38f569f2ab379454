/*
 * Builds an HTML tooltip for a map point from the detailed contention-domain result at that
 * position. When a contention value is found, it writes the overall maximum in bold and then, for
 * each known band that has radios, a heading with that band's count and a table of radios with
 * their neighbour APs and rounded RSSI. Any other result at the point falls back to the superclass
 * tooltip for the level. The no-argument constructor points every lookup at the empty result model
 * and NullMap.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioInfoTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.Counter;
import com.sellenia.visualization.detailed.APsInContentionDomainDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class APsInContentionDomainUnitFormat extends DefaultUnitFormat {
    /**
     * Its id, together with the point's x and y, keys the lookup into the detailed result model.
     */
    private Map activeMap;

    private final static String EOL = "<br/>";
    /**
     * This key is used as the column list entry, the header map key and each row's cell key, so
     * all three must stay equal.
     */
    private final static String COLKEY_NEIGHBOR_APS = "Neighbor APs";

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    final UUIDProvider<Radio> radioIdManager;

    public APsInContentionDomainUnitFormat() {
        super("");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        // No radio lookup is possible in this instance; only the level fallback text is reached
        // through the empty model.
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    public APsInContentionDomainUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        super("");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level theLevel, Point<Double> eventPositionMapPoint, UUID detailedHeatmapWorkSpaceId, boolean showFullInfo) {
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedVisualizationValue = this.detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(), eventPositionMapPoint.getX(), eventPositionMapPoint.getY());
        // A null result, or a value of any other type, drops to the superclass level tooltip at
        // the end.
        if (detailedVisualizationValue != null && detailedVisualizationValue instanceof APsInContentionDomainDetailedVisualizationValue) {
            StringBuilder builder = new StringBuilder();
            APsInContentionDomainDetailedVisualizationValue value = (APsInContentionDomainDetailedVisualizationValue) detailedVisualizationValue;
            // A contention value with no data gives an empty tooltip, not the level fallback.
            if (!value.hasValue()) {
                return builder.toString();
            }

            builder.append("<b>");
            builder.append(value.getMaxAPsInContentionDomain());
            builder.append("</b>");
            builder.append(EOL);

            // Computed once over all known bands and passed to every band section, where it picks
            // the table builder's size argument.
            boolean hasMeasurementsInAllBands = checkBands(value);

            // knownValuesInOrder fixes the order of the band sections; bands without radios add
            // nothing.
            for (FrequencyBand band : FrequencyBand.knownValuesInOrder()) {
                describeDetailedFrequencyBand(builder, band, value, hasMeasurementsInAllBands);
            }

            return builder.toString();
        }

        return super.describeForTooltipWithFormat(theLevel);
    }

    private boolean checkBands(APsInContentionDomainDetailedVisualizationValue value) {
        // Any known band lacking radios makes this false; with no known bands at all it returns
        // true.
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            if (!value.hasRadiosInBand(band)) {
                return false;
            }
        }
        return true;
    }

    protected void describeDetailedFrequencyBand(StringBuilder builder, final FrequencyBand band, APsInContentionDomainDetailedVisualizationValue value, boolean hasMeasurementsInAllBands) {
        // Without radios in the band not even the heading is written, so the output holds only the
        // sections for populated bands.
        if (!value.hasRadiosInBand(band)) {
            return;
        }

        builder.append(EOL);
        builder.append("APs in contention domain in ");
        builder.append(band.describe());
        builder.append(" band: ");
        builder.append(value.getMaxAPsInContentionDomainIn(band));
        builder.append(EOL);
        builder.append(EOL);

        // The second argument is 5 when every known band has radios and 10 otherwise; the header
        // map gives the column's display text.
        RadioInfoTableBuilder radioTableBuilder = new RadioInfoTableBuilder(true, hasMeasurementsInAllBands ? 5 : 10, Arrays.asList(COLKEY_NEIGHBOR_APS), ImmutableMap.of(COLKEY_NEIGHBOR_APS, "Neigbor APs"));
        final Counter rowCounter = new Counter();

        // One table row per radio, in the order forEachRadioSortedByRssi yields them, with the
        // neighbour summary as the extra cell.
        value.forEachRadioSortedByRssi(band, new APsInContentionDomainDetailedVisualizationValue.RadioOperation() {
            public void perform(UUID radioId, NextGenerationRadioBandChannel radioBandChannel, double radioRssi_dBm, List<APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo> neighborSignalInfo) {
                // The looked-up radio is passed to the table as returned, without a null check.
                Radio radio = APsInContentionDomainUnitFormat.this.radioIdManager.getObject(radioId);
                radioTableBuilder.radio(radio, radioBandChannel.getChannel(), radioRssi_dBm, ImmutableMap.of(COLKEY_NEIGHBOR_APS, formatNeighborInfo(neighborSignalInfo)));

                rowCounter.update(1);
            }
        });

        builder.append(radioTableBuilder.build());
    }

    /**
     * Emits one "name:RSSI" line per neighbour whose id resolves to a radio, each ending in a line
     * break; unresolved neighbours are skipped and an empty list gives "". Math.round turns -67.5
     * into -67 and -67.6 into -68.
     */
    String formatNeighborInfo(List<APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo> neighborSignalInfo) {
        StringBuilder builder = new StringBuilder();
        UUIDProvider<Radio> radioManager = this.radioIdManager;
        for (APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo signalInfo : neighborSignalInfo) {
            Radio neighborRadio = radioManager.getObject(signalInfo.neighborPssid);
            double raw_rssi_dBm = signalInfo.raw_rssi_dBm;
            if (neighborRadio != null) {
                builder.append(RadioTableBuilder.getRadioName(neighborRadio));
                builder.append(":");
                builder.append(Math.round(raw_rssi_dBm));
                builder.append(EOL);
            }
        }
        return builder.toString();
    }
}
