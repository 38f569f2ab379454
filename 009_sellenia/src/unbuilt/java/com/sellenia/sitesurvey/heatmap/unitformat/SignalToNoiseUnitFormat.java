/*
 * Builds tooltips for a signal-to-noise heatmap measured in dB. The main constructor takes the
 * detailed info model and the active map from the level area list; the no-argument form uses an
 * empty model and a null map. describeDetailedByArea writes the value line and the requirement
 * grayout. When the point carries slot association info, it also adds a one-row table for the
 * associated radio and the display name of its association mode.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.AssociationModeMapper;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.SlotAssociationInfoDetailedVisualizationValue;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;

import java.util.UUID;

public class SignalToNoiseUnitFormat extends DefaultRequirementSupportingUnitFormat {
    /**
     * Captured from the level area list at construction, so tooltips read the model and map the
     * list returned at that time.
     */
    private DetailedVisualizationResultInfoModel detailedInfoModel;
    private UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    private static final String assoctionModeLabel =
            Messages.getString("SignalToNoiseUnitFormat.AssociationModeLabel");

    public SignalToNoiseUnitFormat(LevelAreaList levelAreaListIn, UUIDProvider<Radio> radioIdManager) {
        super(Messages.getString("DefaultUnitFormat.DB"), "signal_to_noise_ratio");
        this.detailedInfoModel = levelAreaListIn.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaListIn.getMap();
    }

    public SignalToNoiseUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DB"), "signal_to_noise_ratio");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> coord, UUID areaId, boolean compact) {

        // suppress "0" results
        if ( Math.abs(level.lowBound()) < 0.001 ) {
            return super.describeForTooltipWithFormat(level);
        }

        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue
            = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY());
        // When no association info is stored at the point, the tooltip holds only the numeric
        // value in dB and the grayout note; the instanceof test alone would already reject null.
        if (detailedValue == null || !(detailedValue instanceof SlotAssociationInfoDetailedVisualizationValue)) {
            StringBuilder tooltip = new StringBuilder();
            String line = super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY())) + " " + Messages.getString("DefaultUnitFormat.DB");
            tooltip.append(super.formatValueLineForTooltip(line));
            appendRequirementGrayout(tooltip, level, areaId);

            return tooltip.toString();
        }

        SlotAssociationInfoDetailedVisualizationValue assocInfoValue = (SlotAssociationInfoDetailedVisualizationValue) detailedValue;

        // make tooltip
        StringBuilder tooltip = new StringBuilder();

        String line = super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY())) + " " + Messages.getString("DefaultUnitFormat.DB");
        tooltip.append(super.formatValueLineForTooltip(line));

        appendRequirementGrayout(tooltip, level, areaId);

        // radioIdManager is dereferenced here, so this path needs the two-argument constructor.
        Radio radio = this.radioIdManager.getObject(assocInfoValue.getAssociatedRadioPssidInSlot());

        // create table
        RadioTableBuilder radioTable = new RadioTableBuilder(true); // always display associated radio only, even in compact tooltips
        // The table shows the raw dBm reading without flooring, taking the channel from the
        // associated radio channel.
        radioTable.radio(radio, assocInfoValue.getAssociatedRadioChannel().getChannel(), assocInfoValue.getRawSignalStrengthdBm());

        // display table
        tooltip.append(radioTable.build());
        tooltip.append("<br/>");

        tooltip.append(assoctionModeLabel);
        tooltip.append("<br/>");

        String associationModeValue = getAssociationMode(assocInfoValue.getActiveRoamingLogicConfig());
        tooltip.append(associationModeValue);

        return tooltip.toString();
    }

    /**
     * Maps the active roaming configuration to its association mode name; a value the mapper
     * rejects with IllegalStateException yields an empty line.
     */
    private String getAssociationMode(RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue value) {
        try {
            return AssociationModeMapper.map(value).getDisplayName();
        } catch (IllegalStateException e) {
            return "";
        }
    }
}
