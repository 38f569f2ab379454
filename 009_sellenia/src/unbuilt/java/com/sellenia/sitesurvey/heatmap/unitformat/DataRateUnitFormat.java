/*
 * Formats data-rate levels in Mbit/s and builds tooltips for a map position. If the active map has
 * a detailed data-rate value at that point, the tooltip shows the level line and then a table. The
 * table lists measured associations, resolved through cardIdManager, or simulated associations,
 * whose radios are resolved through radioIdManager. Without such a value, only the plain level
 * text is returned.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.AssociationsTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.SimulatedAssocationsTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DataRateDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.wifi.ScanningUnit;

import java.util.UUID;

public class DataRateUnitFormat extends DefaultUnitFormat {
    private static final String EOL = "<br/>";

    /**
     * Holds the per-position detailed results, keyed by map UUID and coordinates.
     */
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;
    /**
     * Needed only for the simulated branch, where association radio UUIDs become radios.
     */
    private UUIDProvider<Radio> radioIdManager;
    /**
     * Handed to AssociationsTableBuilder for the measured branch.
     */
    private UUIDProvider<ScanningUnit> cardIdManager;

    /**
     * Uses the empty result model and NullMap and leaves both id managers null, so no detailed
     * lookup can produce a table.
     */
    public DataRateUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.MbitsPerSec"));
        detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        activeMap = NullMap.INSTANCE;
    }

    public DataRateUnitFormat(LevelAreaList levelAreaList,
                              UUIDProvider<Radio> radioIdManager,
                              UUIDProvider<ScanningUnit> cardIdManager) {
        super(Messages.getString("DefaultUnitFormat.MbitsPerSec"));
        this.radioIdManager = radioIdManager;
        this.cardIdManager = cardIdManager;
        detailedInfoModel = levelAreaList.getDetailedInfoModel();
        activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> position, UUID usageId, boolean showUpTo8SurroundingRadios) {
        DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(
            activeMap.getId().toUuid(), position.getX(), position.getY());
        if (detailedValue != null && detailedValue instanceof DataRateDetailedVisualizationValue) {
            StringBuilder builder = new StringBuilder();
            builder.append(super.describeForTooltipWithFormat(level));
            builder.append(EOL);
            DataRateDetailedVisualizationValue dataRateDetailedValue = (DataRateDetailedVisualizationValue) detailedValue;
            // Measured values list recorded association intervals, while simulated ones list
            // predicted associations to radios.
            if (dataRateDetailedValue.isMeasured()) {
                AssociationsTableBuilder tableBuilder = new AssociationsTableBuilder(
                        cardIdManager, showUpTo8SurroundingRadios);
                for (AssociationInterval association : dataRateDetailedValue.getAssociations()) {
                    tableBuilder.association(association);
                }
                builder.append(tableBuilder.build());

            } else {
                SimulatedAssocationsTableBuilder tableBuilder = new SimulatedAssocationsTableBuilder(
                        true, showUpTo8SurroundingRadios);
                for (SimulatedAssociation association : dataRateDetailedValue.getSimulatedAssociations()) {
                    UUID associatedRadioRefId = association.getAssociatedRadioPssid();
                    // Simulated associations without an associated radio UUID produce no table
                    // row.
                    if (associatedRadioRefId == null) {
                        continue;
                    }
                    // The table builder takes a WifiRadio, so the Radio resolved from the UUID is
                    // cast.
                    WifiRadio associatedRadio = (WifiRadio) radioIdManager.getObject(associatedRadioRefId);
                    tableBuilder.association(associatedRadio, association);
                }
                builder.append(tableBuilder.build());
            }
            return builder.toString();
        }
        // Falls back to the plain level text when no data-rate detail exists for this position.
        return super.describe(level);
    }
}
