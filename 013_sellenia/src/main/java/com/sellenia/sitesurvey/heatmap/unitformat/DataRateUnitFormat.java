/*
 * Formats data-rate heatmap values in Mbit/s and builds tooltips that explain the rate at a point.
 * The tooltip reads the detailed result for the active map at the location. Without a data-rate
 * value it falls back to the plain level description. Otherwise it shows the formatted level and
 * then a table: measured association intervals resolved through the scanning-unit provider, or
 * simulated associations whose radios are resolved by pssid. Both providers are set only by the
 * three-argument constructor.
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

    private final DetailedVisualizationResultInfoModel detailedInfoModel;

    private Map activeMap;

    private UUIDProvider<Radio> radioIdManager;

    private UUIDProvider<ScanningUnit> cardIdManager;

    public DataRateUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.MbitsPerSec"));
        detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        // The radio and card providers are left null in this form.
        this.activeMap = NullMap.INSTANCE;
    }

    public DataRateUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager,
            UUIDProvider<ScanningUnit> cardIdManager) {
        super(Messages.getString("DefaultUnitFormat.MbitsPerSec"));
        this.radioIdManager = radioIdManager;
        this.cardIdManager = cardIdManager;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location,
            UUID colorByCriterionId) {
        DetailedVisualizationValue dVizValue =
                detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(),
                        location.getX(), location.getY());
        if ((dVizValue == null) || (!(dVizValue instanceof DataRateDetailedVisualizationValue))) {
            // This path falls back to the level description rather than an empty string, so the
            // tooltip still shows the rate.
            return super.describe(level);
        }

        StringBuilder result = new StringBuilder();
        result.append(super.describeForTooltipWithFormat(level));
        result.append("<br/>");

        DataRateDetailedVisualizationValue slotValue = (DataRateDetailedVisualizationValue) dVizValue;
        // A measured value lists the association intervals recorded by scanning units; otherwise
        // the simulated associations are listed.
        if (slotValue.isMeasured()) {
            AssociationsTableBuilder assocTableBuilder =
                    new AssociationsTableBuilder(cardIdManager);

            for (AssociationInterval interval : slotValue.getAssociations()) {
                assocTableBuilder.association(interval);
            }

            result.append(assocTableBuilder.build());
        } else {
            SimulatedAssocationsTableBuilder assocTableBuilder =
                    new SimulatedAssocationsTableBuilder(true);
          
            for (SimulatedAssociation association : slotValue.getSimulatedAssociations()) {
                UUID radioPssid = association.getAssociatedRadioPssid();
                // Simulated associations without an associated radio pssid are left out of the
                // table.
                if (radioPssid != null) {
                    // The cast requires each radio resolved here to be a WifiRadio.
                    WifiRadio radio = (WifiRadio) radioIdManager.getObject(radioPssid);
                    assocTableBuilder.association(radio, association);
                }
            }
           
            result.append(assocTableBuilder.build());
        }
        
        return result.toString();
    }
}
