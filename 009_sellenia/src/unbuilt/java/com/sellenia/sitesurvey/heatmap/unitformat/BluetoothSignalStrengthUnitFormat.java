/*
 * Builds the dBm tooltip for one point of a Bluetooth signal strength heatmap. A level with a
 * near-zero low bound yields only the inherited level description. Otherwise the point's detailed
 * value is read from the result model for the active map. It becomes a bold level header and a
 * blank line, then a table of every reported access point radio sorted by RSSI. The table is added
 * only when the value has data and its physical signal source resolves to a Radio through the id
 * provider.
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
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class BluetoothSignalStrengthUnitFormat extends DefaultUnitFormat {
    
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Package-private; read by the anonymous callback as well as by the method that creates it.
     */
    UUIDProvider<Radio> radioIdManager;
    private Map activeMap;
    
    public BluetoothSignalStrengthUnitFormat() {
        // The unit label comes from the localized message for dBm, the same in both constructors.
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        radioIdManager = null;
        activeMap = NullMap.INSTANCE;
    }
    
    public BluetoothSignalStrengthUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }
    
    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID channelId, boolean isExtendedFormat) {
        
        // Near-zero low bound: plain level text with no bold header or table, unlike the coverage
        // format, which shows a value line here.
        if (Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }
        
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue = detailedInfoModel
                .getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        
        // A missing value or one of another visualization type yields an empty tooltip.
        if (detailedValue == null) {
            return "";
        }
        if (!(detailedValue instanceof BluetoothSignalStrengthDetailedVisualizationValue)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Header is the bolded level description, then a line break and an empty line.
        builder.append("<b>");
        builder.append(super.describeForTooltipWithFormat(level));
        builder.append("</b>");
        builder.append("<br/>");
        builder.append("<br/>");
        BluetoothSignalStrengthDetailedVisualizationValue signalStrengthValue = (BluetoothSignalStrengthDetailedVisualizationValue)detailedValue;
        // The physical signal source must resolve to a Radio; if it does not, or the value has no
        // data, only the header is returned.
        Radio radio = radioIdManager.getObject(signalStrengthValue.getPhysicalSignalSourceId());
        if (signalStrengthValue.hasValue() == false || radio == null) {
            return builder.toString();
        }
        final RadioTableBuilder tableBuilder = RadioTableBuilder.createForBluetooth();
        // Each reported radio id is looked up and added with its RSSI and an unknown channel, in
        // the order the value supplies them.
        signalStrengthValue.forEachAccessPointRadioSortedByRssi(new BluetoothAccessPointRadioOperation() {
            
            @Override
            public void radio(UUID bluetoothAccessPointRadioId, double bluetoothAccessPointRssiDbm,
                    double txPower) {
                Radio accessPointRadio = radioIdManager.getObject(bluetoothAccessPointRadioId);
                tableBuilder.radio(accessPointRadio, NextGenerationRadioChannel.UNKNOWN, bluetoothAccessPointRssiDbm);
            }
        });
        builder.append(tableBuilder.build());
        return builder.toString();
    }
}
