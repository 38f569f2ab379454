/*
 * Formats channel-overlap heatmap values. Legend labels turn numeric level bounds into whole
 * counts or ranges, and tooltips describe the overlap at a point. A tooltip first builds a prefix
 * from the overlap mode name and a localized postfix. A level whose low bound is zero is answered
 * from the legend label alone. Otherwise the detailed result of the active map at the point is
 * read and, by the user's selected channel mode, handed to the associated-channel or the per-band
 * renderer. Both renderers list overlapping radios per frequency band, resolving each radio by its
 * pssid, and add a red grayout block when the level is grayed out.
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
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.visualization.options.SelectedChannelType.SelectedChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class ChannelOverlapUnitFormat extends CountUnitFormat {
    private static final String EN_DASH = "\u2013";
    private static final String GREATER_THAN_OR_EQUAL_TO = "\u2265";

    private static final String EOL = "<br/>";

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Set to null by the no-argument constructor; the two tooltip renderers look radios up through
     * it.
     */
    final UUIDProvider<Radio> radioIdManager;
    private final Map activeMap;
    private final ChannelOverlapModeEnumTypeValue channelOverlapMode;

    public ChannelOverlapUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager,
            ChannelOverlapModeEnumTypeValue channelOverlapMode) {
        super("", "");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
        this.channelOverlapMode = channelOverlapMode;
    }

    public ChannelOverlapUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
        // The no-argument form takes the global default overlap mode, so the tooltip prefix always
        // has a mode name to localize.
        this.channelOverlapMode = VisualizationVariables.CHANNEL_OVERLAP_MODE.getGlobalDefaultValue();
    }

    @Override
    public String describeVerbosely(Level level) {
        return this.describe(level);
    }

    @Override
    public String describe(Level level) {
        if (level == null) {
            return "";
        }

        // With an infinite low bound, an unbounded level reads "0–" and one whose upper bound is
        // below 2 reads "None". Otherwise the floor of the upper bound closes the range, so an
        // upper bound of 3.5 gives "0–3".
        if (level.hasInfiniteLowBound()) {
            // infinite low bound
            if (level.hasInfiniteUpBound()) {
                return "0" + EN_DASH;
            }

            if (level.upBound() < 2) {
                return "None";
            } else {
                return "0" + EN_DASH + (int) Math.floor(level.upBound());
            }
        }

        int bottomBound, topBound;
        // Bounds are rounded inward, ceiling for the low and floor for the high, so a level from
        // 1.2 to 3.8 gives "2–3" and one from 2.0 to 2.9 gives the single value "2".
        bottomBound = (int) Math.ceil(level.lowBound());

        if (level.hasInfiniteUpBound()) {
            // no upper bound so it cannot be a range
            return GREATER_THAN_OR_EQUAL_TO + bottomBound;
        }

        topBound = (int) Math.floor(level.upBound());

        if (bottomBound == topBound) {
            // single value
            return bottomBound + "";
        } else {
            // range value
            return bottomBound + EN_DASH + topBound;
        }
    }

    @Override
    public final Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location,
            UUID colorByCriterionId) {
        String prefixText = String.format("%s %s",
                describeChannelOverlapMode(channelOverlapMode),
                Messages.getString("ChannelOverlapUnitFormat.HeatmapTypeNamePostfix"));

        // A level starting at zero, within 0.001, is answered with the prefix and legend label
        // only, without reading the detailed value.
        if (Math.abs(level.lowBound()) < 0.001) {
            return prefixText + ": " + this.describe(level);
        }

        DetailedVisualizationValue dVizValue =
                detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(),
                        location.getX(), location.getY());

        if ((dVizValue == null) || (!(dVizValue instanceof ChannelOverlapDetailedVisualizationValue))) {
            return "";
        }

        ChannelOverlapDetailedVisualizationValue value = (ChannelOverlapDetailedVisualizationValue) dVizValue;
        // Without overlap, the inherited count wording is used without the prefix; it still calls
        // this class's describe(double), so a zero count reads NONE_STRING.
        if (!value.hasChannelOverlap()) {
            return super.describe(level);
        }

        SelectedChannelTypeValue mode = value.getUserSelectedChannelNumber();

        // Both all-channel modes share the per-band renderer. Any other mode, including a null
        // one, gives an empty tooltip.
        if (SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED.equals(mode)) {
            return describeDetailedAssociatedChannel(prefixText, level, colorByCriterionId, value);
        }
        if (SelectedChannelType.SELECTED_CHANNEL_ALL.equals(mode)) {
            return describeDetailedAllChannels(prefixText, level, colorByCriterionId, value);
        }
        if (SelectedChannelType.SELECTED_CHANNEL_ALL_ASSOCIATED.equals(mode)) {
            return describeDetailedAllChannels(prefixText, level, colorByCriterionId, value);
        }
        return "";
    }

    private static String toLabel(int overlapCount) {
        // Counts of 0 and 1 both read as NONE_STRING in the per-band lines, so 1 gives "None" and
        // 3 gives "3".
        if (overlapCount < 2) {
            return NONE_STRING;
        }
        return Integer.toString(overlapCount);
    }

    @Override
    public String describe(double overlapCount) {
        // Rounds to the nearest integer first, so 0.4 gives NONE_STRING and 2.6 gives "3".
        int overlapInt = (int) Math.round(overlapCount);
        if (overlapInt <= 0) {
            return NONE_STRING;
        }
        return Integer.toString(overlapInt);
    }

    /**
     * For each band, in the order the value gives, this emits a line "prefix at band: count", then
     * the grayout block when the level is grayed out, then a table of every overlapping radio in
     * that band. An extra break follows every band except the last.
     */
    private String describeDetailedAllChannels(String prefixText, Level level,
            UUID colorByCriterionId, ChannelOverlapDetailedVisualizationValue value) {

        StringBuilder result = new StringBuilder();

        List<FrequencyBand> frequencyBands = value.getFrequencyBandsOrdered();
        for (int i = 0; i < frequencyBands.size(); i++) {
            FrequencyBand band = frequencyBands.get(i);
            int count = value.getOverlapForBand(band);
            result.append(super.formatValueLineForTooltip(String.format("%s %s <b>%s</b>: %s%s\n",
                    prefixText, Messages.getString("ChannelOverlapUnitFormat.at"), band.describe(), toLabel(count), EOL)));
            if (level.isLevelGrayedOut()) {
                result.append(DefaultRequirementSupportingUnitFormat
                        .formatGrayoutFor(level, colorByCriterionId, "channel_overlap", d -> describe(d), getGlobalRequirement()));
                result.append(EOL + '\n');
            }

            RadioTableBuilder radioTableBuilder = new RadioTableBuilder(true, 10);
            value.forEachOverlappingAccessPointRadioInFrequencyBandSorted(band, (radioPssid, frequencyBand, channel, rssiDbm, compeletelyOverlaps) -> {
                Radio radio = radioIdManager.getObject(radioPssid);
                // Radios the provider cannot resolve are skipped, so the table holds only known
                // radios.
                if (radio == null) {
                    return;
                }
                radioTableBuilder.radio(radio, channel, rssiDbm);
            });

            result.append(radioTableBuilder.build());
            result.append('\n');
            if (i < frequencyBands.size() - 1) {
                result.append(EOL + '\n');
            }
        }

        return result.toString();
    }

    /**
     * Starts with the range of the associated channel, rebuilt from its primary channel,
     * center-frequency channel and bandwidth. The grayout follows once, then per band a table of
     * only the radios that lie completely in the overlap. There is no per-band count line here.
     */
    private String describeDetailedAssociatedChannel(String prefixText, Level level,
            UUID colorByCriterionId, ChannelOverlapDetailedVisualizationValue value) {
        
        StringBuilder result = new StringBuilder();
        
        NextGenerationRadioChannel associatedChannel = value.getChannel();
        Channel channel = Channel.wide(associatedChannel.getPrimaryChannel(),
                associatedChannel.getCenterFrequencyChannel(),
                associatedChannel.getChannelBandwidth());
        
        result.append(Messages.getString("ChannelOverlapUnitFormat.AssociatedChannelPrefix"))
                .append(ChannelRenderingUtil.formatChannelRange(channel))
                .append(EOL);

        if (level.isLevelGrayedOut()) {
            result.append(DefaultRequirementSupportingUnitFormat
                    .formatGrayoutFor(level, colorByCriterionId, "channel_overlap", d -> describe(d), getGlobalRequirement()))
                    .append(EOL);
        }
        
        List<FrequencyBand> frequencyBands = value.getFrequencyBandsOrdered();
        for (int i = 0; i < frequencyBands.size(); i++) {
            FrequencyBand frequencyBand = frequencyBands.get(i);
            RadioTableBuilder radioTableBuilder = new RadioTableBuilder(true, 10);
            value.forEachOverlappingAccessPointRadioInFrequencyBandSorted(frequencyBand,
                    (radioPssid, frequencyBand2, channel2, rssiDbm, completelyInOverlap) -> {
                        Radio radio = radioIdManager.getObject(radioPssid);
                        // Partly overlapping radios are left out, so a band can produce a table
                        // with no radios.
                        if ((radio == null) || !completelyInOverlap) {
                            return;
                        }
                        radioTableBuilder.radio(radio, channel2, rssiDbm);
                    }
                    );
            result.append(radioTableBuilder.build());
            if (i < frequencyBands.size() - 1) {
                result.append(EOL);
            }
        }
        
        return result.toString();
    }

    private String describeChannelOverlapMode(ChannelOverlapModeEnumTypeValue mode) {
        // The mode's localization key picks a message under a fixed prefix, so each mode needs a
        // matching message entry.
        return Messages.getString("ChannelOverlapUnitFormat.channelOverlapMode." + mode.getLocalizationKey());
    }

}
