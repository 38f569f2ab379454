/*
 * Formats the capacity distribution heatmap: values print as whole numbers, and the area tooltip
 * explains how client devices are spread over the radios of the access point selected for a slot.
 * describeDetailedByArea looks up the detailed value at the position on the active map and
 * resolves the selected access point. For each radio associated with that access point, it writes
 * a frequency header and a table of per-client-type counts, profiles and bit rates. A band
 * steering note follows when a 2.4 GHz steering configuration is present. calculateBitRate is
 * static and is also called by the client-view tooltip producer.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.core.wifi.mimo.MimoDefinition;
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
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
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

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

public class CapacityDistributionUnitFormat
    extends DefaultUnitFormat {
    private static final String EOL = "<br/>";
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    private final UUIDProvider<Radio> radioIdManager;
    private final AccessPointRepository accessPointRepository;
    private final SpatialStreamSelector streamCountSelector = new SimpleSpatialStreamSelector();
    private final ChannelBandwidthSelector bandwidthSelector = new MaximumChannelBandwidthSelector();

    public CapacityDistributionUnitFormat(final LevelAreaList levelAreaList,
                                          final UUIDProvider<Radio> radioIdManager,
                                          final AccessPointRepository accessPointRepository) {
        // Formatter with zero fraction digits, so values are shown without decimals.
        super(TextUtil.getDecimalFormat(0));
        this.radioIdManager = radioIdManager;
        this.accessPointRepository = accessPointRepository;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    /**
     * No-argument form backed by the EMPTY detailed model and the NullMap instance, with no radio
     * provider and no access point repository.
     */
    public CapacityDistributionUnitFormat() {
        super(TextUtil.getDecimalFormat(0));
        this.radioIdManager = null;
        this.accessPointRepository = null;
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(final Level level, final Point<Double> position, final UUID radioId,
                                         final boolean simulated) {
        // The detailed value is keyed by the active map's UUID and the position's coordinates.
        // Anything other than a device distribution value yields an empty tooltip.
        final DetailedVisualizationValue detailsValue = detailedInfoModel.getDetailedValueFor(
            activeMap.getId().toUuid(), position.getX(), position.getY());
        if (detailsValue != null && detailsValue instanceof DeviceDistributionDetailedVisualizationValue) {
            final DeviceDistributionDetailedVisualizationValue value =
                (DeviceDistributionDetailedVisualizationValue) detailsValue;
            final StringBuilder tooltipBuilder = new StringBuilder();
            // A tooltip is built only when the value is present and the slot has a selected access
            // point ID. A repository lookup that returns null also gives an empty string rather
            // than a partial tooltip.
            if (value.hasValue() && value.getSlotSelectedAPId().isPresent()) {
                final UUID masterDeviceId = value.getSlotSelectedAPId().get();
                final AccessPoint masterAP = accessPointRepository.get(new ID(masterDeviceId));
                if (masterAP == null) {
                    return "";
                }
                tooltipBuilder.append(CapacityTooltipUtil.createTooltipHeader(
                    CapacityDistributionHeatmapType.NAME, masterAP));

                // Runs once per radio associated with the selected access point, passing that
                // radio's maximum capacity requirement count over all associations. Radios the
                // provider cannot resolve are skipped.
                value.forEachAssociationInSlotSelectedAP((associatedRadioId, maxCapacityRequirementCountsOfAllAssociations) -> {
                    final WifiRadio radio = (WifiRadio) radioIdManager.getObject(associatedRadioId);
                    if (radio == null) {
                        return;
                    }
                    // The count is rounded to an int before the check, so 0.4 becomes 0 and the
                    // radio is skipped, while 0.6 becomes 1 and gets a section.
                    final int maxTotalCapacityRequirementCountsOfAllAssociations =
                        (int) Math.round(maxCapacityRequirementCountsOfAllAssociations.doubleValue());
                    if (maxTotalCapacityRequirementCountsOfAllAssociations <= 0) {
                        return;
                    }
                    // The association limit depends on the radio's band and on the frequency band
                    // of its channel, and it may be absent.
                    final Optional<Integer> maximumNumberOfAssociations =
                        value.getMaximumAccessPointRadioAssociationLimits().getMaximumNumberOfAssociationsLimit(
                            radio.getBandChannel().getBand(), radio.getBandChannel().getChannel().getFrequencyBand());
                    // The header is flagged only when a limit exists and the rounded count exceeds
                    // it. For example, 33 against a limit of 32 flags it, 32 does not, and a
                    // missing limit never does.
                    tooltipBuilder.append(CapacityTooltipUtil.createRadioFrequencyHeader(radio,
                        maximumNumberOfAssociations.isPresent() ?
                        maxTotalCapacityRequirementCountsOfAllAssociations > maximumNumberOfAssociations.get() : false));
                    final ChannelBandwidth radioMaxChannelBandwidth =
                        radio.getBandChannel().getChannel().getBandwidth();
                    final MimoDefinition radioMimo = getRadioMimo(radio);
                    final HTMLTableBuilder table = new HTMLTableBuilder(0);
                    table.startRow();
                    table.header(Messages.getString("CapacityDistributionUnitFormat.Count"));
                    table.header(Messages.getString("CapacityDistributionUnitFormat.Client"));
                    table.header(Messages.getString("CapacityDistributionUnitFormat.Usage"));
                    table.header(Messages.getString("CapacityDistributionUnitFormat.Bitrate"));
                    table.endRow();
                    final DoubleCounter totalAmount = new DoubleCounter();
                    // Adds one row per capacity requirement item type associated with this radio.
                    // Each count is rounded first, and that rounded count feeds both the total and
                    // the bit rate.
                    value.getUIDeviceAssocationInfoModel().forEachCapacityRequirementItemOf(associatedRadioId,
                        (capacityRequirementItemType, capacityRequirementCounts) -> {
                            final double rounded =
                                Math.round(capacityRequirementCounts.doubleValue());
                            totalAmount.update(rounded);
                            table.startRow();
                            table.cell(rounded);
                            table.cell(capacityRequirementItemType.getDeviceType().getName());
                            table.cell(capacityRequirementItemType.getUserDefinedProfile().getName());
                            table.cell(calculateBitRate(capacityRequirementItemType, rounded), "Mbps");
                            table.endRow();
                        });
                    // The total adds the rounded per-row counts, so two rows of 1.4 show 1 and 1
                    // with a total of 2, not the 3 that rounding the raw sum of 2.8 would give.
                    table.startRow();
                    table.cell((int) Math.round(totalAmount.getValue()) + " (Total)");
                    table.endRow();
                    tooltipBuilder.append(table.build());
                });
                // The 2.4 GHz traffic share is scaled to a percentage, and the note names
                // whichever band receives more than half. For example, 0.3 gives 30, so the text
                // reports 70 % to 5GHz; exactly 50 is reported as 50 % to 5GHz.
                if (value.getBandSteeringTwoPointFourGHzConfiguration().isPresent()) {
                    final double twoPointFourBandShare =
                        100. * value.getBandSteeringTwoPointFourGHzConfiguration().get().getTrafficShareInBand();
                    tooltipBuilder.append("<em>Band steering is active.");
                    tooltipBuilder.append(EOL);
                    if (twoPointFourBandShare > 50) {
                        tooltipBuilder.append(
                            "Trying to steer " + TextUtil.getDecimalFormat(0).format(twoPointFourBandShare) +
                            " % of traffic to 2.4GHz");
                    } else {
                        tooltipBuilder.append(
                            "Trying to steer " + TextUtil.getDecimalFormat(0).format(100 - twoPointFourBandShare) +
                            " % of traffic to 5GHz");
                    }
                    tooltipBuilder.append("</em>");
                    tooltipBuilder.append(EOL);
                    tooltipBuilder.append(EOL);
                }
                return tooltipBuilder.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Gives the bit rate in Mbps for a number of devices of one type. Each application in the
     * type's user profile contributes the device count times the application's total bit rate, and
     * the contributions are added in a DoubleCounter. For example, 3 devices with applications of
     * 2 and 0.5 Mbps give 6 + 1.5 = 7.5.
     */
    public static double calculateBitRate(final CapacityRequirementItemType capacityRequirementItemType,
                                          final Double totalAmount) {
        final DoubleCounter dataRate = new DoubleCounter();
        capacityRequirementItemType.getUserDefinedProfile().getApplications().forEach(application -> {
            final Double bitRate = totalAmount * application.getApplicationProfile().getTotalBitrateMbps();
            dataRate.update(bitRate);
        });
        return dataRate.getValue();
    }

    @SuppressWarnings("unused")
    protected WlanBand getHighestTechnology(final WlanAdapterInfo adapterInfo) {
        final Optional<WlanBand> highestTechnologyOpt =
            new ArrayList<>(adapterInfo.getAdapterTechnologies()).stream()
                .filter(WlanBand::isKnown)
                .sorted(WlanBand.getComparator().reversed())
                .findFirst();
        if (highestTechnologyOpt.isPresent()) {
            return highestTechnologyOpt.get();
        }
        return WlanBand.UNKNOWN;
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private MimoDefinition getRadioMimo(final Radio radio) {
        if (radio.isSimulated()) {
            final SimulatedRadio simulatedRadio = (SimulatedRadio) radio;
            return simulatedRadio.getMimoDefinition();
        } else if (radio.isWlanRadio()) {
            final MeasuredWifiRadio measuredRadio = (MeasuredWifiRadio) radio;
            final int maxSpatialStreamCount = measuredRadio.getMaxSpatialStreamCount();
            return new MimoDefinition(maxSpatialStreamCount, maxSpatialStreamCount);
        } else {
            return MimoDefinition.Companion.getUNDEFINED();
        }
    }

    @Override
    public String getSuffix() {
        return "";
    }
}
