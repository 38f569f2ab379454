/*
 * Builds the tooltip for a signal-to-noise heatmap in dB. Levels whose lower bound is within 0.001
 * of zero get the parent's plain level tooltip. All other levels get the SNR value at the point
 * followed by the requirement grayout. When the detailed value carries slot-association info, the
 * tooltip also gets a one-row table for the associated radio and the association mode name.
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
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.SlotAssociationInfoDetailedVisualizationValue;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;

import java.util.UUID;

public class SignalToNoiseUnitFormat extends DefaultRequirementSupportingUnitFormat {

    /**
     * The model, radio lookup and map are taken from the level-area list at construction; the
     * no-argument constructor uses the empty model, a null radio lookup and the null map.
     */
    private DetailedVisualizationResultInfoModel detailedInfoModel;
    private UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    /**
     * Looked up once, when the class is initialized, and shared by all instances.
     */
    private static final String assoctionModeLabel = Messages.getString("SignalToNoiseUnitFormat.AssociationModeLabel");

    public SignalToNoiseUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        // Passes the dB unit and the "signal_to_noise_ratio" requirement key to the parent, which
        // uses the key for the grayout text.
        super(Messages.getString("DefaultUnitFormat.DB"), "signal_to_noise_ratio");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    public SignalToNoiseUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DB"), "signal_to_noise_ratio");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> focusPoint, UUID areaId) {
        // For example, a lower bound of 0.0004 takes the parent's short tooltip, while 0.5 goes on
        // to the detailed lookup.
        if (Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }

        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), focusPoint.getX(), focusPoint.getY());
        if (value != null && value instanceof SlotAssociationInfoDetailedVisualizationValue) {

            SlotAssociationInfoDetailedVisualizationValue slotInfo = (SlotAssociationInfoDetailedVisualizationValue) value;

            StringBuilder b = new StringBuilder();

            b.append(super.formatValueLineForTooltip((super.formatNumericValue(detailedInfoModel.getNumericValueFor(
                    activeMap.getId().toUuid(),
                    focusPoint.getX().doubleValue(),
                    focusPoint.getY().doubleValue())) + " " + Messages.getString(
                    "DefaultUnitFormat.DB"))));

            // The grayout is appended before any radio details, matching the order in the branch
            // without slot info.
            appendRequirementGrayout(b, level, areaId);

            // The associated radio is resolved by its id in the slot and shown as a single table
            // row with its channel and raw signal strength in dBm.
            Radio associatedRadio = radioIdManager.getObject(slotInfo.getAssociatedRadioPssidInSlot());
            RadioTableBuilder radioTableBuilder = new RadioTableBuilder(true);
            radioTableBuilder.radio(associatedRadio, slotInfo.getAssociatedRadioChannel().getChannel(), slotInfo.getRawSignalStrengthdBm());
            b.append(radioTableBuilder.build());

            b.append("<br/>");
            b.append(assoctionModeLabel);
            b.append("<br/>");
            b.append(getAssociationMode(slotInfo.getActiveRoamingLogicConfig()));
            return b.toString();
        } else {
            // Without slot-association info, only the value line and the grayout are shown.
            StringBuilder b = new StringBuilder();
            b.append(super.formatValueLineForTooltip((super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId()
                    .toUuid(), focusPoint.getX().doubleValue(), focusPoint.getY().doubleValue())) + " " + Messages
                    .getString("DefaultUnitFormat.DB"))));
            appendRequirementGrayout(b, level, areaId);
            return b.toString();
        }
    }

    /**
     * A roaming configuration that the mapper rejects with IllegalStateException gives an empty
     * mode name, so the label still appears with nothing under it.
     */
    private String getAssociationMode(RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue roamingLogicConfiguration) {
        try {
            return AssociationModeMapper.map(roamingLogicConfiguration).getDisplayName();
        } catch (IllegalStateException e) {
            return "";
        }

    }

}
