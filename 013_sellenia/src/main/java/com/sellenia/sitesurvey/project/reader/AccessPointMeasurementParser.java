/*
 * Converts one XML access-point element into an AccessPointMeasurement. parse reads the MAC, SSID
 * and channel, then collects the known WLAN bands from the technology children, or from the single
 * band attribute when those are absent. It then sets security and an optional freeze time, and
 * attaches information-element bytes. When the bands include N and no stored informationElements
 * attribute exists, createHtCap and extensionChannelFrom build HT capability and HT operation
 * elements from separate attributes. Otherwise any stored hex string is decoded as is. The static
 * helpers keep no shared state.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.math.Numbers;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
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

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class AccessPointMeasurementParser {

    public static AccessPointMeasurement parse(Element accessPoint) {
        // Falls back to UnknownChannel when no channel is readable; the same channel feeds both
        // the builder and any synthesized HT operation element.
        Channel channel = AttributeParsers.channelFrom(accessPoint, UnknownChannel.getInstance());
        AccessPointMeasurementBuilder apMeasurementBuilder = new AccessPointMeasurementBuilder(
                MACAddress.parse(accessPoint.getAttributeValue("mac")),
                new Network(AttributeParsers.xmlDecode(accessPoint.getAttributeValue("ssid"))),
                channel);

        Element technologies = accessPoint.getFirstChildElement("technologies");
        // A set, so a band listed by several technology children is added only once; unknown bands
        // are filtered out before insertion.
        Set<WlanBand> allBands = new HashSet<>();
        if (technologies != null) {
            parseTechnologies(technologies, allBands);
        } else {
            // fall back to the single band attribute when no technologies element is present
            WlanBand band = getBand(accessPoint.getAttributeValue("band"));
            if (band.isKnown())
                allBands.add(band);
        }
        for (WlanBand band : allBands) {
            apMeasurementBuilder.addWlanBand(band);
        }

        apMeasurementBuilder.setSecurity(securityFrom(accessPoint));

        String freezeTimeValue = accessPoint.getAttributeValue("freezeTime");
        // A missing freezeTime attribute passes null to the builder rather than skipping the
        // setter.
        TimePoint freezeTime = (freezeTimeValue != null) ? AttributeParsers.timeFrom(freezeTimeValue) : null;
        apMeasurementBuilder.setFreezeTime(freezeTime);

        String informationElementsAttribute = accessPoint.getAttributeValue("informationElements");
        // For example, technologies listing N with no informationElements attribute takes this
        // branch, while the same measurement with a stored informationElements attribute skips it
        // and uses the stored bytes instead.
        if (allBands.contains(WlanBand.N) && informationElementsAttribute == null) {
            // Without stored information elements, build HT capability and HT operation elements
            // from the separate attributes of an N measurement.

            HtCapInformationElement htcap = createHtCap(
                    AttributeParsers.booleanFrom(accessPoint, "channelBonding"),
                    AttributeParsers.booleanFrom(accessPoint, "sgiFor20"),
                    AttributeParsers.booleanFrom(accessPoint, "sgiFor40"),
                    AttributeParsers.booleanFrom(accessPoint, "greenfieldMode"),
                    maxSupportedMCSIndexFrom(accessPoint)
            );

            HtOperationInformationElement htop = new HtOperationInformationElement(
                    channel.getPrimaryNumber(),
                    extensionChannelFrom(channel)
            );
            // The HT capability bytes come first, followed by the HT operation bytes.
            apMeasurementBuilder.setInformationElementBytes(Bytes.concat(new byte[][]{
                            htcap.toBytes(),
                            htop.toBytes()
                    }
            ));
            // Returning here skips the hex decoding below, which has nothing to decode on this
            // path anyway.
            return apMeasurementBuilder.build();
        }

        if (informationElementsAttribute != null) {
            try {
                // Malformed hex, such as an odd number of characters or non-hex digits, raises
                // DecoderException. It is rethrown unchecked, so the whole parse fails instead of
                // silently losing the elements.
                byte[] bytes = Hex.decodeHex(informationElementsAttribute.toCharArray());
                apMeasurementBuilder.setInformationElementBytes(bytes);
            } catch (DecoderException e) {
                throw new RuntimeException(e);
            }
        }

        return apMeasurementBuilder.build();
    }

    private static void parseTechnologies(Element technologiesElem, Set<WlanBand> allBands) {
        Elements elems = technologiesElem.getChildElements("technology");
        for (int i = 0; i < elems.size(); i++) {
            WlanBand wb = getBand(elems.get(i).getAttributeValue("band"));
            if (wb.isKnown()) {
                allBands.add(wb);
            }
        }
    }

    /**
     * Only a 40 MHz channel gets a secondary 20 MHz channel number, derived from its primary and
     * center numbers; every other bandwidth gives an empty Optional.
     */
    private static Optional<Integer> extensionChannelFrom(Channel channel) {
        if (channel.getBandwidth().equals(ChannelBandwidth.BW_40))
            return Optional.of(
                    IEEE80211ChannelConfigurationUtil.getSecondary20ChannelNumber(
                            channel.getPrimaryNumber(),
                            channel.getCenterChannelNumber(),
                            channel.getBandwidth())
            );
        else
            return Optional.empty();
    }

    static private HtCapInformationElement createHtCap(
            boolean channelBonding,
            boolean sgi20,
            boolean sgi40,
            boolean greenfield,
            int maxSupportedMCSIndex
    ) {
        // Channel bonding advertises both 20 and 40 MHz widths; without it only 20 MHz is
        // advertised.
        HtCapInformationElement.SupportedChannelWidthSet supportedChannelWidth = channelBonding ?
                HtCapInformationElement.SupportedChannelWidthSet._20_and_40 : HtCapInformationElement.SupportedChannelWidthSet._20_only;

        return HtCapInformationElementBuilder.htcap()
                .supportedChannelWidth(supportedChannelWidth)
                .sgi20(sgi20)
                .sgi40(sgi40)
                .greenField(greenfield)
                .supportedMcsSet(Numbers.inclusiveRange(0, maxSupportedMCSIndex))
                .maxAMPDULenghtExponent(Optional.of((short) 1))
                .build();
    }

    static private int maxSupportedMCSIndexFrom(Element accessPoint) {
        // Without a maxSupportedMCSIndex attribute the maximum defaults to 7.
        if (accessPoint.getAttributeValue("maxSupportedMCSIndex") == null)
            return 7;
        return AttributeParsers.integerFrom(accessPoint, "maxSupportedMCSIndex");
    }

    static private Security securityFrom(Element accessPoint) {
        return Security.parse(accessPoint.getAttributeValue("security"));
    }

    private static WlanBand getBand(String bandStr) {
        // A missing band string maps to UNKNOWN, which callers drop through their isKnown checks.
        if (bandStr != null)
            return WlanBand.fromString(bandStr);
        return WlanBand.UNKNOWN;
    }
}
