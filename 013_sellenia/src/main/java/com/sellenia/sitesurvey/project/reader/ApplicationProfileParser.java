/*
 * Builds the profile list from an applicationProfiles element by looking at each child's local
 * name. An applicationProfile gives a DefaultApplicationProfile with packet size, bit rate, access
 * category, duplex flag and protocols. A compositeApplicationProfile gives a
 * CompositeApplicationProfile with content size, rate per minute, packet classes, access category
 * and protocols. Any other child is skipped. Both kinds take a localized name and a legacy id from
 * the element, and share the same helpers for access category and protocols.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.CompositeApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.PacketClass;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * Reads the application profiles of an applicationProfiles element, as ApplicationProfileXmlFactoryVisitor
 * writes them: applicationProfile and compositeApplicationProfile elements, in document order.
 */
public class ApplicationProfileParser {

    public List<ApplicationProfile> parse(Element applicationProfiles) {
        List<ApplicationProfile> result = new ArrayList<>();
        Elements children = applicationProfiles.getChildElements();
        for (int i = 0; i < children.size(); i++) {
            Element element = children.get(i);
            ApplicationProfile profile;
            // The match is on the local name, so a namespace prefix does not matter.
            if ("applicationProfile".equals(element.getLocalName())) {
                // fullDuplex defaults to false when absent. The other attributes go through
                // AttributeParsers, which decides what happens when they are missing.
                profile = new DefaultApplicationProfile(AttributeParsers.idFrom(element, true), nameOf(element),
                        AttributeParsers.integerFrom(element, "packetSizeBytes"),
                        AttributeParsers.doubleFrom(element, "bitRateMbps"), accessCategoryOf(element),
                        AttributeParsers.booleanFrom(element, "fullDuplex", false), protocolsOf(element));
            } else if ("compositeApplicationProfile".equals(element.getLocalName())) {
                profile = new CompositeApplicationProfile(AttributeParsers.idFrom(element, true), nameOf(element),
                        AttributeParsers.doubleFrom(element, "contentSizeMBytes"),
                        AttributeParsers.doubleFrom(element, "ratePerMinute"), packetClassesOf(element),
                        accessCategoryOf(element), protocolsOf(element));
            } else {
                // Unknown children are skipped before the legacy id step, so they leave no entry
                // in the result.
                continue;
            }
            // This is set on both kinds after construction, once the profile exists.
            profile.setLegacyId(AttributeParsers.legacyIdFrom(element));
            result.add(profile);
        }
        return result;
    }

    private static LocalizableName nameOf(Element element) {
        return ProjectXmlParserUtil.createLocalizedName(element);
    }

    private static IEEE80211eAccessCategory accessCategoryOf(Element element) {
        // The access category is looked up by the name written in the attribute.
        return IEEE80211eAccessCategory.getByName(element.getAttributeValue("accessCategory"));
    }

    private static Set<ApplicationProtocol> protocolsOf(Element element) {
        // The protocol attribute holds a list, which ApplicationProtocol.parseList turns into a
        // set.
        return ApplicationProtocol.parseList(element.getAttributeValue("protocol"));
    }

    private static List<PacketClass> packetClassesOf(Element element) {
        List<PacketClass> packetClasses = new ArrayList<>();
        // Only direct children named packetClass count, and they are read in document order.
        Elements elements = element.getChildElements("packetClass");
        for (int i = 0; i < elements.size(); i++) {
            Element packetClass = elements.get(i);
            // shareOfPackets goes through Double.parseDouble, so a missing or non-numeric value
            // throws and stops the whole parse. The number is then wrapped as a Percentage.
            packetClasses.add(new PacketClass(AttributeParsers.integerFrom(packetClass, "packetSizeBytes"),
                    new Percentage(Double.parseDouble(packetClass.getAttributeValue("shareOfPackets")))));
        }
        return packetClasses;
    }
}
