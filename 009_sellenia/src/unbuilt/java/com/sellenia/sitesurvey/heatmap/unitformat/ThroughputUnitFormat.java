/*
 * Builds tooltips for throughput heatmaps from the detailed value stored at a map coordinate.
 * Measured values are turned into a table grouped by session settings. Simulated values become a
 * table of associated radios and their maximum throughput, with radio ids resolved through the
 * radio provider. The detail model, map and provider are fixed at construction and are only read
 * afterwards.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.SimulatedThroughputTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ThroughputsBySettingsTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.ThroughputDetailedVisualizationValue;
import com.sellenia.visualization.detailed.ThroughputWithAssociation;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ThroughputUnitFormat extends DefaultUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map                                  activeMap;
    private final UUIDProvider<Radio>                  radioIdManager;

    /**
     * Creates a format with no detail source: the empty info model, the null map and no radio
     * provider.
     */
    public ThroughputUnitFormat(String description) {
        super(description);
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
        this.radioIdManager = null;
    }

    /**
     * The detail model and map are taken from the list at construction, so later changes to the
     * list's map are not seen here.
     */
    public ThroughputUnitFormat(String description, LevelAreaList levelAreaList,
            UUIDProvider<Radio> radioIdManager) {
        super(description);
        this.radioIdManager = radioIdManager;
        detailedInfoModel = levelAreaList.getDetailedInfoModel();
        activeMap = levelAreaList.getMap();
    }
  

    @Override
    public String describeDetailedByArea(Level level, Point<Double> mapCoordinate,
            UUID mapId, boolean showCompactTable) {
        DetailedVisualizationValue value = detailedInfoModel
                .getDetailedValueFor(activeMap.getId().toUuid(),
                        mapCoordinate.getX(), mapCoordinate.getY());
        // Any value that is absent or is not a throughput value falls back to the base class's
        // plain description of the level.
        if (value == null
                || !(value instanceof ThroughputDetailedVisualizationValue)) {
            return super.describe(level);
        }

        StringBuilder builder = new StringBuilder();
        // The level description always leads the tooltip, and the throughput table is appended
        // below it.
        builder.append(super.describeForTooltipWithFormat(level));
        ThroughputDetailedVisualizationValue throughputValue = (ThroughputDetailedVisualizationValue) value;
        // When the value holds no throughput data, the tooltip is just the level description.
        if (throughputValue.hasValue()) {            
            builder.append(EOL);
            // Measured and simulated values carry different data, so each gets its own table
            // builder.
            if (throughputValue.isMeasured()) {
                ThroughputsBySettingsTableBuilder tableBuilder = new ThroughputsBySettingsTableBuilder(showCompactTable);
                // Every throughput recorded under each settings entry is added, so one settings
                // entry can contribute several rows.
                for (ThroughputSessionSettings settings : throughputValue
                        .getMeasuredThroughputsBySettings().keySet()) {
                    for (ThroughputWithAssociation throughput : throughputValue
                            .getMeasuredThroughputsBySettings()
                            .get(settings)) {
                        tableBuilder.throughput(settings, throughput);
                    }
                }
                builder.append(tableBuilder.build());
            } else {
                // The compact flag from the caller is passed to both table builders.
                SimulatedThroughputTableBuilder tableBuilder =
                        new SimulatedThroughputTableBuilder(true, showCompactTable);
                List<SimulatedAssociation> associations = throughputValue.getSimulatedAssociations();
                for (SimulatedAssociation association : associations) {
                    UUID associatedRadioPssid = association.getAssociatedRadioPssid();
                    // Associations without an associated radio id are left out of the table.
                    if (null != associatedRadioPssid) {
                        // The cast requires the provider to return a WifiRadio for these ids; any
                        // other Radio type throws ClassCastException here.
                        WifiRadio radio = (WifiRadio) radioIdManager.getObject(associatedRadioPssid);
                        tableBuilder.association(radio,
                                association, throughputValue.getMaxThroughputFor(association));
                    }
                }
                builder.append(tableBuilder.build());
            }
        }
        return builder.toString();
    }
}
