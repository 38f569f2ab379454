/*
 * Pairs a ChannelSet with a display name and supplies named constants for the 2.4 GHz and 5 GHz
 * bands and the ISM and U-NII blocks. Filtering by a RegulatoryDomain keeps the name while
 * narrowing the channels, and channelSetsAllowedIn uses that filtering to pick out the sets a
 * domain permits in full. Equality and hashing use both the channels and the name.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;

public class NamedChannelSet{
  public static final NamedChannelSet TWO_POINT_FOUR_GHZ = new NamedChannelSet(ChannelSet.BG_CHANNELS, "2.4GHz");
  public static final NamedChannelSet FIVE_GHZ = new NamedChannelSet(ChannelSet.A_CHANNELS, "5GHz");
  public static final NamedChannelSet UNII_3 = namedFrom(ChannelSet.UNII_3, "U-NII 3");
  public static final NamedChannelSet UNII_2E = namedFrom(ChannelSet.UNII_2E, "U-NII Worldwide/UNII-2E");
  /**
   * Shares its display name with UNII_2E and is told apart from it only by its channels.
   */
  public static final NamedChannelSet UNII_2E_144 = namedFrom(ChannelSet.UNII_2E_144, "U-NII Worldwide/UNII-2E");
  public static final NamedChannelSet UNII_2 = namedFrom(ChannelSet.UNII_2, "U-NII 2");
  public static final NamedChannelSet UNII_1 = namedFrom(ChannelSet.UNII_1,"U-NII 1");
  public static final NamedChannelSet ISM = namedFrom(ChannelSet.ISM, "ISM 2.4GHz");

  public final ChannelSet channels;
  public final String name;

  public static NamedChannelSet namedFrom(final ChannelSet channels) {
    return new NamedChannelSet(channels, channels.toString());
  }

  public static NamedChannelSet namedFrom(final ChannelSet channels, final String name) {
    return new NamedChannelSet(channels, name);
  }

  public NamedChannelSet(final ChannelSet channels, final String name){
    this.channels = channels;
    this.name = name;
  }

  public NamedChannelSet allowedIn(RegulatoryDomain domain) {
    return new NamedChannelSet(channels.keep(domain.getAllowedChannels()), name);
  }

  /**
   * A set is kept only when filtering by the domain removes none of its channels; sets that are
   * only partly allowed are dropped, input order is preserved and an empty input yields an empty
   * list.
   */
  public static List<NamedChannelSet> channelSetsAllowedIn(RegulatoryDomain selectedDomain, List<NamedChannelSet> channelSets) {
    List<NamedChannelSet> result = new ArrayList<NamedChannelSet>();
    for (NamedChannelSet each : channelSets) {
      if (each.allowedIn(selectedDomain).channels.equals(each.channels)) {
        result.add(each);
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return String.format("%s<%s: %s>", getClass().getSimpleName(), name, channels);
  }

  @Override
  public int hashCode() {
    return channels.hashCode() ^ name.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    } else if (obj.getClass() != this.getClass()) {
      return false;
    } else {
      NamedChannelSet that = (NamedChannelSet) obj;
      return that.channels.equals(this.channels) && that.name.equals(this.name);
    }
  }
}
