/*
 * Formats spectrum utilization as percentages and builds its tooltips. describeDetailedByArea
 * reads the channel value at the coordinate and picks one of three layouts: the value only, the
 * value with the user-selected channel, or the maximum over all channels with a table of channels
 * for each band. The choice depends on whether the point holds per-channel data and on the channel
 * mode given at construction.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ChannelTableBuilder;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.ChannelDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

public class SpectrumUtilizationUnitFormat extends DefaultUnitFormat {

   private static final String userSelectedChannelPrefix =
      Messages.getString("SpectrumUtilizationUnitFormat.UserSelectedChannelPrefix");

   private static final String maxAllChannels =
      Messages.getString("SpectrumUtilizationUnitFormat.MaxAllChannels");

   private static final String channelTableValueColumnHeader =
      Messages.getString("SpectrumUtilizationUnitFormat.channelTableValueColumnHeader");

   /**
    * Rows per band table: 15 in full tooltips and 5 in compact ones.
    */
   private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 15;
   private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND_COMPACT = 5;

   public static int getMaxNumberOfChannelsPerBand(boolean compact) {
      return compact ? NUMBER_OF_TOP_CHANNELS_PER_BAND_COMPACT : NUMBER_OF_TOP_CHANNELS_PER_BAND;
   }

   private final DetailedVisualizationResultInfoModel detailedInfoModel;
   private final Map activeMap;
   /**
    * Set only by the two-argument constructor; every tooltip that finds a channel value reads it.
    */
   private ValueAtChannelType.ValueAtChannelTypeValue utilizationAtChannel;

   public SpectrumUtilizationUnitFormat(LevelAreaList levelAreaListIn, ValueAtChannelType.ValueAtChannelTypeValue utilizationAtChannel) {
      // Uses the default locale's number format instead of a unit string; describe appends the
      // percent sign.
      super(NumberFormat.getNumberInstance());
      this.utilizationAtChannel = utilizationAtChannel;
      this.detailedInfoModel = levelAreaListIn.getDetailedInfoModel();
      this.activeMap = levelAreaListIn.getMap();
   }

   public SpectrumUtilizationUnitFormat() {
      super(NumberFormat.getNumberInstance());
      this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
      this.activeMap = NullMap.INSTANCE;
   }

   @Override
   public String describe(double value) {
      // Appends a percent sign to the parent's text, so a parent result of "42" becomes "42 %".
      return super.describe(value) + " %";
   }

   @Override
   public String describeDetailedByArea(Level level, Point<Double> coord, UUID areaId, boolean compact) {

      DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue
         = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY());
      // Points without channel data get an empty tooltip.
      if (detailedValue == null || !(detailedValue instanceof ChannelDetailedVisualizationValue)) {
         return "";
      }

      ChannelDetailedVisualizationValue channelInfoValue = (ChannelDetailedVisualizationValue) detailedValue;

      // A point without a channel value still shows the channel line when a user-selected channel
      // is set; otherwise only the percentage is shown.
      if(!channelInfoValue.hasValue()) {
         if(utilizationAtChannel.isUserUserSelectedNumber()) {
            return describeDetailedSelectedChannel(level, channelInfoValue, coord);
         } else {
            return describeOnlyValue(level, coord);
         }
      }

      // Max over all channels lists every band; any other mode describes the selected channel.
      if(ValueAtChannelType.MAX_OVER_ALL_CHANNELS.equals(utilizationAtChannel)) {
         return describeDetailedAllChannels(level, channelInfoValue, coord, compact);
      } else {
         return describeDetailedSelectedChannel(level, channelInfoValue, coord);
      }
   }

   private String describeOnlyValue(Level level, Point<Double> coord) {
      StringBuilder tooltip = new StringBuilder();

      // The stored value is floored before formatting, so 37.9 is shown as 37 %.
      String line = super.formatNumericValue(Math.floor(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY()))) + " %";
      tooltip.append(super.formatValueLineForTooltip(line));

      return tooltip.toString();
   }

   private String describeDetailedSelectedChannel(Level level, ChannelDetailedVisualizationValue channelInfoValue, Point<Double> coord) {
      StringBuilder tooltip = new StringBuilder();

      // Same floored percentage line as the value-only layout, followed by the selected channel.
      String line = super.formatNumericValue(Math.floor(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY()))) + " %";
      tooltip.append(super.formatValueLineForTooltip(line));

      tooltip.append("<br/>");

      // The mode itself supplies the selected channel, and its range is formatted after the
      // prefix.
      Channel channel = utilizationAtChannel.get();
      tooltip.append(userSelectedChannelPrefix);
      tooltip.append(ChannelRenderingUtil.formatChannelRange(channel));

      return tooltip.toString();
   }

   private String describeDetailedAllChannels(Level level, ChannelDetailedVisualizationValue channelInfoValue, Point<Double> coord, boolean compact) {
      StringBuilder tooltip = new StringBuilder();

      // The headline is the floored stored value, followed by the all-channels label.
      String line = super.formatNumericValue(Math.floor(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), coord.getX(), coord.getY()))) + " %";
      tooltip.append(super.formatValueLineForTooltip(line));

      tooltip.append(maxAllChannels);

      tooltip.append("<br/>");

      // Bands come in the order the value gives; each gets its own table, separated by line
      // breaks.
      List<FrequencyBand> bands = channelInfoValue.getFrequencyBandsOrdered();
      for (int i = 0; i < bands.size(); i++) {
         if (i > 0) {
            tooltip.append("<br/>");
         }

         FrequencyBand band = bands.get(i);

         // create table
         ChannelTableBuilder channelTable = new ChannelTableBuilder(false,
            getMaxNumberOfChannelsPerBand(compact), channelTableValueColumnHeader);
         // Each channel value is multiplied by 100 and floored, so 0.376 shows as 37, while the
         // headline floors the stored number without scaling.
         channelInfoValue.forEachChannelInFrequencyBandSorted(band,
            (channel, dbm) -> channelTable.channelValue(channel, Math.floor(100 * dbm)));

         // display table
         tooltip.append(channelTable.build());
      }

      return tooltip.toString();
   }
}
