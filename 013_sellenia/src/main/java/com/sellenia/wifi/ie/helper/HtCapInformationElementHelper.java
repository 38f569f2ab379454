/*
 * Reads HT Capabilities fields from an element lookup: greenfield, the supported channel width
 * set, the MIMO definition, short-GI flags, MCS data and the A-MPDU exponent. Every accessor first
 * checks for a null lookup and a missing element, then returns a neutral value: false, -1, an
 * empty list, empty or UNDEFINED. isShortGI chooses between the 20 MHz and 40 MHz flags and is the
 * entry point for CapabilityInformationElementHelper.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class HtCapInformationElementHelper {

  /**
   * False both when greenfield is unsupported and when no HT Capabilities element exists, so
   * callers cannot tell these cases apart.
   */
  public static boolean isGreenfieldSupported(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.isGreenfieldSupported();
    }
    return false;
  }

  /**
   * True only when the supported channel width set is _20_and_40.
   * HtOperationInformationElementHelper.isChannelBondingOn requires this before checking the
   * extension channel.
   */
  public static boolean isChannelBondingSupported(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return HtCapInformationElement.SupportedChannelWidthSet._20_and_40.equals(htCapIE.getSupportedChannelWidthSet());
    }
    return false;
  }

  /**
   * Counts HT streams only: the Tx stream count when the MIMO definition is valid, otherwise 1.
   */
  public static int getSpatialStreamCount(InformationElementLookup ieProps) {
    MimoDefinition mimo = getMimoDefinition(ieProps);
    if (mimo.isValid()) {
      return mimo.getSpatialStreamsTx();
    }
    return 1;
  }

  /**
   * Package-private; it serves the N branch of
   * CapabilityInformationElementHelper.getMimoDefinition.
   */
  static MimoDefinition getMimoDefinition(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return MimoDefinition.UNDEFINED;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.getMimoDefinition();
    }
    return MimoDefinition.UNDEFINED;
  }

  /**
   * False when the lookup or element is missing, which getGIMode turns into GI.
   */
  public static boolean isShortGI20MHz(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.isShortGI20MHz();
    }
    return false;
  }

  /**
   * Same as isShortGI20MHz, but reads the 40 MHz short-GI flag.
   */
  public static boolean isShortGI40MHz(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.isShortGI40MHz();
    }
    return false;
  }

  /**
   * Only BW_20 and BW_40 consult a flag. Any other bandwidth, or null, gives false, so wider
   * channels report GI for band N.
   */
  static boolean isShortGI(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
    if (ChannelBandwidth.BW_20.equals(bandwidth)) {
      return isShortGI20MHz(ieProps);
    } else if (ChannelBandwidth.BW_40.equals(bandwidth)) {
      return isShortGI40MHz(ieProps);
    }
    return false;
  }

  /**
   * Uses -1 as the "unknown" value instead of an Optional.
   */
  public static int getMaxRateMcsIndex(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return -1;
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.getMaxRateMcsIndex();
    }
    return -1;
  }

  /**
   * Returns the element's list as is, or an immutable empty list when there is no lookup or
   * element.
   */
  public static List<Integer> getSupportedMcsSet(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return Collections.emptyList();
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.getSupportedMcsSet();
    }
    return Collections.emptyList();
  }

  /**
   * Narrows the element's int MCS index to short for the Optional<Short> that
   * CapabilityInformationElementHelper.getMaxMcsIndex returns.
   */
  public static Optional<Short> getMaxMcsIndex(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return Optional.empty();
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return Optional.of(Integer.valueOf(htCapIE.getMaxMcsIndex()).shortValue());
    }
    return Optional.empty();
  }

  /**
   * Passes through the element's Optional, which the AC and AX branches of getMaxAMPDULenghtBytes
   * fall back on.
   */
  public static Optional<Short> getMaxAMPDULenghtExponent(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return Optional.empty();
    }
    HtCapInformationElement htCapIE = ieProps.getInformationElement(HtCapInformationElement.class);
    if (htCapIE != null) {
      return htCapIE.getMaxAMPDULenghtExponent();
    }
    return Optional.empty();
  }


}
