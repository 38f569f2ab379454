/*
 * Reads HE Capabilities data from an element lookup: the Tx MCS map, the MIMO definition, the
 * A-MPDU length exponent and the maximum MCS index for a stream count. Missing data gives
 * sentinels (UNDEFINED, empty, -1 or null).
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.he.HECapInformationElement;
import com.sellenia.wifi.ie.he.HEMCSMap;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Optional;

public class HECapInformationElementHelper {

  // TODO: Get HE GI mode from frame info
  static GuardIntervalMode getGIMode(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
    // Returns GI1 for every lookup and bandwidth, so AX callers of
    // CapabilityInformationElementHelper.getGIMode always describe 800 ns.
    return GuardIntervalMode.GI1;
  }

  /**
   * Unlike the other methods here, it has no null check, so ieProps must be non-null. It returns
   * null when the HE Capabilities element is absent.
   */
  public static HEMCSMap getTxMCSMap(InformationElementLookup ieProps) {
    HECapInformationElement vhtCapIE = ieProps.getInformationElement(HECapInformationElement.class);
    if (vhtCapIE != null) {
      return vhtCapIE.getHESupportedMCSSet().getTxMCSMap();
    }
    return null;
  }

  /**
   * Returns UNDEFINED for a null lookup or a missing HE element. In both cases the
   * capability-level stream count falls back to 1.
   */
  public static MimoDefinition getMimoDefinition(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return MimoDefinition.UNDEFINED;
    }
    HECapInformationElement heCapIE = ieProps.getInformationElement(HECapInformationElement.class);
    if (heCapIE != null) {
      return heCapIE.getMimoDefinition();
    }
    return MimoDefinition.UNDEFINED;
  }

  /**
   * Passes through the element's own Optional, so an HE element without the exponent also gives
   * empty.
   */
  public static Optional<Short> getMaxAMPDULenghtExponent(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return Optional.empty();
    }
    HECapInformationElement heCapIE = ieProps.getInformationElement(HECapInformationElement.class);
    if (heCapIE != null) {
      return heCapIE.getMaxAMPDULenghtExponent();
    }
    return Optional.empty();
  }

  /**
   * Returns -1 when the lookup is null, when there is no HE element or when the Tx map marks the given stream count
   * NOT_SUPPORTED.
   */
  public static short getMaxMcsIndex(InformationElementLookup ieProps, int numberOfStreams) {
    if (ieProps == null) {
      return -1;
    }
    HECapInformationElement heCapIE = ieProps.getInformationElement(HECapInformationElement.class);
    if (heCapIE != null) {
      // Looks up the highest supported MCS in the Tx map for the given stream count, which callers
      // take from the MIMO definition.
      HEMCSMap.SupportedMCS mcs = heCapIE.getHESupportedMCSSet().getTxMCSMap().getMaximumSupportedMCSFor(numberOfStreams);
      if (HEMCSMap.SupportedMCS.NOT_SUPPORTED.equals(mcs)) {
        return -1;
      }
      return mcs.getMaxMcsIndex();
    }
    return -1;
  }
}
