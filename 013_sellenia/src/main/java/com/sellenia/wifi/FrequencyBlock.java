/*
 * Enumerates the 2.4 GHz ISM block and the 5 GHz U-NII blocks, each backed by the NamedChannelSet
 * of the same name, and decides whether a channel lies wholly inside a block. FIVE_GHZ_BLOCKS
 * lists every constant except ISM.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;

import java.util.Arrays;
import java.util.List;

public enum FrequencyBlock {
  ISM(NamedChannelSet.ISM),
  UNII_1(NamedChannelSet.UNII_1),
  UNII_2(NamedChannelSet.UNII_2),
  UNII_2E(NamedChannelSet.UNII_2E),
  UNII_2E_144(NamedChannelSet.UNII_2E_144),
  UNII_3(NamedChannelSet.UNII_3);

  public static final List<FrequencyBlock> FIVE_GHZ_BLOCKS = Arrays.asList(UNII_1, UNII_2, UNII_2E, UNII_2E_144, UNII_3);
  
  private NamedChannelSet namedChannelSet;
  
  private FrequencyBlock(NamedChannelSet namedChannelSet){
    this.namedChannelSet = namedChannelSet;
  }

  public NamedChannelSet getNamedChannelSet() {
    return namedChannelSet;
  }

  /**
   * A 20 MHz channel is inside when its primary frequency lies between the block's lowest and
   * highest channel, both ends inclusive. A wider channel is inside only when the whole span of
   * channel indices it covers, derived from its center channel number and bandwidth, fits within
   * the block's lowest and highest center channel numbers.
   */
  public boolean includes(Channel channel){
    if (channel.getBandwidth().equals(ChannelBandwidth.BW_20)){
      if (namedChannelSet.channels.lowest().getPrimaryFrequency().lessThanOrEqualTo(channel.getPrimaryFrequency()) &&
          channel.getPrimaryFrequency().lessThanOrEqualTo(namedChannelSet.channels.highest().getPrimaryFrequency())){
        return true;
      }
    } else {
      int minChannelIndex = IEEE80211ChannelConfigurationUtil.getMinChannelIndex(channel.getCenterChannelNumber(), channel.getBandwidth());
      int maxChannelIndex = IEEE80211ChannelConfigurationUtil.getMaxChannelIndex(channel.getCenterChannelNumber(), channel.getBandwidth());

      if (namedChannelSet.channels.lowest().getCenterChannelNumber() <= minChannelIndex &&
          namedChannelSet.channels.highest().getCenterChannelNumber() >= maxChannelIndex){
            return true;
      }
    }
    return false;
  }
}
