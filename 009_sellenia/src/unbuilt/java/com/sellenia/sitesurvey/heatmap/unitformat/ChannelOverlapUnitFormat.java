/*
 * Formats channel-overlap heatmap levels as whole-number counts and builds HTML tooltips for a map
 * position. describe(Level) turns a level's bounds into labels such as "0–5", "3" or "≥4".
 * describeDetailedByArea looks up the detailed value stored for the active map at the position.
 * Depending on the channel selection recorded in that value, it renders either every frequency
 * band or the associated channel's band, each followed by tables of overlapping radios. Radio
 * UUIDs are resolved through radioIdManager, and the grayout block from
 * DefaultRequirementSupportingUnitFormat is added for grayed-out levels.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.detailed.ChannelOverlapDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.visualization.options.SelectedChannelType.SelectedChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Passes empty singular and plural names to CountUnitFormat, so any inherited count text, such as
 * super.describe(Level), carries no unit suffix.
 */
public class ChannelOverlapUnitFormat extends CountUnitFormat {
    private static final String EN_DASH = "\u2013";
    private static final String GREATER_THAN_OR_EQUAL_TO = "\u2265";
    private static final String POSTFIX_HEATMAP_TYPE_NAME = Messages.getString("ChannelOverlapUnitFormat.HeatmapTypeNamePostfix");
    private static final String PREFIX_ASSOCIATED_CHANNEL = Messages.getString("ChannelOverlapUnitFormat.AssociatedChannelPrefix");
    private static final String TEXT_AT = Messages.getString("ChannelOverlapUnitFormat.at");
    private static final String TEXT_NONE = "0";

    /**
     * Holds the per-position detailed results, keyed by map UUID and x/y coordinates, that
     * describeDetailedByArea queries.
     */
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Turns the radio UUIDs reported by an overlap value back into Radio objects for the tooltip
     * tables; the no-argument constructor leaves it null.
     */
    final UUIDProvider<Radio> radioIdManager;
    private final Map activeMap;
    /**
     * Picks the localized mode label that starts every tooltip value line.
     */
    private final ChannelOverlapModeEnumTypeValue channelOverlapMode;

    public ChannelOverlapUnitFormat(LevelAreaList levelAreaList,
                                    UUIDProvider<Radio> radioIdManager, ChannelOverlapModeEnumTypeValue channelOverlapMode) {
        super("", "");
        detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        activeMap = levelAreaList.getMap();
        this.channelOverlapMode = channelOverlapMode;
    }

    /**
     * Builds a format with no detailed data: the empty result model, NullMap, and the global
     * default of the channel-overlap-mode visualization variable.
     */
    public ChannelOverlapUnitFormat() {
        super("", "");
        detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        radioIdManager = null;
        activeMap = NullMap.INSTANCE;
        channelOverlapMode = (ChannelOverlapModeEnumTypeValue) VisualizationVariables.CHANNEL_OVERLAP_MODE.getGlobalDefaultValue();
    }

    @Override
    public String describeVerbosely(Level level) {
        return describe(level);
    }

    /**
     * Traced examples: no low bound with up 1.5 gives "0"; no low bound with up 5 gives "0–5"; low
     * 4 with no upper bound gives "≥4"; low 2.0, up 3.0 gives "2–3"; low 2.5, up 3.5 gives "3". A
     * null level gives "".
     */
    @Override
    public String describe(Level level) {
        if (level == null) {
            return "";
        }
        if (level.hasInfiniteLowBound()) {
            if (level.hasInfiniteUpBound()) {
                return 0 + EN_DASH;
            } else if (level.upBound() < 2) {
                return 0 + "";
            } else {
                return 0 + EN_DASH + (int) Math.floor(level.upBound());
            }
        } else {
            // Rounding the low bound up and the upper bound down keeps only the whole counts that
            // lie inside the range.
            final int minimumLevel = (int) Math.ceil(level.lowBound());
            if (level.hasInfiniteUpBound()) {
                return GREATER_THAN_OR_EQUAL_TO + minimumLevel;
            } else {
                final int maximumLevel = (int) Math.floor(level.upBound());
                if (minimumLevel == maximumLevel) {
                    return minimumLevel + "";
                }
                return minimumLevel + EN_DASH + maximumLevel;
            }
        }
    }

    @Override
    public String describeWithoutAbbrev(Level level) {
        return describe(level);
    }

