/*
 * Builds the HTML tooltip for the capacity distribution heatmap at one map location.
 * describeDetailedByArea finds the detailed value for the active map at the point, resolves the
 * slot-selected access point through the repository and writes a header. For each radio of that
 * access point with at least one rounded association it then writes a radio header, flagged when
 * the count is above the band's association limit, and a table of device count, client type, usage
 * profile and bitrate, closed by a total row. A band steering note follows when a 2.4 GHz steering
 * configuration is present. The model, map, repository and radio provider are fixed at
 * construction, and numbers are formatted with no decimals.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.Application;
import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.DeviceDistributionDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.capacity.ChannelBandwidthSelector;
import com.sellenia.wifi.capacity.MaximumChannelBandwidthSelector;
import com.sellenia.wifi.capacity.SimpleSpatialStreamSelector;
import com.sellenia.wifi.capacity.SpatialStreamSelector;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public class CapacityDistributionUnitFormat extends DefaultUnitFormat {

    /**
     * HTML line break that separates the lines of the band steering note.
     */
    private static final String EOL = "<br/>";

    /**
     * Source of the per-location detailed values; every lookup queries it with the active map's
     * UUID.
     */
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * Turns radio UUIDs from the association data back into radio objects, which are then cast to
     * WifiRadio.
     */
    private final UUIDProvider<Radio> radioIdManager;
    private final AccessPointRepository accessPointRepository;

    private final SpatialStreamSelector streamCountSelector = new SimpleSpatialStreamSelector();

    private final ChannelBandwidthSelector bandwidthSelector = new MaximumChannelBandwidthSelector();
    
    /**
     * Reads the detailed model and the map from the level area list once, here, and formats
     * numbers with zero decimals.
     */
    public CapacityDistributionUnitFormat(
            LevelAreaList levelAreaList,
            UUIDProvider<Radio> radioIdManager,
            AccessPointRepository accessPointRepository) {

        super(TextUtil.getDecimalFormat(0));
        this.radioIdManager = radioIdManager;
        this.accessPointRepository = accessPointRepository;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    /**
     * Uses the EMPTY model and NullMap and leaves the repository and radio provider null; only the
     * constructor that takes a LevelAreaList supplies them.
     */
    public CapacityDistributionUnitFormat() {
        super(TextUtil.getDecimalFormat(0));
        radioIdManager = null;
        accessPointRepository = null;
        detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        activeMap = NullMap.INSTANCE;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // Gives a present but empty override for the heatmap type name in the tooltip; the header
        // from createTooltipHeader already names the type.
        return Optional.of("");
    }


    @Override
    public String describeDetailedByArea(
            Level level,
            Point<Double> location,
            UUID detailedVisualizationId) {

        // The lookup uses only the active map's UUID and the location's x and y; the level and the
        // detailed visualization id play no part in it.
        DetailedVisualizationValue detailedValueFor = detailedInfoModel.getDetailedValueFor(
                activeMap.getId().toUuid(),
                location.getX(),
                location.getY());

        // instanceof is already false for null, so a missing value and any other value type both
        // give an empty tooltip.
        if (detailedValueFor == null || !(detailedValueFor instanceof DeviceDistributionDetailedVisualizationValue)) {
            return "";
        }

        DeviceDistributionDetailedVisualizationValue value = (DeviceDistributionDetailedVisualizationValue) detailedValueFor;
        StringBuilder builder = new StringBuilder();
        // No tooltip is produced without a value or a slot-selected access point id.
        if (!value.hasValue() || !value.getSlotSelectedAPId().isPresent()) {
            return "";
        }

        UUID slotSelectedAPId = value.getSlotSelectedAPId().get();

        ID apId = new ID(slotSelectedAPId);
        // The UUID is wrapped in an ID for the repository; an access point it doesn't know gives
        // an empty tooltip.
        AccessPoint accessPoint = accessPointRepository.get(apId);

        if (accessPoint == null) {
            return "";
        }

        // The header names the heatmap type and the access point, and it comes before all radio
        // sections.
        builder.append(CapacityTooltipUtil.createTooltipHeader(CapacityDistributionHeatmapType.NAME, accessPoint));

        value.forEachAssociationInSlotSelectedAP((uuid, associations) -> {

            WifiRadio radio = (WifiRadio) radioIdManager.getObject(uuid);
            if (radio == null) {
                return;
            }

            // Associations arrive as a double and are rounded, e.g. 2.4 becomes 2, while 0.4
            // becomes 0 and that radio is skipped entirely.
            int associationCount = (int) Math.round(associations);
            if (associationCount <= 0) {
                return;
            }
            
            Optional<Integer> maximumNumberOfAssociationsLimit = value
                    .getMaximumAccessPointRadioAssociationLimits().getMaximumNumberOfAssociationsLimit(
                            radio.getBandChannel().getBand(),
                            radio.getBandChannel().getChannel().getFrequencyBand());

            // A radio counts as exceeding only when a limit exists for its band and frequency band
            // and the count is strictly above it, e.g. 33 clients against a limit of 32 flags the
            // header, 32 does not.
            boolean clientCountExceedsMax = maximumNumberOfAssociationsLimit.isPresent()
                    ? associationCount > maximumNumberOfAssociationsLimit.get()
                    : false;
            
            builder.append(CapacityTooltipUtil.createRadioFrequencyHeader(radio, clientCountExceedsMax));
            
            ChannelBandwidth bandwidth = radio.getBandChannel().getChannel().getBandwidth();
            MimoDefinition mimo = getRadioMimo(radio);

            HTMLTableBuilder tableBuilder = new HTMLTableBuilder(0);
            tableBuilder.startRow();                
            tableBuilder.header(Messages.getString("CapacityDistributionUnitFormat.Count"));
            tableBuilder.header(Messages.getString("CapacityDistributionUnitFormat.Client"));
            tableBuilder.header(Messages.getString("CapacityDistributionUnitFormat.Usage"));
            tableBuilder.header(Messages.getString("CapacityDistributionUnitFormat.Bitrate"));
            tableBuilder.endRow();
            
            DoubleCounter clientCountTotal = new DoubleCounter();
            // One row per capacity requirement item of this radio. Each count is rounded before it
            // is added to the total, so 1.6 and 2.6 give 2 + 3 = 5, not the 4 that rounding 4.2
            // would give.
            value.getUIDeviceAssocationInfoModel().forEachCapacityRequirementItemOf(uuid, (item, cnt) -> {
                double deviceCount = Math.round(cnt);            
                clientCountTotal.update(deviceCount);                
                tableBuilder.startRow();
                tableBuilder.cell(deviceCount);
                tableBuilder.cell(item.getDeviceType().getName());
                tableBuilder.cell(item.getUserDefinedProfile().getName());
                // The bitrate scales with the rounded count, so it matches the number shown in the
                // first cell.
                double calculateBitRate = calculateBitRate(item, deviceCount);
                tableBuilder.cell(calculateBitRate, "Mbps");
                tableBuilder.endRow();
            });
            
            tableBuilder.startRow();
            // The total row has a single cell holding the rounded sum followed by " (Total)".
            tableBuilder.cell((int)Math.round(clientCountTotal.getValue()) + " (Total)");
            tableBuilder.endRow();
            builder.append(tableBuilder.build());
            
        });
        
        
        // The steering note is written once after all radio sections, not once per radio.
        if  (value.getBandSteeringTwoPointFourGHzConfiguration().isPresent()) {
            // The traffic share is a fraction and is turned into a percentage here, e.g. 0.3
            // becomes 30.
            double  trafficPercentage = (value.getBandSteeringTwoPointFourGHzConfiguration().get().getTrafficShareInBand() * 100);
            builder.append("<em>Band steering is active.");
            builder.append(EOL);
            // Above 50 the 2.4 GHz share is reported; otherwise the remainder goes to 5 GHz, e.g.
            // 30 gives "70 % of traffic to 5GHz", and exactly 50 reports 50 % to 5GHz.
            if (trafficPercentage > 50) {
                builder.append("Trying to steer " + TextUtil.getDecimalFormat(0).format(trafficPercentage) +" % of traffic to 2.4GHz");
            } else {
                builder.append("Trying to steer " + TextUtil.getDecimalFormat(0).format(100 - trafficPercentage) +" % of traffic to 5GHz");
            }
            builder.append("</em>");
            builder.append(EOL);
            builder.append(EOL);
        }
        return builder.toString();
    }

    /**
     * Sums deviceCount times each application's total bitrate over the profile's applications,
     * e.g. 3 devices with applications of 2 and 0.5 Mbps give 3·2 + 3·0.5 = 7.5 Mbps.
     */
    private static double calculateBitRate(
            CapacityRequirementItemType item,
            Double deviceCount) {
        
        DoubleCounter bitRate = new DoubleCounter();
        Collection<Application> applications = item.getUserDefinedProfile().getApplications();
        applications.forEach(app -> bitRate.update(deviceCount*app.getApplicationProfile().getTotalBitrateMbps()));
        return bitRate.getValue();
    }

    /**
     * Copies the adapter's technologies, drops unknown ones, sorts them with the WlanBand
     * comparator reversed and takes the first, which is the highest under that comparator; it
     * returns UNKNOWN when no known technology is left.
     */
    protected WlanBand getHighestTechnology(WlanAdapterInfo adapter) {
        Optional<WlanBand> highestTech =  new ArrayList<WlanBand>(adapter.getAdapterTechnologies())
                .stream().filter(wt -> wt.isKnown())
                .sorted(WlanBand.getComparator().reversed())
                .findFirst();
        if (highestTech.isPresent()) {
            return highestTech.get();
        } else {
            return WlanBand.UNKNOWN;
        }
    }
    
    /**
     * A simulated radio gives its own MIMO definition, and a measured WLAN radio gives a symmetric
     * one from its maximum stream count, e.g. 2 streams become MimoDefinition(2, 2); any other
     * radio gives UNDEFINED. The casts rely on isSimulated and isWlanRadio matching the concrete
     * types.
     */
    private MimoDefinition getRadioMimo(Radio radio) {
        if (radio.isSimulated()) {
            return ((SimulatedRadio)radio).getMimoDefinition();
        } else if (radio.isWlanRadio()) {
            int spatialStreamCount = ((MeasuredWifiRadio)radio).getMaxSpatialStreamCount();
            return new MimoDefinition(spatialStreamCount, spatialStreamCount);
        }
        return MimoDefinition.UNDEFINED;
    }

    @Override
    public String getSuffix() {
        return "";
    }
}
