/*
 * Reads one survey element into the domain. It builds a recording from the recording element's
 * time interval, route, access point measurements, scanning intervals, scanning configuration and
 * card, adds a ping session loaded from the binary store, and adds the resulting Survey to the
 * domain's survey repository. Route point times and scanning times are millisecond offsets from
 * the recording's start time. A survey whose route has no real position is dropped with a warning.
 * The returned map pairs each measurement replaced during reading with its replacement.
 */
package com.sellenia.sitesurvey.project.reader.v1dot6;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.project.reader.AttributeParsers;
import com.sellenia.sitesurvey.project.reader.PositionParser;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ie.InformationElementUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class SurveyXmlParser {
    
    /**
     * The domain receives the parsed survey and decides whether ping sessions are read. The binary
     * store supplies ping data and is also handed to the recording.
     */
    private final SiteSurveyDomain siteSurveyDomain;
    private final BinaryStore binaryStore;
    
    private final PositionParser positionParser;
    
    public SurveyXmlParser(SiteSurveyDomain siteSurveyDomain, BinaryStore binaryStore,
            PositionParser positionParser) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.binaryStore = binaryStore;
        this.positionParser = positionParser;
    }

    /**
    * Parses one survey from Element.
    * @param surveyElement Survey element.
    */
    public Map<AccessPointMeasurement,AccessPointMeasurement> parse(Element surveyElement) {
        // The LinkedHashMap keeps replacements in the order they were made. When the survey is
        // discarded, the map is returned empty, because parseRecording returns before any
        // replacement is made.
        Map<AccessPointMeasurement,AccessPointMeasurement> overrides = new LinkedHashMap<>();

        ID surveyId = AttributeParsers.idFrom(surveyElement);
        OptionalLong legacySurveyId = AttributeParsers.legacyIdFrom(surveyElement);
        Recording recording = parseRecording(surveyElement.getFirstChildElement("recording"), surveyId, legacySurveyId, overrides);
        // parseRecording returns null when no route point has a real position.
        if (recording == null) {
            Logger.getLogger(SurveyXmlParser.class).warn("Discarding survey with zero valid route points: "
                        + (legacySurveyId.isPresent() ? String.valueOf(legacySurveyId.getAsLong()) : String.valueOf(surveyId)));
        } else {
            Survey survey = new Survey(
                    surveyId,
                    surveyElement.getAttributeValue("name"),
                    recording);
            
            String description = surveyElement.getAttributeValue("description");
            if (description != null) {
                // The description is stored URL-encoded, so "first%20floor" or "first+floor"
                // decodes to "first floor". UTF-8 is always supported, so the catch only satisfies
                // the checked exception.
                try {
                    survey.getSurveyNote().addNote(URLDecoder.decode(description, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    throw new ProgrammingError(e);
                }
            }

            survey.setLegacyId(legacySurveyId);
            // The survey is added only after its note and legacy id are set.
            siteSurveyDomain.getSurveyRepository().add(survey);
        }
        return overrides;
    }

    private Recording parseRecording(Element element, ID surveyId, OptionalLong legacySurveyId,
            Map<AccessPointMeasurement,AccessPointMeasurement> overrides) {
        // The interval start is the base time for every route point and scanning offset.
        TimeInterval interval = parseTimeInterval(element);
        Route route = parseRoute(element.getFirstChildElement("route"), interval.start());
        // allMatch is also true for an empty route, so a route with zero route points discards the
        // survey too.
        if (route.stream().allMatch(rp -> NullPosition.INSTANCE.equals(rp.getPosition()))) {
            return null;
        }
        List<AccessPointMeasurement> accessPointMeasurementList = parseAccessPointMeasurements(element.getFirstChildElement("accessPointMeasurements"));
        List<TimeInterval> scanningIntervals = parseScanningIntervals(element.getFirstChildElement("scannings"), interval.start());
        ScanningConfiguration scanningConfiguration = ScanningConfigurationParser.parse(element.getFirstChildElement("scanningConfiguration"));
        ScanningUnit scanningUnit = parseCard(element.getFirstChildElement("card"));
        // When the card's lower-cased chipset name ends with the tested suffix, each measurement
        // with no information element bytes gets generated elements built from its MAC.
        // Measurements that already carry bytes are left as they are.
        if (scanningUnit.getNormalizationIdentification().getChipset().toLowerCase().endsWith("meru")) {
            for (int m = 0; m < accessPointMeasurementList.size(); m++) {
                AccessPointMeasurement each = accessPointMeasurementList.get(m);
                if (each.getInformationElementBytes().length == 0) {
                    AccessPointMeasurement replacement = copyWith(InformationElementUtil.createMeruInformationElementWithApMac(each.getMac()), each);
                    // The key is the originally parsed instance and the value is its copy. The
                    // list slot is updated too, so both views agree.
                    overrides.put(each, replacement);
                    accessPointMeasurementList.set(m, replacement);
                }
            }
        }
        // There is one track for the single card, and it covers every parsed scanning interval.
        Track track = new DefaultTrack(scanningIntervals, scanningUnit, scanningConfiguration, false, false);
        Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements = new HashMap<>();
        // Replaced measurements stand in the parsed list at their own places.
        accessPointMeasurements.put(scanningUnit, accessPointMeasurementList);
        PingSession pingSession = parsePingSession(legacySurveyId.getAsLong());
        // The recording gets a single track and a single ping session, and the association
        // intervals come from that ping session. The remaining iterators are empty and the
        // remaining map is empty.
        return BinaryFileRecording.createBinaryFileRecording(
                interval,
                route,
                SingleElementIterator.create(track),
                accessPointMeasurements,
                EmptyIterator.getInstance(),
                Collections.emptyMap(),
                binaryStore,
                legacySurveyId,
                SingleElementIterator.create(pingSession),
                EmptyIterator.getInstance(),
                pingSession.getAssociationIntervals(),
                EmptyIterator.getInstance(),
                EmptyIterator.getInstance()
            ); 
    }
    
    /**
     * The copy keeps every field of the measurement except the information element bytes, which
     * are replaced.
     */
    private AccessPointMeasurement copyWith(byte[] ies, AccessPointMeasurement measurement) {
        return AccessPointMeasurement.create(
                measurement.getMac(),
                Optional.of(measurement.getNetwork()),
                measurement.getChannel(),
                measurement.getAllWlanBands(),
                Optional.of(measurement.getSecurity()),
                measurement.getFreezeTime(),
                ies);
    }
    
    /**
     * When the domain disallows ping sessions, this returns NullPingSession without touching the
     * store. A missing record, an I/O failure or an XML validity or parsing failure also gives
     * NullPingSession, so none of these stops the survey from loading.
     */
    private PingSession parsePingSession(long legacySurveyId) {
        if (!siteSurveyDomain.allowPingSessions()) {
            return NullPingSession.INSTANCE;
        }
        try {
            InputStream pingStream = binaryStore.openPingSessionInputStream(legacySurveyId);
            Document document = new Builder().build(pingStream);
            return new PingSessionXmlParser().parse(document.getRootElement());
        }
        catch (RecordNotFoundException e) {
            return NullPingSession.INSTANCE;
        }
        catch (IOException e) {
            return NullPingSession.INSTANCE;
        }
        catch (ValidityException e) {
            return NullPingSession.INSTANCE;
        }
        catch (ParsingException e) {
            return NullPingSession.INSTANCE;
        }
        
    }

    private ScanningUnit parseCard(Element cardElement) {
        return new CardParser().parseCard(cardElement);
    }

    /**
     * Builds one closed interval per scanning child, in document order.
     */
    private List<TimeInterval> parseScanningIntervals(Element scanningsElement, TimePoint baseTime) {
        ArrayList<TimeInterval> results = new ArrayList<TimeInterval>();
        Elements scanningElements = scanningsElement.getChildElements("scanning");
        for (int i = 0; i < scanningElements.size(); i++) {
            results.add(parseScanningTimeInterval(scanningElements.get(i), baseTime));
        }
        return results;
    }

    private TimeInterval parseScanningTimeInterval(Element element, TimePoint baseTime) {
        TimePoint startTime = parseTimePoint(element, baseTime, "start");
        TimePoint endTime = parseTimePoint(element, baseTime, "end");
        return TimeInterval.closed(startTime, endTime);
    }

    private TimePoint parseTimePoint(Element element, TimePoint baseTime, String name) {
        // The attribute holds a millisecond offset. With base time T and start="1500", the result
        // is T plus 1.5 seconds.
        return baseTime.plus(Duration.milliseconds(Long.valueOf(element.getAttributeValue(name))));
    }

    private List<AccessPointMeasurement> parseAccessPointMeasurements(Element element) {
        Elements elements = element.getChildElements("accessPointMeasurement");
        List<AccessPointMeasurement> results = new ArrayList<AccessPointMeasurement>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            results.add(AccessPointMeasurementParser.parse(elements.get(i)));
        }
        return results;
    }
    

    /**
     * startTime is UTC text parsed by UTCDateTimeFormat, and a parse failure is rethrown
     * unchecked. The end is the start plus the duration in milliseconds, so duration="60000" gives
     * a one-minute closed interval.
     */
    private TimeInterval parseTimeInterval(Element element) {
        TimePoint startTime;
        try {
            startTime = TimePoint.from(UTCDateTimeFormat.parse(element.getAttributeValue("startTime")));
        }
        catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Duration duration = parseDuration(element, "duration");
        return TimeInterval.closed(startTime, startTime.plus(duration));
    }

    private Duration parseDuration(Element element, String name) {
        return Duration.milliseconds(Long.valueOf(
                element.getAttributeValue(name)).longValue());
    }

    /**
     * Route points keep document order. Each point's time comes from its "time" attribute, read as
     * a millisecond offset from the recording start.
     */
    private Route parseRoute(Element element, TimePoint baseTime) {
        List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
        Elements childElements = element.getChildElements("routePoint");
        for (int i = 0; i < childElements.size(); i++) {
            routePoints.add(parseRoutePoint(childElements.get(i), baseTime));
        }
        return new Route(routePoints);
    }
    
    private RoutePoint parseRoutePoint(Element element, TimePoint baseTime) {
        // The position comes from the shared PositionParser. The time is the base time plus the
        // point's offset.
        return new DefaultRoutePoint(positionParser.positionFrom(element),
                baseTime.plus(parseDuration(element, "time")));
    }

}
