/*
 * Reads a recorded ping session from an XML element: the target host, the list of pings and any
 * association intervals, combined into a DefaultPingSession. The parser keeps no state, so one
 * instance can parse many elements. The host and pings children are required, while a missing
 * associations child gives an empty list.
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

import nu.xom.Element;
import nu.xom.Elements;

public class PingSessionXmlParser {

    public PingSessionXmlParser() {
    }

    /**
     * Java evaluates arguments left to right, so host errors surface before ping or association
     * errors.
     */
    public PingSession parse(Element root) {
        return new DefaultPingSession(parseHost(root), parsePings(root), parseAssociations(root));
    }

    /**
     * Each association child becomes an interval that begins at its mandatory start value, parsed
     * as a long. Without an end attribute the interval is open-ended through
     * TimeInterval.everFrom; otherwise it is start.until(end).
     */
    private Iterable<AssociationInterval> parseAssociations(Element root) {
        Element associations = root.getFirstChildElement("associations");
        if (associations == null) {
            return Collections.emptyList();
        }
        Elements childElements = associations.getChildElements("association");
        List<AssociationInterval> result = new ArrayList<AssociationInterval>();
        for (int i = 0; i < childElements.size(); ++i) {
            Element element = childElements.get(i);
            TimePoint start = TimePoint.from(Long.parseLong(element.getAttributeValue("start")));
            String endValue = element.getAttributeValue("end");
            if (endValue == null) {
                result.add(new DefaultAssociationInterval(associationFrom(element), TimeInterval.everFrom(start)));
            } else {
                TimePoint end = TimePoint.from(Long.parseLong(endValue));
                result.add(new DefaultAssociationInterval(associationFrom(element), start.until(end)));
            }
        }
        return result;
    }

    /**
     * Both bssid and essid must be present for a real association; if either is missing, the
     * shared NullAssociation is returned.
     */
    private Association associationFrom(Element element) {
        String bssidValue = element.getAttributeValue("bssid");
        String essid = element.getAttributeValue("essid");
        if (bssidValue != null && essid != null) {
            return new DefaultAssociation(MACAddress.parse(bssidValue), essid);
        } 
        return NullAssociation.INSTANCE;
    }

    /**
     * getFirstChildElement returns null when pings is absent, so that child is required. Each ping
     * also needs sendNanoTime, sequence and sendSystemTime.
     */
    private Iterable<Ping> parsePings(Element root) {
        List<Ping> result = new ArrayList<Ping>();
        Elements childElements = root.getFirstChildElement("pings").getChildElements("ping");
        for (int i = 0; i < childElements.size(); ++i) {
            Element element = childElements.get(i);
            long sendNanoTime = getSendNanoTime(element);
            int sequence = getSequence(element);
            TimePoint sendSystemTime = TimePoint.from(Long.parseLong(element.getAttributeValue("sendSystemTime")));
            String rttValue = element.getAttributeValue("rttInNanos");
            String sendingFailedValue = element.getAttributeValue("sendingFailed");
            // The outcome is picked in order. An rttInNanos value means a reply and wins even if
            // sendingFailed is also set; otherwise sendingFailed="true" marks a failed send.
            // Anything else, including sendingFailed="false", is a ping without a reply.
            if (rttValue != null) {
                result.add(Ping.create(sendNanoTime, sequence, sendSystemTime, Long.parseLong(rttValue)));
            } else if (sendingFailedValue != null && Boolean.parseBoolean(sendingFailedValue)) {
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

    /**
     * The resolved host starts as an unspecified-family host and is replaced only when
     * resolvedAddressVersion equals the name of AF_INET or AF_INET6. Any other or missing version
     * keeps it, and the requested value is kept as raw text.
     */
    private RemoteHost parseHost(Element root) {
        Element hostElement = root.getFirstChildElement("host");
        String requestedHost = hostElement.getAttributeValue("requested");
        String resolvedAddressVersion = hostElement.getAttributeValue("resolvedAddressVersion");
        Host resolvedHost = new Host(AddressFamily.AF_UNSPEC);
        if (AddressFamily.AF_INET.getName().equals(resolvedAddressVersion)) {
            resolvedHost = Host.IPv4.fromString(hostElement.getAttributeValue("resolvedAddress"));
        } else if (AddressFamily.AF_INET6.getName().equals(resolvedAddressVersion)) {
            resolvedHost = Host.IPv6.fromString(hostElement.getAttributeValue("resolvedAddress"));
        }
        return new RemoteHost(requestedHost, resolvedHost);
    }

}