    @Override
    public final Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(
            Level level, Point<Double> position, UUID usageId, boolean showUpTo8SurroundingRadios) {

        // Combines the localized mode label with the postfix, for example "<mode> <postfix>", and
        // every value line in the tooltip uses it.
        final String heatmapTypeNameForTooltip = describeChannelOverlapMode(channelOverlapMode) + " " + POSTFIX_HEATMAP_TYPE_NAME;

        // A level starting at zero has no overlap to break down, so the tooltip is only one value
        // line and no detailed lookup happens.
        if (level.lowBound() < 0.001) {
            return super.formatValueLineForTooltip(heatmapTypeNameForTooltip + ": " + describe(level));
        }
        DetailedVisualizationValue detailedValue = detailedInfoModel.getDetailedValueFor(
            activeMap.getId().toUuid(), position.getX(), position.getY());
        if (detailedValue != null && detailedValue instanceof ChannelOverlapDetailedVisualizationValue) {
            ChannelOverlapDetailedVisualizationValue channelOverlap = (ChannelOverlapDetailedVisualizationValue) detailedValue;
            // super.describe uses CountUnitFormat's level text, not this class's override, so the
            // result follows CountUnitFormat's wording and number rules.
            if (!channelOverlap.hasChannelOverlap()) {
                return super.describe(level);
            }

            // ASSOCIATED and ASSOCIATED_PRIMARY use the associated-channel layout, while ALL,
            // ALL_ASSOCIATED and ASSOCIATED_PRIMARY_AND_SECONDARY use the all-bands layout. Any
            // other selection, a missing value, or a value of another type falls through to "".
            final SelectedChannelTypeValue selectedChannelNumber = channelOverlap.getUserSelectedChannelNumber();
            if (SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED.equals(selectedChannelNumber)) {
                return describeDetailedAssociatedChannel(
                    heatmapTypeNameForTooltip, level, usageId, channelOverlap, showUpTo8SurroundingRadios);
            } else if (SelectedChannelType.SELECTED_CHANNEL_ALL.equals(selectedChannelNumber)) {
                return describeDetailedAllChannels(
                    heatmapTypeNameForTooltip, level, usageId, channelOverlap, showUpTo8SurroundingRadios);
            } else if (SelectedChannelType.SELECTED_CHANNEL_ALL_ASSOCIATED.equals(selectedChannelNumber)) {
                return describeDetailedAllChannels(
                    heatmapTypeNameForTooltip, level, usageId, channelOverlap, showUpTo8SurroundingRadios);
            } else if (SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED_PRIMARY.equals(selectedChannelNumber)) {
                return describeDetailedAssociatedChannel(
                    heatmapTypeNameForTooltip, level, usageId, channelOverlap, showUpTo8SurroundingRadios);
            } else if (SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED_PRIMARY_AND_SECONDARY.equals(selectedChannelNumber)) {
                return describeDetailedAllChannels(
                    heatmapTypeNameForTooltip, level, usageId, channelOverlap, showUpTo8SurroundingRadios);
            }
        }
        return "";
    }

    /**
     * Reports counts below 2 as zero, since one radio alone does not overlap; for example, 1 gives
     * "0" and 3 gives "3".
     */
    private static String toLabel(int overlap) {
        return overlap < 2 ? "0" : Integer.toString(overlap);
    }

    @Override
    public String describe(double value) {
        // Rounds to the nearest whole number, so 2.5 gives 3 and -0.4 gives 0. Zero or less reads
        // "0", not CountUnitFormat's NONE_STRING.
        int number = (int) Math.round(value);
        return number <= 0 ? "0" : Integer.toString(number);
    }

