package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import nu.xom.Element;

/**
 * Reads the scanning configuration of a survey track (1.x project files): the "scanningConfiguration" element
 * with its attributes named after the configuration's parts - "channelWaitTime" (ms), "channels" (numbers and
 * ranges, "1-3,6"), "bands" (band names, "A,N") and "regulatoryDomain" (country code).
 */
public class ScanningConfigurationParser {

    /**
     * No element gives the unknown configuration; a missing attribute the unknown configuration's part.
     */
    public static ScanningConfiguration parse(Element element) {
        ScanningConfiguration unknown = NullScanningConfiguration.getInstance();
        if (element == null) {
            return unknown;
        }
        String regulatoryDomain = element.getAttributeValue("regulatoryDomain");
        return new ScanningConfiguration(
                AttributeParsers.integerFrom(element, "channelWaitTime"),
                ChannelSet.fromString(element.getAttributeValue("channels")),
                WlanBand.setFromString(element.getAttributeValue("bands")),
                regulatoryDomain == null ? unknown.getRegulatoryDomain() : RegulatoryDomain.findByCode(regulatoryDomain));
    }
}
