/*
 * Describes the access point a device would associate with at a map point; every level-based
 * description is empty, so only describeDetailedByArea produces text. It reads the slot
 * association value at the point, resolves the radio id through the provider, and writes the
 * access point's name as the tooltip heading. For radios that are not simulated the heading also
 * carries the band channel, and a combined MAC and network list follows it. getRadioForLevel uses
 * the location-independent value to map a level's low bound to a radio.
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
import com.sellenia.visualization.detailed.SlotAssociationInfoDetailedVisualizationValue;

import java.util.UUID;

public class AssociatedAccessPointUnitFormat extends AbstractUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final UUIDProvider<Radio> radioIdManager;
    private final Map activeMap;

    public AssociatedAccessPointUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioManager) {
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
        this.radioIdManager = radioManager;
    }

    /**
     * Level text is always empty; the tooltip content comes only from describeDetailedByArea.
     */
    public String describe(double value) {
        return "";
    }

    public String describe(Level theLevel) {
        return "";
    }

    public String describeLowerBound(Level theLevel) {
        return "";
    }

    public String describeUpperBound(Level theLevel) {
        return "";
    }

    public String describeVerbosely(Level theLevel) {
        return "";
    }

    @Override
    public String describeDetailedByArea(Level theLevel, Point<Double> eventPositionMapPoint, UUID detailedHeatmapWorkSpaceId, boolean showFullInfo) {
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedVisualizationValue = this.detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(), eventPositionMapPoint.getX(), eventPositionMapPoint.getY());
        // Any value type other than the slot association result, including null, gives an empty
        // tooltip.
        if (detailedVisualizationValue != null && detailedVisualizationValue instanceof SlotAssociationInfoDetailedVisualizationValue) {
            UUID accessPointId = ((SlotAssociationInfoDetailedVisualizationValue) detailedVisualizationValue).getAssociatedRadioPssidInSlot();
            // The cast throws if the provider returns a Radio that is not a WifiRadio.
            WifiRadio wifiRadio = (WifiRadio) this.radioIdManager.getObject(accessPointId);
            // An id the provider does not know yields an empty tooltip, not a partial one.
            if (wifiRadio == null) {
                return "";
            }
            final StringBuffer buf = new StringBuffer();
            buf.append(getTooltipValueLineFormatPrefix());
            // Simulated radios show only the access point name; the channel and network list
            // appear only for measured data.
            if (wifiRadio.isSimulated()) {
                buf.append(wifiRadio.getOwner().getAccessPointNote().getName());
                buf.append(getTooltipValueLineFormatPostfix());
            } else {
                buf.append(wifiRadio.getOwner().getAccessPointNote().getName() + " (" + wifiRadio.getBandChannel().getLongDescription() + ")");
                buf.append(getTooltipValueLineFormatPostfix());
                // Added after the closing heading tag, so the network list sits outside the
                // heading; a non-simulated radio is assumed to be a MeasuredWifiRadio.
                buf.append(getNetworkList((MeasuredWifiRadio) wifiRadio));
            }
            return buf.toString();
        }
        return "";
    }

    private static String getNetworkList(MeasuredWifiRadio radio) {
        return new MultiLineFormatter(radio, TrivialReplacedMacResolver.INSTANCE).getCombinedMacAndNetworkToolTip();
    }

    public Radio getRadioForLevel(Level theLevel) {
        // The cast throws if the location-independent value is of another type.
        AssociatedRadioDetailedCommonVisualizationValue commonValue = (AssociatedRadioDetailedCommonVisualizationValue) this.detailedInfoModel.getLocationIndependentDetailedValue();
        // The slot is the level's low bound; no id for it returns null, and a known id can still
        // resolve to null.
        UUID bssid = commonValue.getPssidForSlotValue(theLevel.lowBound());
        if (bssid == null) {
            return null;
        } else {
            return this.radioIdManager.getObject(bssid);
        }
    }

    public String getSuffix() {
        return "";
    }
}
