/*
 * Formats the tooltip for a Bluetooth coverage heatmap, where each level counts the Bluetooth
 * radios heard at a point. A level with a low bound near zero shows only the numeric value stored
 * for the point. Any other level gets a radio table built from the detailed value, sorted by
 * signal strength. That table sits under a headline count, an optional grayed-out note and a
 * closing phrase that names the signal strength limit.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.BluetoothAccessPointRadioOperation;
import com.sellenia.visualization.detailed.BluetoothCoverageDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class BluetoothCoverageUnitFormat extends CountUnitFormat {

    private static final String VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO = "\u2265";
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Like the signal-strength format, the no-argument constructor sets the EMPTY model, NullMap
     * and a null radio lookup.
     */
    UUIDProvider<Radio> radioIdManager;

    public BluetoothCoverageUnitFormat(LevelAreaList coverageAnalysis, UUIDProvider<Radio> radioIdManager) {
        super("", "");
        this.detailedInfoModel = coverageAnalysis.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = coverageAnalysis.getMap();
    }

    private Map activeMap;

    public BluetoothCoverageUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap =  NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location, UUID floorId) {
        
        // A low bound within 0.001 of zero counts as zero, which avoids comparing doubles for
        // exact equality.
        if(Math.abs(level.lowBound()) < 0.001) {
            StringBuilder value = new StringBuilder();
            
            value.append(super.formatValueLineForTooltip(super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), location.getX(), location.getY()))));
            
            return value.toString();
        }
        
        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), location.getX(), location.getY());

        if (value == null || !(value instanceof BluetoothCoverageDetailedVisualizationValue)) {
            return "";
        }
        final BluetoothCoverageDetailedVisualizationValue btCoverage = (BluetoothCoverageDetailedVisualizationValue) value; 

        final RadioTableBuilder builder = RadioTableBuilder.createForBluetooth();
        
        btCoverage.forEachAccessPointRadioSortedByRssi(new BluetoothAccessPointRadioOperation() {
            @Override
            public void radio(UUID pssid, double signalStrength, double dummy) {
                // Radios the lookup cannot resolve are skipped, so the row count below includes
                // only named radios.
                Radio radio = radioIdManager.getObject(pssid);
                if(radio == null)
                    return;
                builder.radio(radio, 
                        NextGenerationRadioChannel.UNKNOWN,
                        signalStrength);
            }});
        
        final StringBuilder tooltip = new StringBuilder();
        int rowCount = builder.getRowCount();
        
        // With 10 or more rows, the headline uses the model's stored numeric value for the point.
        // With fewer, it is the row count itself; four listed radios show "4".
        if (rowCount >= 10) { 
            tooltip.append(super.formatValueLineForTooltip(super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), location.getX(), location.getY()))));
        } else {
            tooltip.append(rowCount);
        }
        tooltip.append(EOL).append(EOL);

        // Grayed-out levels add a note built from the limit phrase and the level's requirement
        // limit, formatted by DefaultRequirementSupportingUnitFormat.
        if (level.isLevelGrayedOut()) {
            tooltip.append(DefaultRequirementSupportingUnitFormat.formatGrayout(describeForTooltipWithFormat(level,
                    btCoverage.getSignalStrengthLimitdBm()), describe(level.getRequirementLimit())));
            tooltip.append(EOL).append(EOL);
        }
        
        // Without a value, the headline and any grayed-out note are returned without the table or
        // the closing phrase.
        if (!btCoverage.hasValue())
            return tooltip.toString();        
        
        tooltip.append(builder.build());
        tooltip.append(describeForTooltipWithFormat(level, btCoverage.getSignalStrengthLimitdBm()));

        return tooltip.toString();
    }

    private String describeForTooltipWithFormat(Level level,  double signalStrengthLimit) {
        StringBuffer value = new StringBuffer();
        
        value.append(" Bluetooth radio");
        // Adds a plural "s" unless the low bound is exactly 1. A level at 3 reads " Bluetooth
        // radios with signal strength ≥ …", and the limit is formatted with zero decimal places.
        if(level.lowBound() != 1)
            value.append("s");
        value.append(" with signal strength " + VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO + " " + TextUtil.getDecimalFormat(0).format(signalStrengthLimit) + " dBm");        
        return value.toString();
    }

}
