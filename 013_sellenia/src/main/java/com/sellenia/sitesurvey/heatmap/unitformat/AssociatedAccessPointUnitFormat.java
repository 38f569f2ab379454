/*
 * Produces the hover text for a heatmap that shows which access point radio a location is
 * associated with. All value and level describe methods return empty strings, so only
 * describeDetailedByArea produces visible text. It takes the slot association value for the point,
 * resolves its radio id, and writes the owning access point's name. For a measured radio it adds
 * the channel and a network list. getRadioForLevel answers the same question for a legend level,
 * using the model's common value instead of a point lookup.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.TrivialReplacedMacResolver;
import com.sellenia.sitesurvey.ui.accesspoint.list.MultiLineFormatter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.AssociatedRadioDetailedCommonVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.SlotAssociationInfoDetailedVisualizationValue;

import java.util.UUID;

public class AssociatedAccessPointUnitFormat extends AbstractUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final UUIDProvider<Radio> radioIdManager;
    private final Map activeMap;

    public AssociatedAccessPointUnitFormat(LevelAreaList list,
            UUIDProvider<Radio> radioIdManager) {
        this.detailedInfoModel = list.getDetailedInfoModel();
        this.activeMap = list.getMap();
        this.radioIdManager = radioIdManager;
    }

    @Override
    public String describe(double value) {
        return "";
    }

    @Override
    public String describe(Level level) {
        return "";
    }

    @Override
    public String describeLowerBound(Level level) {
        return "";
    }

    @Override
    public String describeUpperBound(Level level) {
        return "";
    }

    @Override
    public String describeVerbosely(Level level) {
        return "";
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location,
            UUID floorId) {
        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(
            activeMap.getId().toUuid(), location.getX(), location.getY());

        // An empty string is returned when there is no value or the value is not a slot
        // association, so nothing shows on hover.
        if (value == null
                || !(value instanceof SlotAssociationInfoDetailedVisualizationValue)) {
            return "";
        }

        SlotAssociationInfoDetailedVisualizationValue roamingInfoDetailedVisValue = (SlotAssociationInfoDetailedVisualizationValue) value;

        UUID associatedRadioPssidInSlot = roamingInfoDetailedVisValue
                .getAssociatedRadioPssidInSlot();
        // The resolved radio is cast to WifiRadio before the null check. An unknown id leads to
        // the empty-string return below.
        WifiRadio associatedRadio = (WifiRadio) radioIdManager
                .getObject(associatedRadioPssidInSlot);

        if (associatedRadio == null) {
            return "";
        }

        StringBuffer value2 = new StringBuffer();
        value2.append(getTooltipValueLineFormatPrefix());
        // A simulated radio shows only the access point name inside the heading tags.
        if (associatedRadio.isSimulated()) {
            value2.append(associatedRadio.getOwner().getAccessPointNote()
                    .getName());
            value2.append(getTooltipValueLineFormatPostfix());
        } else {
            // A radio that is not simulated gets its band and channel description in parentheses.
            // Its network list is appended after the closing tag, which requires the radio to be a
            // MeasuredWifiRadio.
            value2.append(associatedRadio.getOwner().getAccessPointNote()
                    .getName()
                    + " (" + associatedRadio.getBandChannel().getLongDescription()
                    + ")");
            value2.append(getTooltipValueLineFormatPostfix());
            value2.append(getNetworkList(
                (MeasuredWifiRadio) associatedRadio));
        }

        return value2.toString();
    }

    @Override
    public String getSuffix() {
        return "";
    }

    private static String getNetworkList(MeasuredWifiRadio radio) {
        return new MultiLineFormatter(radio, TrivialReplacedMacResolver.INSTANCE)
                .getCombinedMacAndNetworkToolTip();
    }

    public Radio getRadioForLevel(Level level) {
        // The level's low bound is used as the slot key into the model's common value. A null id
        // returns null instead of going to the lookup.
        AssociatedRadioDetailedCommonVisualizationValue associatedRadioValue = (AssociatedRadioDetailedCommonVisualizationValue) detailedInfoModel.getCommonDetailedValue();
        UUID radioPssid = associatedRadioValue.getPssidForSlotValue(level.lowBound());
        if (radioPssid == null)
            return null;
        return radioIdManager.getObject(radioPssid);
    }

}
