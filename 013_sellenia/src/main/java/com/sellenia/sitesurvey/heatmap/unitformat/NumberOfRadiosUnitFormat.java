/*
 * Describes how many radios affect a heatmap point. A level whose low bound is close to zero gets
 * only the base tooltip line. Otherwise, a signal-overlap value at the point supplies the count,
 * an optional gray-out explanation and, when radios overlap, a table of up to ten radios sorted by
 * RSSI. Any other outcome gives an empty string.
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
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.SignalOverlapDetailedVisualizationValue;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.UUID;

public class NumberOfRadiosUnitFormat extends CountUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    /**
     * Both string arguments to the parent are empty, and the map, detailed model and radio id
     * provider come from the caller.
     */
    public NumberOfRadiosUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        super("", "");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }


    public NumberOfRadiosUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID level2DetailedVisualization) {
        // A tolerance of 0.001 treats levels such as 0.0 or 0.0004 as zero radios, so no lookup is
        // done for them.
        if(Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }
        DetailedVisualizationValue v = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        if(v == null) {
            // Unlike the zero case, a missing detailed value gives an empty tooltip, not the base
            // line.
            return "";
        }
        if(v instanceof SignalOverlapDetailedVisualizationValue) {
            StringBuilder result = new StringBuilder();
            SignalOverlapDetailedVisualizationValue value = (SignalOverlapDetailedVisualizationValue) v;
            RadioTableBuilder builder = new RadioTableBuilder(false, 10);
            // The adder stops passing radios on after ten; the eleventh call sees the counter at
            // 10 and returns, so the table cannot grow past ten entries.
            value.forEachAccessPointRadioSortedByRssi(new RadioTableBuilder.RadioAdder(builder) {
                // A per-call counter held as a field of the anonymous adder, since the callback
                // cannot change a local variable.
                int numberOfShown = 0;
                @Override
                public void add(Radio object, float rssi_dBm, NextGenerationRadioBandChannel ngChannel) {
                    if (numberOfShown > 9) {
                        return;
                    }
                    numberOfShown++;
                    super.add(object, rssi_dBm, ngChannel);
                }
            });
            // The builder's row count is the count shown when it is below ten.
            int affectingRadios = builder.getRowCount();
            // With a full table the exact count comes from the numeric heatmap value
            if (affectingRadios >= 10) {
                String desc = super.formatNumericValue(detailedInfoModel.getNumericValueFor(
                        activeMap.getId().toUuid(),
                        point.getX(),
                        point.getY()));
                result.append(super.formatValueLineForTooltip(desc));
            } else {
                // A small count is printed as a bare number, without the value-line formatting
                // used on the other branch.
                result.append(String.valueOf(affectingRadios));
            }
            result.append("<br/>");

            // The gray-out text is keyed by "number_of_access_points" and formats numbers through
            // this class's own describe, so it uses the same count formatting.
            if(level.isLevelGrayedOut()) {
                result.append("<br/>");
                String grayOutReason = DefaultRequirementSupportingUnitFormat.formatGrayoutFor(level, level2DetailedVisualization,
                        "number_of_access_points",
                        numericValue -> this.describe(numericValue.doubleValue()), getGlobalRequirement());
                result.append(grayOutReason);
                result.append("<br/>");
            }

            // The radio table is added only when the value reports overlap; otherwise the tooltip
            // ends after the count and any gray-out text.
            boolean hasOverlap = value.hasOverlap();
            if(!hasOverlap) {
                return result.toString();
            }
            result.append("<br/>");
            result.append(builder.build());
            return result.toString();
        }
        return "";
    }
}
