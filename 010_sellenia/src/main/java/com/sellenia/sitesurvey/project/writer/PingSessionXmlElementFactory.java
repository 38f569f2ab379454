/*
 * Turns one ping session into a XOM element tree for export: a pingSession root holding a host
 * element, a pings element and an associations element, in that order. Each child is built by its
 * own private method, which reads only the session passed in, so the factory keeps no state
 * between calls. Wall-clock times are written as milliseconds since the epoch taken from
 * java.util.Date, while the ping send nano time is written as its raw long value.
 */
package com.sellenia.sitesurvey.project.writer;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

import nu.xom.Attribute;
import nu.xom.Element;

public class PingSessionXmlElementFactory {

    public PingSessionXmlElementFactory() {
    }

    public Element createPingSessionElement(PingSession pingSession) {
        final Element result = new Element("pingSession");
        result.appendChild(createHost(pingSession));
        result.appendChild(createPings(pingSession));
        result.appendChild(createAssociations(pingSession));
        return result;
    }

    /**
     * Writes one association element per interval, in the order the session's intervals come back.
     * An interval with no upper limit is still open, so its element has a start but no end.
     */
    private Element createAssociations(PingSession pingSession) {
        Element result = new Element("associations");
        for (AssociationInterval each : Elements.of(pingSession.getAssociationIntervals())) {
            Element associationInterval = new Element("association");
            final TimeInterval timeInterval = each.getTimeInterval();
            // The start is written as epoch milliseconds: an instant one second after the epoch
            // becomes "1000".
            associationInterval.addAttribute(new Attribute("start", Long.toString(timeInterval.start().asJavaUtilDate()
                    .getTime())));
            if (timeInterval.hasUpperLimit()) {
                associationInterval.addAttribute(new Attribute("end", Long.toString(timeInterval.end().asJavaUtilDate()
                        .getTime())));
            }
            final Association association = each.getAssociation();
            // For an unknown association the element keeps only its time attributes. For a known
            // one, both the BSSID and ESSID values are read without a check, so both must be
            // present.
            if (association.isKnown()) {
                associationInterval.addAttribute(new Attribute("bssid", association.getBssid().get().toString()));
                associationInterval.addAttribute(new Attribute("essid", association.getEssid().get()));
            }
            result.appendChild(associationInterval);
        }
        return result;
    }

    private Element createPings(PingSession pingSession) {
        Element pings = new Element("pings");
        for (Ping each : Elements.of(pingSession.getPings())) {
            Element ping = new Element("ping");
            // Two send times are kept: sendSystemTime is wall-clock epoch milliseconds, and
            // sendNanoTime is the ping's send time written unchanged.
            ping.addAttribute(new Attribute("sendSystemTime", Long.toString(each.getSendSystemTime().asJavaUtilDate().getTime())));
            ping.addAttribute(new Attribute("sequence", Integer.toString(each.getSequence())));
            ping.addAttribute(new Attribute("sendNanoTime", Long.toString(each.getSendTime())));
            // A ping whose round-trip time is not known gets no rttInNanos attribute, instead of
            // getting a placeholder value.
            if (each.getRtt().isKnown()) {
                ping.addAttribute(new Attribute("rttInNanos", Long.toString(each.getRtt().getValueInNanos())));
            }
            // The sendingFailed attribute is added only for SEND_FAILED, as "true". Every other
            // status leaves it out.
            if (Ping.Status.SEND_FAILED.equals(each.getStatus())) {
                ping.addAttribute(new Attribute("sendingFailed", Boolean.TRUE.toString()));
            }
            pings.appendChild(ping);
        }
        return pings;
    }

    private Element createHost(PingSession pingSession) {
        Element host = new Element("host");
        final RemoteHost remoteHost = pingSession.getRemoteHost();
        // The host element pairs the host name as requested with the address it resolved to, plus
        // the name of that address's family.
        host.addAttribute(new Attribute("requested", remoteHost.getRequestedHost()));
        final Host resolvedHost = remoteHost.getResolvedHost();
        host.addAttribute(new Attribute("resolvedAddressVersion", resolvedHost.getAddressFamily().getName()));
        host.addAttribute(new Attribute("resolvedAddress", resolvedHost.getAddressAsString()));
        return host;
    }
}
