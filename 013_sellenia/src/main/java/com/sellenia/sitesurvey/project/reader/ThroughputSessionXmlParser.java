/*
 * Builds a throughput session from one XML element. The session's own attributes are read first,
 * then each "throughput" child is turned into one result in document order. The int and long
 * helpers turn a missing attribute into -1. An enum attribute is set only when present, and its
 * value must match a constant name exactly.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * Reads a "throughputSession" element of a survey's throughput record (1.x project files). Its attributes are
 * named after the session's settings (mode, host, port, bufferLength, parallelStreams, cycle, direction,
 * protocol, dataRate; enum constants by name), its "throughput" children after a result's values (start and end
 * in milliseconds since the epoch, streamId, success, data in bytes, streamDuration in milliseconds, errors,
 * outOfOrder, packets, jitter in seconds). A missing value keeps the session's default, or -1 for a result.
 */
public class ThroughputSessionXmlParser {

    /**
     * Starts from a fresh session, so every setting whose attribute is absent keeps the session's
     * default.
     */
    public static ThroughputSession parse(Element element) {
        DefaultThroughputSession session = new DefaultThroughputSession();
        if (element.getAttribute("mode") != null) {
            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant,
            // and that aborts the whole parse.
            session.setMode(ActiveSurveyMode.valueOf(element.getAttributeValue("mode")));
        }
        if (element.getAttribute("host") != null) {
            session.setHost(element.getAttributeValue("host"));
        }
        // Port, buffer length and parallel streams become -1 when their attribute is missing;
        // cycle is read with the shared parser and has no -1 fallback here.
        session.setPort(intFrom(element, "port"));
        session.setBufferLength(intFrom(element, "bufferLength"));
        session.setParallelStreams(intFrom(element, "parallelStreams"));
        session.setCycle(AttributeParsers.integerFrom(element, "cycle"));
        if (element.getAttribute("direction") != null) {
            session.setDirection(ActiveSurveyDirection.valueOf(element.getAttributeValue("direction")));
        }
        if (element.getAttribute("protocol") != null) {
            session.setProtocol(ActiveSurveyProtocol.valueOf(element.getAttributeValue("protocol")));
        }
        // A missing data rate becomes 0, not -1.
        session.setDataRate(AttributeParsers.doubleFrom(element, "dataRate", 0));
        List<Throughput> throughputs = new ArrayList<>();
        // With no "throughput" children, the session gets an empty result list, not null.
        Elements throughputElements = element.getChildElements("throughput");
        for (int i = 0; i < throughputElements.size(); i++) {
            throughputs.add(throughputFrom(throughputElements.get(i)));
        }
        session.setThroughputs(throughputs);
        return session;
    }

    private static Throughput throughputFrom(Element element) {
        Throughput throughput = new Throughput();
        // Start and end are required: Long.parseLong throws NumberFormatException on a missing
        // (null) value. For example, "1714558530250" becomes that many milliseconds.
        throughput.setStartTime(TimePoint.from(Long.parseLong(element.getAttributeValue("start"))));
        throughput.setEndTime(TimePoint.from(Long.parseLong(element.getAttributeValue("end"))));
        throughput.setStreamId(intFrom(element, "streamId"));
        // Success defaults to false and jitter to NaN; jitter uses NaN rather than -1 to mark a
        // missing value.
        throughput.setSuccess(AttributeParsers.booleanFrom(element, "success", false));
        throughput.setData(longFrom(element, "data"));
        throughput.setStreamDurationMillis(longFrom(element, "streamDuration"));
        throughput.setErrors(longFrom(element, "errors"));
        throughput.setOutOfOrder(longFrom(element, "outOfOrder"));
        throughput.setPackets(longFrom(element, "packets"));
        throughput.setJitterInSeconds(AttributeParsers.doubleFrom(element, "jitter", Double.NaN));
        return throughput;
    }

    /**
     * The -1 for a missing attribute is a marker; a present value goes through
     * AttributeParsers.integerFrom.
     */
    private static int intFrom(Element element, String attributeName) {
        return element.getAttribute(attributeName) == null ? -1 : AttributeParsers.integerFrom(element, attributeName);
    }

    private static long longFrom(Element element, String attributeName) {
        String value = element.getAttributeValue(attributeName);
        // Long.parseLong does not trim, so " 2048" throws NumberFormatException, while "2048"
        // gives 2048 and a missing attribute gives -1.
        return value == null ? -1 : Long.parseLong(value);
    }
}
