/*
 * Derives the operating channel and its bandwidth from HT, VHT and DSSS elements. It prefers VHT
 * Operation data when HT Capabilities, HT Operation and VHT Operation are all present, then HT
 * Operation alone, then the DSSS parameter set. Bandwidth falls back from VHT width codes to the
 * HT 20/40 rule and finally to 20 MHz. parseChannel reuses the three-argument
 * parseChannelBandwidth so that the channel and the bandwidth are derived by the same rules.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.ie.DSSSParameterSetInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtOperationInformationElement;

import java.util.Optional;

public class OperationInformationElementHelper {

  /**
   * ieLookup must be non-null. The VHT rules are tried only when all three elements exist. HT
   * Capabilities with HT Operation use the 20/40 rule, and any other combination gives BW_20.
   */
  public static ChannelBandwidth parseChannelBandwidth(InformationElementLookup ieLookup) {
    HtCapInformationElement htCap = ieLookup.getInformationElement(HtCapInformationElement.class);
    HtOperationInformationElement htOper = ieLookup.getInformationElement(HtOperationInformationElement.class);
    VhtOperationInformationElement vhtOper = ieLookup.getInformationElement(VhtOperationInformationElement.class);
    if (htCap != null && htOper != null && vhtOper != null) {
      return parseChannelBandwidth(vhtOper, htCap, htOper);
    } else if (htCap != null && htOper != null) {
      return parseChannelBandwidth(htCap, htOper);
    } else {
      return ChannelBandwidth.BW_20;
    }
  }

  /**
   * ie must be non-null. If the VHT path finds an unknown control channel, it drops to the HT-only
   * path below.
   */
  public static Channel parseChannel(InformationElementLookup ie) {
    HtOperationInformationElement htop = ie.getInformationElement(HtOperationInformationElement.class);
    HtCapInformationElement htcap = ie.getInformationElement(HtCapInformationElement.class);
    VhtOperationInformationElement vhtop = ie.getInformationElement(VhtOperationInformationElement.class);
    if (htop != null && htcap != null && vhtop != null) {
      Channel control = Channel.fromNumber(htop.getControlChannel());

      if (control.isKnown()) {
        if (VhtOperationInformationElement.ChannelWidth._20or40.equals(vhtop.getChannelWidth())) {
          // The VHT Channel Width subfield indicates a channel width of 20 MHz or 40 MHz.
          Optional<Integer> extensionChannel = htop.getExtensionChannel();
          if (extensionChannel.isPresent()) {
            // The bonded center is the integer mean of the two channel numbers. For example,
            // control 36 with extension 40 gives center 38 at BW_40.
            return Channel.wide(control,
                    (control.getPrimaryNumber() + extensionChannel.get()) / 2,
                    ChannelBandwidth.BW_40);
          } else {
            return control;
          }
        } else {
          // Takes the width from the VHT Operation element, falling back to the HT rule for width
          // codes other than the 80/160 and deprecated ones.
          ChannelBandwidth channelBandwidth = parseChannelBandwidth(vhtop, htcap, htop);

          // Deprecated 160 MHz signalling carries the center in segment 0; otherwise segment 1 is used.
          if (ChannelBandwidth.BW_160.equals(channelBandwidth)) {
            if (vhtop.getChannelWidth().equals(VhtOperationInformationElement.ChannelWidth._160deprecated)) {
              return Channel.wide(control, vhtop.getCurrentChannelCenterFrequencyIndex0(), channelBandwidth);
            } else {
              return Channel.wide(control, vhtop.getCurrentChannelCenterFrequencyIndex1(), channelBandwidth);
            }
          } else {
            // For 80 MHz, and for the 80+80 code mapped to BW_160 above, the center comes from
            // segment 0.
            return Channel.wide(control, vhtop.getCurrentChannelCenterFrequencyIndex0(), channelBandwidth);
          }
        }
      }
    }

    // This HT-only path is also reached when VHT Operation is missing or the VHT path saw an
    // unknown control channel.
    if (htop != null) {
      Channel control = Channel.fromNumber(htop.getControlChannel());
      if (control.isKnown()) {
        Optional<Integer> extensionChannel = htop.getExtensionChannel();
        if (extensionChannel.isPresent()) {
          return Channel.wide(control,
                  (control.getPrimaryNumber() + extensionChannel.get()) / 2,
                  ChannelBandwidth.BW_40);
        } else {
          return control;
        }
      }
      // If the HT control channel is unknown, the DSSS channel is used, but only when it is a
      // known channel.
      DSSSParameterSetInformationElement dsss = ie.getInformationElement(DSSSParameterSetInformationElement.class);
      if (dsss != null) {
        if (Channel.fromNumber(dsss.getChannel()).isKnown()) {
          return Channel.fromNumber(dsss.getChannel());
        }
      }
    }
    // The last fallback returns the DSSS channel number without checking isKnown. UnknownChannel
    // is returned only when there is no DSSS element either.
    DSSSParameterSetInformationElement dsssps = ie.getInformationElement(DSSSParameterSetInformationElement.class);
    if (dsssps != null) {
      return Channel.fromNumber(dsssps.getChannel());
    }

    return UnknownChannel.getInstance();
  }

  /**
   * Cases not listed in the switch, such as _20or40, and a null vhtop, fall through to the HT
   * 20/40 rule.
   */
  public static ChannelBandwidth parseChannelBandwidth(VhtOperationInformationElement vhtop, HtCapInformationElement htcap, HtOperationInformationElement htop) {
    if (vhtop != null) {
      switch (vhtop.getChannelWidth()) {
        case _80or160:
          return parseChannelBandwidth80or160(vhtop);
        case _160deprecated:
          return ChannelBandwidth.BW_160;
        case _80plus80deprecated:
          return ChannelBandwidth.BW_160;
      }
    }
    return parseChannelBandwidth(htcap, htop);
  }

  /**
   * A zero segment-1 center index means 80 MHz. Any non-zero value means 160 MHz.
   */
  private static ChannelBandwidth parseChannelBandwidth80or160(VhtOperationInformationElement vhtop) {
    if (vhtop.getCurrentChannelCenterFrequencyIndex1() == 0) {
      return ChannelBandwidth.BW_80;
    } else {
      return ChannelBandwidth.BW_160;
    }
  }

  /**
   * BW_40 requires both elements, the _20_and_40 width set and a present extension channel.
   * Anything else, including a null argument, gives BW_20.
   */
  public static ChannelBandwidth parseChannelBandwidth(HtCapInformationElement htcap, HtOperationInformationElement htop) {
    if (htcap != null && htop != null
            && htcap.getSupportedChannelWidthSet().equals(HtCapInformationElement.SupportedChannelWidthSet._20_and_40)
            && htop.getExtensionChannel().isPresent()) {
      return ChannelBandwidth.BW_40;
    } else {
      return ChannelBandwidth.BW_20;
    }
  }
}
