/*
 * Rebuilds a PingSession from its XML root: the remote host from "host", the pings from "pings",
 * and the association intervals from the optional "associations" element. Each part is parsed
 * independently and passed to DefaultPingSession. The parser keeps no fields, so a single instance
 * can parse any number of sessions.
 */
package com.sellenia.sitesurvey.project.reader.v1dot6;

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

	/**
	 * A missing associations element gives an empty list. Start and end are long values passed to
	 * TimePoint.from, and an association with no "end" attribute is skipped, so only closed
	 * intervals are returned.
	 */
	private Iterable<AssociationInterval> parseAssociations(Element root) {
		Element associations = root.getFirstChildElement("associations");
		if (associations == null)
			return Collections.emptyList();
		Elements childElements = associations.getChildElements("association");
		List<AssociationInterval> result = new ArrayList<>();
		for (int i = 0; i < childElements.size(); i++) {
			Element element = childElements.get(i);

			TimePoint start = TimePoint.from(Long.parseLong(element.getAttributeValue("start")));

			String endValue = element.getAttributeValue("end");

			if (endValue != null) {
				TimePoint end = TimePoint.from(Long.parseLong(endValue));
				result.add(new DefaultAssociationInterval(Optional.of(new MACAddress(0L)), associationFrom(element),
						start.until(end)));
			}
		}
		return result;
	}

	/**
	 * bssid and essid are both required; if either is missing, the result is NullAssociation and
	 * the other value is dropped.
	 */
	private Association associationFrom(Element element) {
		String bssidValue = element.getAttributeValue("bssid");
		String essid = element.getAttributeValue("essid");
		if (bssidValue != null && essid != null)
			return new DefaultAssociation(MACAddress.parse(bssidValue), essid);
		return NullAssociation.INSTANCE;
	}

	private Iterable<Ping> parsePings(Element root) {
		List<Ping> result = new ArrayList<>();
		// The root must contain a "pings" element, and each ping must carry numeric sendNanoTime,
		// sequence and sendSystemTime; a parse failure propagates and aborts the session.
		Elements childElements = root.getFirstChildElement("pings").getChildElements("ping");
		for (int i = 0; i < childElements.size(); i++) {
			Element element = childElements.get(i);
			long sendNanoTime = getSendNanoTime(element);
			int sequence = getSequence(element);
			TimePoint sendSystemTime = TimePoint.from(Long.parseLong(element.getAttributeValue("sendSystemTime")));
			String rttValue = element.getAttributeValue("rttInNanos");

			String sendingFailedValue = element.getAttributeValue("sendingFailed");

			// An rtt value wins even when sendingFailed is also set. Otherwise sendingFailed
			// "true", in any letter case under Boolean.parseBoolean, marks a failed send, and
			// anything else, including "false" or no attribute, counts as sent without reply.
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
	 * The host element is required. resolvedAddressVersion is compared with the IPv4 and IPv6
	 * family names, and any other or missing value keeps the AF_UNSPEC host and ignores
	 * resolvedAddress.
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
