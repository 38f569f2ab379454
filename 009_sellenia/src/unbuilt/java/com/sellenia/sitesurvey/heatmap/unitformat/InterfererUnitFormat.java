/*
 * Tooltip formatter for the interferer heatmap. Every plain describe method and the suffix return
 * empty strings, so only describeDetailedByArea produces text. The heatmap type name is overridden
 * with a present but empty string. The detailed value is looked up per point from the model for
 * the active map, and when the value has interferers it is rendered as a device table.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.InterfererDetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class InterfererUnitFormat extends AbstractUnitFormat {

    /**
     * These are the table column headers, resolved once when the class loads.
     */
    private final static String deviceType = Messages.getString("InterfererUnitFormat.DeviceType");
    private final static String channels = Messages.getString("InterfererUnitFormat.Channels");

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * This is assigned only in the constructors, even though the field is not final.
     */
    private Map activeMap;

    public InterfererUnitFormat( LevelAreaList levelAreaList) {
        super();
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    /**
     * This uses the EMPTY model and NullMap, so lookups run against the NullMap's id.
     */
    public InterfererUnitFormat() {
        super();
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describe( Level level ) {
        return "";
    }

    @Override
    public String describeVerbosely( Level level ) {
        return "";
    }

    @Override
    public String describe( double value ) {
        return "";
    }

    @Override
    public String describeUpperBound( Level level ) {
        return "";
    }

    @Override
    public String describeLowerBound( Level level ) {
        return "";
    }

    @Override
    public String getSuffix() {
        return "";
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // This is Optional.of with an empty string, not Optional.empty(), so callers see a present
        // value.
        return Optional.of("");
    }

    /**
     * A near-zero low bound returns the superclass tooltip without a lookup. Otherwise a null
     * value, or one that is not an interferer value, gives an empty string. An interferer value
     * gives the heatmap name line and the formatted level, plus a device table when interferers
     * exist.
     */
    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID selectedAreaId, boolean showDetails) {
        // The tolerance treats values such as 0.0004 as zero, while 0.002 goes on to the detailed
        // lookup.
        if (Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }
        final DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        if ( detailedValue != null && detailedValue instanceof InterfererDetailedVisualizationValue ) {
            final StringBuilder builder = new StringBuilder();

            builder.append(super.formatValueLineForTooltip(Messages.getString("InterfererHeatmapType.Name"))); //$NON-NLS-1$

            builder.append(super.describeForTooltipWithFormat(level));

            InterfererDetailedVisualizationValue interfererDetailedValue = (InterfererDetailedVisualizationValue)detailedValue;
            // Without interferers the tooltip ends after the name and level lines, with no empty
            // table.
            if (! interfererDetailedValue.hasInterferers() ) {
                return builder.toString();
            }
            final HTMLTableBuilder table = new HTMLTableBuilder();
            table.startRow();
            table.header(deviceType);
            table.header(channels);
            table.endRow();
            // There is one row per device, in the order forEachInterferer visits them. The channel
            // column uses the channel set's toString form.
            interfererDetailedValue.forEachInterferer(device -> {
                table.startRow();
                    table.cell(device.getType());
                    table.cell(device.getChannelSet().toString());
                table.endRow();
            });
            builder.append(table.build());
            return builder.toString();
        }
        return "";
    }

}
