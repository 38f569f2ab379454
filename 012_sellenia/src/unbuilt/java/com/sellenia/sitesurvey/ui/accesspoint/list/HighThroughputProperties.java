/*
 * Immutable value holding a radio's sgi20 and sgi40 flags, channel bonding support, extension
 * channel, greenfield flag and highest supported MCS index. The spatial stream count is not stored
 * but derived from the MCS index through McsRateTable on each request.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.wifi.Channel;
import com.sellenia.wifi.McsRateTable;

public class HighThroughputProperties {
  private final boolean sgi20;
  private final boolean sgi40;
  private final boolean channelBondingSupported;
  private final Channel extensionChannel;
  private final boolean greenfield;
  private final int maxSupportedMcsIndex;

  public HighThroughputProperties(
      boolean sgi20,
      boolean sgi40,
      boolean channelBondingSupported,
      Channel extensionChannel,
      boolean greenfield,
      int maxSupportedMcsIndex) {
    this.sgi20 = sgi20;
    this.sgi40 = sgi40;
    this.channelBondingSupported = channelBondingSupported;
    this.extensionChannel = extensionChannel;
    this.greenfield = greenfield;
    this.maxSupportedMcsIndex = maxSupportedMcsIndex;
  }

  public Channel getExtensionChannel() {
    return extensionChannel;
  }

  public int getMaxSupportedMcsIndex() {
    return maxSupportedMcsIndex;
  }

  public boolean isSgi20() {
    return sgi20;
  }

  public boolean isSgi40() {
    return sgi40;
  }

  public boolean isChannelBondingSupported() {
    return channelBondingSupported;
  }

  public boolean isGreenfield() {
    return greenfield;
  }

  /**
   * Computed on every call from maxSupportedMcsIndex, so it always agrees with the stored index.
   */
  public int getSpatialStreamCount() {
    return McsRateTable.streamCountFrom(getMaxSupportedMcsIndex());
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a base instance.
    if (obj.getClass() != getClass()) {
      return false;
    }
    HighThroughputProperties that = (HighThroughputProperties) obj;
    return that.channelBondingSupported == channelBondingSupported &&
        that.greenfield == greenfield &&
        that.sgi20 == sgi20 &&
        that.sgi40 == sgi40 &&
        that.extensionChannel.equals(extensionChannel) &&
        that.maxSupportedMcsIndex == maxSupportedMcsIndex;
  }
}
