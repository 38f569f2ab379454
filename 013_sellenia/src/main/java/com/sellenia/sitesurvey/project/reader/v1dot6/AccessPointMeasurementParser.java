/*
 * Builds one AccessPointMeasurement from the attributes of an access point measurement element.
 * The mac, the decoded ssid, the channel, the band, the security and the optional freeze time
 * always go to the builder. Raw information element bytes come from a hex attribute when that
 * attribute is present. For band N elements without it, HT capability and HT operation elements
 * are synthesized from separate per-feature attributes and their bytes concatenated, so both forms
 * end up as information element bytes.
 */
package com.sellenia.sitesurvey.project.reader.v1dot6;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.math.Numbers;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.project.reader.AttributeParsers;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElementBuilder;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.google.common.primitives.Bytes;

import java.util.Optional;

import nu.xom.Element;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class AccessPointMeasurementParser {

	public static AccessPointMeasurement parse(Element element) {
		// UnknownChannel is supplied as the channel to use when the element yields none.
		Channel channel = AttributeParsers.channelFrom(element,UnknownChannel.getInstance());
		AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(MACAddress.parse(element.getAttributeValue("mac")), 
				new Network(AttributeParsers.xmlDecode(element.getAttributeValue("ssid"))), channel);
		
		WlanBand band = getBand(element.getAttributeValue("band"));
		
		builder.setWlanBand(band);
		builder.setSecurity(securityFrom(element));
		String freezeTimeString = element.getAttributeValue("freezeTime");
		// freezeTime is optional; without the attribute the builder receives null.
		TimePoint freezeTime = (freezeTimeString!=null)?AttributeParsers.timeFrom(freezeTimeString):null;
		builder.setFreezeTime(freezeTime);
		
		String informationElementsValue = element.getAttributeValue("informationElements");
		
		// Synthesis happens only for band N with no explicit bytes. An explicit hex attribute
		// always takes precedence, and other bands without it get no information element bytes at
		// all.
		if(band.equals(WlanBand.N) && informationElementsValue==null) {
			HtCapInformationElement htcap = createHtCap(
					AttributeParsers.booleanFrom(element, "channelBonding"), 
					AttributeParsers.booleanFrom(element, "sgiFor20"),
					AttributeParsers.booleanFrom(element, "sgiFor40"),
					AttributeParsers.booleanFrom(element, "greenfieldMode"),
					maxSupportedMCSIndexFrom(element)
			);
			
			// The HT operation element carries the primary channel number and, only for 40 MHz
			// channels, the secondary 20 MHz channel number.
			HtOperationInformationElement htop = new HtOperationInformationElement(
					channel.getPrimaryNumber(),
					extensionChannelFrom(channel)
			);
			
			// The HT capability bytes come first, followed by the HT operation bytes.
			builder.setInformationElementBytes(Bytes.concat(htcap.toBytes(),htop.toBytes()));
			
			return builder.build();
		}
		
		if(informationElementsValue!=null) {
			try {
				// Two hex digits form one byte, so "dd01ff" becomes the three bytes 0xdd, 0x01 and
				// 0xff. Odd-length or non-hex input raises DecoderException, which is rethrown
				// unchecked.
				byte[] bytes = Hex.decodeHex(informationElementsValue.toCharArray());
				builder.setInformationElementBytes(bytes); 
			} catch (DecoderException e) {
				throw new RuntimeException(e);
			}
		}
			
		return builder.build();
	}

	/**
	 * Returns a secondary channel number only for BW_40, computed from the primary and center
	 * channel numbers; every other bandwidth gives empty.
	 */
	private static Optional<Integer> extensionChannelFrom(Channel channel) {
		if(channel.getBandwidth().equals(ChannelBandwidth.BW_40))
			return Optional.of(IEEE80211ChannelConfigurationUtil.getSecondary20ChannelNumber(
					channel.getPrimaryNumber(),
					channel.getCenterChannelNumber(),
					channel.getBandwidth()));
		return Optional.empty();
	}

	/**
	 * channelBonding selects the 20-and-40 width set over 20-only. The MCS set is every index from
	 * 0 through the maximum inclusive, so a maximum of 15 gives 0..15. The A-MPDU length exponent
	 * is always 1.
	 */
	private static HtCapInformationElement createHtCap(boolean channelBonding,boolean sgi20,boolean sgi40,boolean greenfield,int maxSupportedMCSIndex) {
		HtCapInformationElement.SupportedChannelWidthSet supportedChannelWidth = channelBonding ? 
				HtCapInformationElement.SupportedChannelWidthSet._20_and_40 : HtCapInformationElement.SupportedChannelWidthSet._20_only;
		return HtCapInformationElementBuilder.htcap().
				supportedChannelWidth(supportedChannelWidth).
				sgi20(sgi20).
				sgi40(sgi40).
				greenField(greenfield).
				supportedMcsSet(Numbers.inclusiveRange(0, maxSupportedMCSIndex)).
				maxAMPDULenghtExponent(Optional.of((short)1)).build();
	}

	private static int maxSupportedMCSIndexFrom(Element element) {
		// Without the attribute the MCS set becomes 0..7.
		if(element.getAttributeValue("maxSupportedMCSIndex")==null)
			return 7; //By default we assume this to be 7 in case nothing is specified
		return AttributeParsers.integerFrom(element,"maxSupportedMCSIndex");
	}

	private static Security securityFrom(Element element) {
		return Security.parse(element.getAttributeValue("security"));
	}
	
	/**
	 * A missing band becomes UNKNOWN, so such a measurement never takes the band N synthesis path.
	 */
	private static com.sellenia.wifi.WlanBand getBand(String bandValue) {
		if(bandValue!=null)
			return com.sellenia.wifi.WlanBand.fromString(bandValue);
		else
			return com.sellenia.wifi.WlanBand.UNKNOWN;
	}

}