    /**
     * For each band in the value's ordered list, writes a value line, then the grayout block if
     * needed, then a table of that band's overlapping radios. Bands are separated by "<br/>", and
     * an empty band list gives "".
     */
    private String describeDetailedAllChannels(final String heatmapTypeNameForTooltip,
                                               Level level, UUID usageId,
                                               ChannelOverlapDetailedVisualizationValue channelOverlap,
                                               boolean showUpTo8SurroundingRadios) {
        StringBuilder detailsString = new StringBuilder();
        List<FrequencyBand> frequencyBands = channelOverlap.getFrequencyBandsOrdered();
        for (int frequencyBandIndex = 0; frequencyBandIndex < frequencyBands.size(); frequencyBandIndex++) {
            if (frequencyBandIndex > 0) {
                detailsString.append("<br/>");
            }
            FrequencyBand frequencyBand = frequencyBands.get(frequencyBandIndex);
            int overlap = channelOverlap.getOverlapForBand(frequencyBand);
            detailsString.append(super.formatValueLineForTooltip(
                String.format("%s %s <b>%s</b>: %s<br/>", heatmapTypeNameForTooltip, TEXT_AT, frequencyBand.describe(), toLabel(overlap))));
            if (level.isLevelGrayedOut()) {
                // Uses the "channel_overlap" criterion type and this class's describe(double) to
                // format the requirement limit.
                detailsString.append(DefaultRequirementSupportingUnitFormat.formatGrayoutFor(
                    level, usageId, "channel_overlap", n -> describe(n.doubleValue()), getGlobalRequirement()));
                detailsString.append("<br/>");
            }

            // A fresh builder per band keeps each table limited to that band's radios; the row
            // limit depends on showUpTo8SurroundingRadios.
            RadioTableBuilder tableBuilder = new RadioTableBuilder(
                    true, RadioTableBuilder.getMaxNumberOfRadios(showUpTo8SurroundingRadios));
            channelOverlap.forEachOverlappingAccessPointRadioInFrequencyBandSorted(
                frequencyBand, (overlappingRadioPssid, overlappingRadioFrequencyBand, channelWithBoundary, overlapStrength, linkSpeed) -> {
                    Radio overlappingRadio = radioIdManager.getObject(overlappingRadioPssid);
                    // Radios that radioIdManager cannot resolve are left out of the table rather
                    // than shown as unknown rows.
                    if (overlappingRadio == null) {
                        return;
                    }
                    tableBuilder.radio(overlappingRadio, channelWithBoundary, overlapStrength);
                });
            detailsString.append(tableBuilder.build());
        }
        return detailsString.toString();
    }

    /**
     * Writes one value line for the associated channel's band only, then the associated channel
     * range and the grayout block once. After that it adds radio tables for every band in the
     * value's ordered list.
     */
    private String describeDetailedAssociatedChannel(final String heatmapTypeNameForTooltip,
                                                     Level level, UUID usageId,
                                                     ChannelOverlapDetailedVisualizationValue channelOverlap,
                                                     boolean showUpTo8SurroundingRadios) {
        StringBuilder detailsString = new StringBuilder();
        NextGenerationRadioChannel channel = channelOverlap.getChannel();
        int overlap = channelOverlap.getOverlapForBand(channel.getFrequencyBand());
        detailsString.append(super.formatValueLineForTooltip(
            String.format("%s %s <b>%s</b>: %s<br/>", heatmapTypeNameForTooltip, TEXT_AT, channel.getFrequencyBand().describe(), toLabel(overlap))));

        // The range text is built from the channel's simple form, which is what
        // ChannelRenderingUtil.formatChannelRange accepts.
        Channel simpleChannel = channel.toSimpleChannel();
        detailsString.append(PREFIX_ASSOCIATED_CHANNEL);
        detailsString.append(ChannelRenderingUtil.formatChannelRange(simpleChannel));
        detailsString.append("<br/>");

        if (level.isLevelGrayedOut()) {
            detailsString.append(DefaultRequirementSupportingUnitFormat.formatGrayoutFor(
                level, usageId, "channel_overlap", n -> describe(n.doubleValue()), getGlobalRequirement()));
            detailsString.append("<br/>");
        }

        // The tables still cover all ordered bands, not only the associated channel's band.
        List<FrequencyBand> frequencyBands = channelOverlap.getFrequencyBandsOrdered();
        for (int frequencyBandIndex = 0; frequencyBandIndex < frequencyBands.size(); frequencyBandIndex++) {
            if (frequencyBandIndex > 0) {
                detailsString.append("<br/>");
            }
            FrequencyBand frequencyBand = frequencyBands.get(frequencyBandIndex);
            RadioTableBuilder tableBuilder = new RadioTableBuilder(
                    true, RadioTableBuilder.getMaxNumberOfRadios(showUpTo8SurroundingRadios));
            channelOverlap.forEachOverlappingAccessPointRadioInFrequencyBandSorted(
                    frequencyBand, new WifiAccessPointRadioOperation() {
                        @Override
                        public void radio(
                                UUID overlappingRadioPssid, WlanBand overlappingRadioFrequencyBand,
                                NextGenerationRadioChannel channelWithBoundary, double overlapStrength, double linkSpeed) {
                            Radio overlappingRadio = radioIdManager.getObject(overlappingRadioPssid);
                            if (overlappingRadio == null) {
                                return;
                            }
                            tableBuilder.radio(overlappingRadio, channelWithBoundary, overlapStrength);
                        }
                    });
            detailsString.append(tableBuilder.build());
        }
        return detailsString.toString();
    }

    private String describeChannelOverlapMode(final ChannelOverlapModeEnumTypeValue value) {
        // Builds the message key from a fixed prefix plus the mode's own localization key.
        final String key = "ChannelOverlapUnitFormat.channelOverlapMode." + value.getLocalizationKey();
        return Messages.getString(key);
    }
}
