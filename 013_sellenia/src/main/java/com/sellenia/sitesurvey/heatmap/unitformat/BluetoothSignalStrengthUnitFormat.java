/*
 * Formats the tooltip for a Bluetooth signal strength heatmap measured in dBm. Levels with a low
 * bound near zero show only the superclass tooltip. Any other level is written in bold and, when
 * the point has a Bluetooth detailed value, followed by a table of the radios heard there,
 * strongest first.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.BluetoothAccessPointRadioOperation;
import com.sellenia.visualization.detailed.BluetoothSignalStrengthDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class BluetoothSignalStrengthUnitFormat extends DefaultUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    UUIDProvider<Radio> radioIdManager;
    
    public BluetoothSignalStrengthUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    public BluetoothSignalStrengthUnitFormat(LevelAreaList coverageAnalysis, UUIDProvider<Radio> radioIdManager) {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.detailedInfoModel = coverageAnalysis.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = coverageAnalysis.getMap();
    }
    
    private Map activeMap;

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location, UUID floorId) {
        // A low bound within 0.001 of zero counts as zero and skips the model lookup entirely.
        if(Math.abs(level.lowBound()) < 0.001) 
            return super.describeForTooltipWithFormat(level);

        UUID mapId = activeMap.getId().toUuid();
        double x = location.getX();
        double y = location.getY();
        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(mapId, x, y);

        if (value != null && value instanceof BluetoothSignalStrengthDetailedVisualizationValue) {
            StringBuilder tooltip = new StringBuilder();
            
            // The bold headline is written before the checks below, so it appears even when no
            // table follows.
            tooltip.append("<b>").append(super.describeForTooltipWithFormat(level)).append("</b>");
            tooltip.append(EOL);
            tooltip.append(EOL);

            BluetoothSignalStrengthDetailedVisualizationValue floorValue = (BluetoothSignalStrengthDetailedVisualizationValue) value;
            final Radio physicalSignalSourceRadio = radioIdManager.getObject(floorValue.getPhysicalSignalSourceId());
            
            // The table needs both a non-empty value and a resolvable physical signal source
            // radio. If either is missing, only the headline is returned.
            if (!floorValue.hasValue() || physicalSignalSourceRadio == null)
                return tooltip.toString();        

            final RadioTableBuilder builder = RadioTableBuilder.createForBluetooth();
            floorValue.forEachAccessPointRadioSortedByRssi(new BluetoothAccessPointRadioOperation() {
                @Override
                public void radio(UUID pssid, double signalStrength, double dummy) {
                    Radio radio = radioIdManager.getObject(pssid);
                    // Unlike the coverage format, this loop passes the lookup result to the
                    // builder without checking it for null.
                    builder.radio(radio, 
                            NextGenerationRadioChannel.UNKNOWN,
                            signalStrength);
                }});
            tooltip.append(builder.build());
            
            return tooltip.toString();
        }
        
        // Values of other visualization types, or no value at all, produce an empty tooltip.
        return "";
    }

}
