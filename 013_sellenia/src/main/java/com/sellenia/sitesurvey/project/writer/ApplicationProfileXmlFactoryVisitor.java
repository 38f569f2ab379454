/*
 * Visitor that turns one application profile into an XML element. A plain profile becomes
 * applicationProfile with its packet size and bit rate. A composite profile becomes
 * compositeApplicationProfile with its content size, rate and one packetClass child per packet
 * class. Both kinds share the id, name, key, access category and protocol attributes. A caller
 * passes the visitor to accept and then reads getResult.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.BaseApplicationProfileVisitor;
import com.sellenia.sitesurvey.model.capacity.CompositeApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.PacketClass;

import nu.xom.Attribute;
import nu.xom.Element;

public class ApplicationProfileXmlFactoryVisitor extends BaseApplicationProfileVisitor {
    
    /**
     * Stays null until a visit method runs, and each visit replaces it.
     */
    private Element result;

    @Override
    public void visit(DefaultApplicationProfile profile) {
        result = new Element("applicationProfile");
        addCommonAttributes(profile, result);
        result.addAttribute(Attributes.integerAttribute("packetSizeBytes", profile.getPacketSizeBytes()));
        result.addAttribute(Attributes.doubleAttribute("bitRateMbps", profile.getBitRateMbps()));
        // fullDuplex is written only when true, so the attribute is absent for profiles that are
        // not full duplex.
        if (profile.isFullDuplex()) {
            result.addAttribute(Attributes.booleanAttribute("fullDuplex", true));
        }
    }

    @Override
    public void visit(CompositeApplicationProfile profile) {
        result = new Element("compositeApplicationProfile");
        addCommonAttributes(profile, result);
        result.addAttribute(Attributes.doubleAttribute("contentSizeMBytes", profile.getContentSizeMegaBytes()));
        result.addAttribute(Attributes.doubleAttribute("ratePerMinute", profile.getRatePerMinute()));
        for (PacketClass each : profile.getPacketClasses()) {
            Element packetClassElement = new Element("packetClass");
            packetClassElement.addAttribute(Attributes.integerAttribute("packetSizeBytes", each.getPacketSizeBytes()));
            // The share is written in its own serializable string form.
            packetClassElement.addAttribute(Attributes.stringAttribute("shareOfPackets", each.getShareOfPackets().toSerializableString()));
            result.appendChild(packetClassElement);
        }
    }

    private static void addCommonAttributes(ApplicationProfile profile, Element element) {
        element.addAttribute(Attributes.idAttribute(profile.getId()));
        element.addAttribute(Attributes.nameAttribute(profile.getDisplayName()));
        // The key attribute is written only when the localizable name has a key.
        if (profile.getLocalizableName().getKey() != null) {
            element.addAttribute(new Attribute("key", profile.getLocalizableName().getKey()));
        }
        element.addAttribute(new Attribute("accessCategory", profile.getAccessCategory().getName()));
        if (!profile.getProtocols().isEmpty()) {
            // Protocols are joined with "/" in collection order, so protocols A and B give "A/B".
            // An empty collection writes no attribute.
            element.addAttribute(new Attribute("protocol", StringUtils.join(profile.getProtocols().toArray(), "/")));
        }
    }

    public Element getResult() {
        return result;
    }

}
