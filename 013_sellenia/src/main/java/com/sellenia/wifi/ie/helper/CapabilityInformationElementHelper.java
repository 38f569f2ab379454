/*
 * Answers capability questions for a given Wi-Fi band by picking the HE, VHT or HT helper: AX goes
 * to HE, AC to VHT and N to HT. Other bands, and in most methods a null lookup, get fixed
 * defaults. The spatial stream count comes from the band's MIMO definition. For AX and AC, that
 * count also picks the row of the MCS map used for the maximum MCS index. The A-MPDU length query
 * merges exponents from up to three capability elements and turns the result into bytes with
 * ampduLengthExpToBytes. Every method is static and keeps no state.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.VhtOperationInformationElement;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Optional;

public class CapabilityInformationElementHelper {

  /**
   * Uses the Tx stream count from getMimoDefinition and falls back to 1 whenever that definition
   * reports isValid false, so callers never get zero or a negative count from here.
   */
  public static int getSpatialStreamCount(WlanBand technology, InformationElementLookup ieProps) {
    MimoDefinition mimo = getMimoDefinition(technology, ieProps);
    if (mimo.isValid()) {
      return mimo.getSpatialStreamsTx();
    }
    return 1;
  }

  /**
   * The band checks are exclusive, so their order does not matter. Each equals call is made on the
   * constant, so a null technology is not dereferenced and simply falls through to the last case.
   */
  public static MimoDefinition getMimoDefinition(WlanBand technology, InformationElementLookup ieProps) {
    if (ieProps == null) {
      return MimoDefinition.UNDEFINED;
    }
    if (WlanBand.AX.equals(technology)) {
      return HECapInformationElementHelper.getMimoDefinition(ieProps);
    }
    if (WlanBand.AC.equals(technology)) {
      return VHtCapInformationElementHelper.getMimoDefinition(ieProps);
    }
    if (WlanBand.N.equals(technology)) {
      return HtCapInformationElementHelper.getMimoDefinition(ieProps);
    }
    // Any band other than AX, AC or N, including null, is treated as a fixed 1x1 definition rather
    // than UNDEFINED.
    return new MimoDefinition(1, 1);
  }

  /**
   * For AC and N, the per-bandwidth short-GI flag becomes sGI or GI. AX delegates to the HE helper
   * unchanged, and any other band gives UNDEFINED.
   */
  public static GuardIntervalMode getGIMode(WlanBand technology, InformationElementLookup ieProps,
                                                     ChannelBandwidth bandwidth) {
    if (ieProps == null) {
      return GuardIntervalMode.UNDEFINED;
    }
    if (WlanBand.AC.equals(technology)) {
      return VHtCapInformationElementHelper.isShortGI(ieProps, bandwidth) ? GuardIntervalMode.sGI : GuardIntervalMode.GI;
    }
    if (WlanBand.N.equals(technology)) {
      return HtCapInformationElementHelper.isShortGI(ieProps, bandwidth) ? GuardIntervalMode.sGI : GuardIntervalMode.GI;
    }
    if (WlanBand.AX.equals(technology)) {
      return HECapInformationElementHelper.getGIMode(ieProps, bandwidth);
    }
    return GuardIntervalMode.UNDEFINED;
  }

  /**
   * For AX and AC, the stream count is worked out first so the MCS limit is read for that many
   * streams. With AX and a null lookup, the HE helper returns -1, so the result is Optional.of(-1)
   * rather than empty. Only N and other bands can give an empty Optional here.
   */
  public static Optional<Short> getMaxMcsIndex(WlanBand technology, InformationElementLookup ieProps) {
    if (WlanBand.AX.equals(technology)) {
      int streams = CapabilityInformationElementHelper.getSpatialStreamCount(technology, ieProps);
      return Optional.of(HECapInformationElementHelper.getMaxMcsIndex(ieProps, streams));
    }
    if (WlanBand.AC.equals(technology)) {
      int streams = CapabilityInformationElementHelper.getSpatialStreamCount(technology, ieProps);
      return Optional.of(VHtCapInformationElementHelper.getMaxMcsIndex(ieProps, streams));
    }
    if (WlanBand.N.equals(technology)) {
      return HtCapInformationElementHelper.getMaxMcsIndex(ieProps);
    }
    return Optional.empty();
  }

  /**
   * True when either the HT Capabilities or the HT Operation element is present; false for a null
   * lookup.
   */
  public static boolean hasHTCapOrOper(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    return ieProps.getInformationElement(HtCapInformationElement.class) != null
            || ieProps.getInformationElement(HtOperationInformationElement.class) != null;
  }

  /**
   * Same test as hasHTCapOrOper, applied to the VHT Capabilities and VHT Operation elements.
   */
  public static boolean hasVHTCapOrOper(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    return ieProps.getInformationElement(VhtCapInformationElement.class) != null
            || ieProps.getInformationElement(VhtOperationInformationElement.class) != null;
  }

  /**
   * Each band uses its own combination of exponents, shown in the branches below. Any path that
   * finds a needed exponent missing, or an HE value outside 0 to 2, falls through to
   * Optional.empty().
   */
  public static Optional<Integer> getMaxAMPDULenghtBytes(WlanBand technology, InformationElementLookup ieProps) {
    if (WlanBand.AX.equals(technology)) {
      Optional<Short> heValue = HECapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
      if (heValue.isPresent()) {
        Optional<Short> vhtValue = VHtCapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
        if (vhtValue.isPresent()) {
          /*
           * If Maximum A-MPDU Length Exponent Extension field in HE Capabilities
           * Info is 0 then field value is equal to VHT Capabilities Info field
           * value + Maximum A-MPDU Length Exponent Extension field value of 1.
           * Otherwise field value is equal to HE Capabilities Info field value.
           */
          if (heValue.get().shortValue() == 0) {
            return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                    vhtValue.get().shortValue()));
          } else if (heValue.get().shortValue() == 1 || heValue.get().shortValue() == 2) {
            // HE values 1 and 2 replace the VHT exponent and use base 20. For example, an HE value
            // of 2 gives 2^22 - 1 = 4194303 bytes.
            return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(20,
                    heValue.get().shortValue()));
          }
        } else {
          // With no VHT exponent, the HT exponent is the fallback. An HE value of 0 uses base 13
          // with the HT exponent, and HE values 1 and 2 use base 16. For example, an HE value of 1
          // gives 2^17 - 1 = 131071 bytes.
          Optional<Short> htValue = HtCapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
          if (htValue.isPresent()) {
            if (heValue.get().shortValue() == 0) {
              return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                      htValue.get().shortValue()));
            } else if (heValue.get().shortValue() == 1 || heValue.get().shortValue() == 2) {
              return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(16,
                      heValue.get().shortValue()));
            }
          }
        }
      }
    } else if (WlanBand.AC.equals(technology)) {
      Optional<Short> vhtValue = VHtCapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
      if (vhtValue.isPresent()) {
        Optional<Short> htValue = HtCapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
        if (htValue.isPresent()) {
          // AC takes the larger of the VHT and HT exponents. For example, VHT 3 and HT 5 use HT
          // and give 2^18 - 1 = 262143 bytes; equal values use VHT.
          if (vhtValue.get().shortValue() < htValue.get().shortValue()) {
            return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                    htValue.get().shortValue()));
          } else {
            return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                    vhtValue.get().shortValue()));
          }
        } else {
          return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                  vhtValue.get().shortValue()));
        }
      }
    } else if (WlanBand.N.equals(technology)) {
      Optional<Short> htValue = HtCapInformationElementHelper.getMaxAMPDULenghtExponent(ieProps);
      if (htValue.isPresent()) {
        return Optional.of(CapabilityInformationElementHelper.ampduLengthExpToBytes(13,
                htValue.get().shortValue()));
      }
    }

    return Optional.empty();
  }

  /**
   * Computes 2^(base + exponent) - 1 with Math.pow and an int cast. For example, base 13 with
   * exponent 3 gives 65535.
   */
  public static int ampduLengthExpToBytes(int base, int exponent) {
    return (int) Math.pow(2d, base + exponent) - 1;
  }
}
