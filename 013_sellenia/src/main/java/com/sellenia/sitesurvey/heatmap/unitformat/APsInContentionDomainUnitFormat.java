/*
 * Builds an HTML tooltip listing how many access points share a contention domain at a map point,
 * broken down by frequency band. describeDetailedByArea looks up the detailed value for the active
 * map and location, then writes the overall maximum in bold. It then calls
 * describeDetailedFrequencyBand once per band, in FrequencyBand.knownValuesInOrder order, and each
 * call appends its own section and radio table to the shared StringBuilder. formatNeighborInfo
 * fills the neighbor column of each table row, resolving neighbor ids through the same radio
 * lookup.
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
import com.sellenia.visualization.detailed.APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo;
import com.sellenia.visualization.detailed.APsInContentionDomainRadioOperation;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class APsInContentionDomainUnitFormat extends DefaultUnitFormat {
    
    private static final String COLKEY_NEIGHBOR_APS = "Neighbor APs";
    private static final String EOL = "<br/>";
    
    
    /**
     * The model is queried by the active map's UUID plus x and y. The no-argument constructor sets
     * the EMPTY model, NullMap and a null radio lookup; the other constructor takes the model and
     * map from the analysis it is given.
     */
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;
    
    final UUIDProvider<Radio> radioIdManager;


    public APsInContentionDomainUnitFormat() {
        super("");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    public APsInContentionDomainUnitFormat(LevelAreaList coverageAnalysis, UUIDProvider<Radio> radioIdManager) {
        super("");
        this.detailedInfoModel = coverageAnalysis.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = coverageAnalysis.getMap();
    }
    
    @Override
    public String describeDetailedByArea(Level level, Point<Double> location, UUID floorId) {
        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), location.getX(), location.getY());

        // A missing value, or a value of another visualization type, falls back to the plain
        // superclass tooltip for the level.
        if (value == null || !(value instanceof APsInContentionDomainDetailedVisualizationValue)) {
            return super.describeForTooltipWithFormat(level);
        }
        final StringBuilder detailedAsHTML = new StringBuilder();
        
        APsInContentionDomainDetailedVisualizationValue apsInContentionDomainValue = (APsInContentionDomainDetailedVisualizationValue) value;
        // A matching value that holds nothing yields an empty string rather than the fallback
        // tooltip.
        if (!apsInContentionDomainValue.hasValue())
            return detailedAsHTML.toString();
        
        detailedAsHTML.append("<b>");
        detailedAsHTML.append(apsInContentionDomainValue.getMaxAPsInContentionDomain());
        detailedAsHTML.append("</b>");
        detailedAsHTML.append(EOL);

        // True only when every known band has radios. The result only changes the second argument
        // of each band's table builder.
        boolean isMultiChannelMeasurement = checkBands(apsInContentionDomainValue);

        for (FrequencyBand band : FrequencyBand.knownValuesInOrder()) {
            describeDetailedFrequencyBand(detailedAsHTML, band, apsInContentionDomainValue,
                    isMultiChannelMeasurement);
        }


        return detailedAsHTML.toString();
    }

    private boolean checkBands(APsInContentionDomainDetailedVisualizationValue value) {
        // Returns false at the first band without radios. An empty KNOWN_VALUES would therefore
        // give true.
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            if (!value.hasRadiosInBand(band))
                return false;
        }
        return true;
    }

    protected void describeDetailedFrequencyBand(StringBuilder detailedAsHTML, FrequencyBand band, APsInContentionDomainDetailedVisualizationValue value,
            boolean isMultiChannelMeasurement) {
        // Bands with no radios add nothing, so no empty headings or tables appear in the tooltip.
        if (!value.hasRadiosInBand(band))
            return;

        detailedAsHTML.append(EOL);
        detailedAsHTML.append("APs in contention domain in ");
        detailedAsHTML.append(band.describe());
        detailedAsHTML.append(" band: ");
        detailedAsHTML.append(value.getMaxAPsInContentionDomainIn(band));
        detailedAsHTML.append(EOL);
        detailedAsHTML.append(EOL);

        // The builder gets 5 instead of 10 as its second argument when the multi-channel check
        // passed. Its one extra column is keyed by COLKEY_NEIGHBOR_APS, and the map supplies that
        // column's header text.
        RadioInfoTableBuilder tableBuilder = new RadioInfoTableBuilder(true, isMultiChannelMeasurement ? 5 : 10, Arrays.asList(COLKEY_NEIGHBOR_APS), ImmutableMap.of(COLKEY_NEIGHBOR_APS, "Neigbor APs"));
        final Counter radiosListed = new Counter();
        value.forEachRadioSortedByRssi(band, new APsInContentionDomainRadioOperation() {
            @Override
            public void radio(UUID radioPssid, double signalStrengthdBm, List<NeighborRadioSignalInfo> neighborInfo) {
                // The counter is read before it is incremented, so once it passes 10 later radios
                // are skipped, although iteration over the band continues.
                if (radiosListed.get() > 10) {
                    return;
                }
                Radio radio = radioIdManager.getObject(radioPssid);
                tableBuilder.radio(radio, NextGenerationRadioChannel.UNKNOWN, signalStrengthdBm,
                        COLKEY_NEIGHBOR_APS, formatNeighborInfo(neighborInfo));
                radiosListed.inc();
            }
        });
        detailedAsHTML.append(tableBuilder.build());
    }

    String formatNeighborInfo(List<NeighborRadioSignalInfo> radios) {
        StringBuilder neighbors = new StringBuilder();
        for (NeighborRadioSignalInfo neighborRadio : radios) {
            // Each neighbor id is resolved through radioIdManager; ids with no radio are dropped
            // from the cell.
            Radio radio2 = radioIdManager.getObject(neighborRadio.neighborPssid);
            double rssi = neighborRadio.raw_rssi_dBm;

            if (radio2 != null) {
                neighbors.append(RadioTableBuilder.getRadioName(radio2));
                neighbors.append(":");
                // Math.round rounds half up, so a neighbor at -67.5 dBm is shown as "-67". An
                // empty neighbor list gives an empty cell.
                neighbors.append(Math.round(rssi));
                neighbors.append(EOL);
            }

        }

        return neighbors.toString();
    }
}
