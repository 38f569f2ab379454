/*
 * Builds the HTML tooltip for one point of a Bluetooth coverage heatmap. describeDetailedByArea
 * reads the detailed value at the point on the active map from the result model. It resolves each
 * access point id through the id provider and adds those radios, in RSSI order, to a Bluetooth
 * radio table. It then assembles a header line (a radio count or the computed value), an optional
 * grayed-out line, the table and a threshold sentence. Every field is set in a constructor; the
 * only later reads are in describeDetailedByArea.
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
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class BluetoothCoverageUnitFormat extends CountUnitFormat {
    
    /**
     * Comparison sign placed between "signal strength" and the dBm limit in the threshold
     * sentence.
     */
    private static final String VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO = "\u2265";
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Package-private; the anonymous callback reads it to turn access point ids into Radio
     * objects.
     */
    UUIDProvider<Radio> radioIdManager;
    /**
     * Only the id of this map is used, to pick which map's values the result model returns.
     */
    private Map activeMap;
    
    public BluetoothCoverageUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        // Passes empty strings for both of the count format's text arguments.
        super("", "");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }
    
    public BluetoothCoverageUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }
    
    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID channelId, boolean isExtendedFormat) {
        // A low bound within 0.001 of zero gets only the value line, with no table or threshold;
        // the tolerance avoids an exact double compare, so 0.0004 takes this branch and 0.5 does
        // not.
        if (Math.abs(level.lowBound()) < 0.001) {
            StringBuilder builder = new StringBuilder();
            String formattedValue = formatNumericValue(detailedInfoModel
                    .getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY()));
            builder.append(formatValueLineForTooltip(formattedValue));
            return builder.toString();
        }
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue = detailedInfoModel
                .getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        // A missing value or one from another visualization type gives an empty tooltip.
        if (detailedValue == null) {
            return "";
        }
        if (!(detailedValue instanceof BluetoothCoverageDetailedVisualizationValue)) {
            return "";
        }
        BluetoothCoverageDetailedVisualizationValue coverageValue = (BluetoothCoverageDetailedVisualizationValue)detailedValue;
        final RadioTableBuilder tableBuilder = RadioTableBuilder.createForBluetooth();
        // Ids the provider cannot resolve are skipped, so the row count covers resolved radios
        // only; Bluetooth rows carry an unknown channel.
        coverageValue.forEachAccessPointRadioSortedByRssi(new BluetoothAccessPointRadioOperation() {
            
            @Override
            public void radio(UUID accessPointId, double accessPointRssiDBm, double txPower) {
                Radio radio = radioIdManager.getObject(accessPointId);
                if (radio == null) {
                    return;
                }
                tableBuilder.radio(radio, NextGenerationRadioChannel.UNKNOWN, accessPointRssiDBm);
            }
        });
        StringBuilder builder = new StringBuilder();
        int radioCount = tableBuilder.getRowCount();
        // The limit depends on whether the extended format is requested.
        int maxNumber = RadioTableBuilder.getMaxNumberOfRadios(isExtendedFormat);
        // When the table reaches its row limit, show the computed value instead of the row count
        if (radioCount >= maxNumber) {
            String formattedValue = formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY()));
            builder.append(formatValueLineForTooltip(formattedValue));
        } else {
            builder.append(radioCount);
        }
        // Ends the header line in every case, whichever branch filled it.
        builder.append("<br/>");
        // A grayed-out level adds a line that passes the threshold sentence and the described
        // requirement limit to formatGrayout.
        if (level.isLevelGrayedOut()) {
            String value = DefaultRequirementSupportingUnitFormat.formatGrayout(
                    describeForTooltipWithFormat(level, coverageValue.getSignalStrengthLimitdBm()),
                    describe(level.getRequirementLimit()));
            builder.append(value);
            builder.append("<br/>");
        }
        // Without a value the tooltip stops after the header lines, so the table and threshold
        // sentence are left out.
        if (coverageValue.hasValue() == false) {
            return builder.toString();
        }
        builder.append(tableBuilder.build());
        // The extended format leaves out the trailing threshold sentence.
        if (!isExtendedFormat) {
            builder.append(describeForTooltipWithFormat(level, coverageValue.getSignalStrengthLimitdBm()));
        }
        return builder.toString();
    }
    
    /**
     * Pluralizes "radio" unless the low bound is exactly 1.0 and formats the limit with zero
     * decimals; lowBound 3.0 and limit -70 give " Bluetooth radios with signal strength", the
     * sign, then "-70 dBm".
     */
    private String describeForTooltipWithFormat(Level level, double limitDbm) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" Bluetooth radio");
        if (level.lowBound() != 1.0) {
            buffer.append("s");
        }
        buffer.append(" with signal strength " + VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO + " " + TextUtil.getDecimalFormat(0).format(limitDbm) + " dBm");
        return buffer.toString();
    }
}
