/*
 * Rebuilds a recorded ping session from an XML element whose children are host, pings and
 * associations, and combines the remote host, the list of pings and the list of association
 * intervals into a DefaultPingSession. Each part is parsed independently from the same root. The
 * associations element is optional and yields an empty list, while missing host or pings elements
 * cause a NullPointerException. Timestamps are stored as long numbers and wrapped in TimePoint.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

public class PingSessionXmlParser {


    public PingSession parse(Element root) {
        return new DefaultPingSession(parseHost(root), parsePings(root), parseAssociations(root));
    }


    private Iterable<AssociationInterval> parseAssociations(Element root) {
        Element associations = root.getFirstChildElement("associations");
        // Without an associations element, the session has no association intervals.
        if(associations == null) {
            return Collections.emptyList();
        }
        Elements childElements = associations.getChildElements("association");
        List<AssociationInterval> result = new ArrayList<>();
        for (int i = 0; i < childElements.size(); ++i) {
            Element element = childElements.get(i);
            // Every association needs a numeric start. A missing end yields an interval that is
            // open from start onwards, and a present end yields the closed interval from start
            // until end.
            TimePoint start = TimePoint.from(Long.parseLong(element.getAttributeValue("start")));
            String endValue = element.getAttributeValue("end");
            if(endValue == null) {
                // The interval is created with an empty Optional as its first argument in both
                // branches.
                result.add(
                    new DefaultAssociationInterval(
                        Optional.empty(),
                        associationFrom(element),
                        TimeInterval.everFrom(start))
                );
            } else {
                TimePoint end = TimePoint.from(Long.parseLong(endValue));
                result.add(
                    new DefaultAssociationInterval(
                        Optional.empty(),
                        associationFrom(element),
                        start.until(end))
                );
            }
        }
        return result;
    }

    private Association associationFrom(Element element) {
        String bssidValue = element.getAttributeValue("bssid");
        String essid = element.getAttributeValue("essid");
        // The association needs both bssid and essid. If either is missing, the interval is still
        // kept but carries NullAssociation.
        if(bssidValue != null && essid != null) {
            return new DefaultAssociation(MACAddress.parse(bssidValue), essid);
        }
        return NullAssociation.INSTANCE;
    }

    private Iterable<Ping> parsePings(Element root) {
        List<Ping> result = new ArrayList<>();
        // The pings element is required, because getFirstChildElement returns null when it is
        // absent and the chained call then fails.
        Elements childElements = root.getFirstChildElement("pings").getChildElements("ping");
        for (int i = 0; i < childElements.size(); ++i) {
            Element element = childElements.get(i);
            long sendNanoTime = getSendNanoTime(element);
            int sequence = getSequence(element);
            // sendSystemTime, sendNanoTime and sequence are required on every ping, and a missing
            // or non-numeric value throws.
            TimePoint sendSystemTime = TimePoint.from(Long.parseLong(element.getAttributeValue("sendSystemTime")));
            String rttValue = element.getAttributeValue("rttInNanos");
            String sendingFailedValue = element.getAttributeValue("sendingFailed");
            // An rttInNanos value takes precedence, so a ping that has one is treated as answered
            // even if sendingFailed is also set. Otherwise sendingFailed="true" (case-insensitive)
            // marks a failed send, and anything else, including "false", becomes a ping without
            // reply.
            if(rttValue != null) {
                result.add(Ping.create(sendNanoTime, sequence, sendSystemTime, Long.parseLong(rttValue)));
            } else if(sendingFailedValue != null && Boolean.parseBoolean(sendingFailedValue)) {
                result.add(Ping.createWithSendingFailed(sendNanoTime, sequence, sendSystemTime));
            } else {
                result.add(Ping.createWithoutReply(sendNanoTime, sequence, sendSystemTime));
            }
        }
        return result;
    }

    private int getSequence(Element element) {
        return Integer.parseInt(element.getAttributeValue("sequence"));
    }

    private long getSendNanoTime(Element element) {
        return Long.parseLong(element.getAttributeValue("sendNanoTime"));
    }


    private RemoteHost parseHost(Element root) {
        Element hostElement = root.getFirstChildElement("host");
        // The requested host name is passed on as read and may be null.
        String requestedHost = hostElement.getAttributeValue("requested");
        String resolvedAddressVersion = hostElement.getAttributeValue("resolvedAddressVersion");
        // The host stays AF_UNSPEC unless resolvedAddressVersion exactly matches the name of
        // AF_INET or AF_INET6, which selects IPv4 or IPv6 parsing of resolvedAddress.
        Host resolvedHost = new Host(AddressFamily.AF_UNSPEC);
        if(AddressFamily.AF_INET.getName().equals(resolvedAddressVersion)) {
            resolvedHost = Host.IPv4.fromString(hostElement.getAttributeValue("resolvedAddress"));
        } else if(AddressFamily.AF_INET6.getName().equals(resolvedAddressVersion)) {
            resolvedHost = Host.IPv6.fromString(hostElement.getAttributeValue("resolvedAddress"));
        }
        return new RemoteHost(requestedHost, resolvedHost);
    }


}
