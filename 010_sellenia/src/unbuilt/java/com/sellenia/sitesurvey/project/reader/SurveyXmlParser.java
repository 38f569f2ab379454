/*
 * Builds a Survey from one survey XML element and adds it to the domain's survey repository. parse
 * reads the id and name, and parseRecording assembles the recording from the recording element's
 * children: time interval, route, access point measurements, scanning intervals, scanning
 * configuration and card. Spectrum data and the ping session are loaded from the binary store
 * under the survey id. Route point and scanning times are millisecond offsets from the recording
 * start. A missing or unreadable ping record, or an I/O failure reading interferers, falls back to
 * a null object instead of failing the parse.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.BinarySpectrumData;
import com.sellenia.sitesurvey.model.survey.recording.InterfererObservation;
import com.sellenia.sitesurvey.model.survey.recording.NullSpectrumData;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.SpectrumData;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.Card;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

public class SurveyXmlParser {

    private final SiteSurveyDomain siteSurveyDomain;
    private final BinaryStore binaryStore;
    /**
     * One instance is created per parser and reused for every accessPointMeasurement element.
     */
    private final AccessPointMeasurementParser accessPointMeasurementParser;
    private final ScanningConfigurationParser scanningConfigurationParser;
    private final PositionParser positionParser;

    public SurveyXmlParser(SiteSurveyDomain siteSurveyDomain,
                           BinaryStore binaryStore,
                           PositionParser positionParser) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.binaryStore = binaryStore;
        this.positionParser = positionParser;
        this.accessPointMeasurementParser = new AccessPointMeasurementParser();
        this.scanningConfigurationParser = new ScanningConfigurationParser();
    }

    public void parse(Element surveyElement) {
        final Element recordingElement = surveyElement.getFirstChildElement("recording");
        // The id is parsed first because the recording's binary data are looked up by it; a
        // missing id attribute makes Long.valueOf throw NumberFormatException.
        ID surveyId = new ID(Long.valueOf(surveyElement.getAttributeValue("id")));
        Recording recording = parseRecording(recordingElement, surveyId);
        Survey survey = new Survey(surveyElement.getAttributeValue("name"), recording);
        // Both flags are set to false for every parsed survey.
        survey.setTestingData(false);
        survey.setTrainingData(false);
        String description = surveyElement.getAttributeValue("description");
        if (description != null) {
            try {
                // The description is URL-decoded, so "Floor%202" becomes "Floor 2" and "+" becomes
                // a space. UTF-8 is always supported, so the exception is treated as a programming
                // error.
                survey.setDescription(URLDecoder.decode(description, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ProgrammingError(e);
            }
        }
        survey.setId(surveyId);

        // The repository is touched only after everything else has parsed, so an exception earlier
        // in this method adds nothing.
        siteSurveyDomain.getSurveyRepository().add(survey);
    }

    private Recording parseRecording(Element element, ID surveyId) {
        // The interval start serves as the base time for route and scanning offsets, so it must be
        // parsed before them.
        TimeInterval interval = parseTimeInterval(element);
        Route route = parseRoute(element.getFirstChildElement("route"), interval.start());
        List<AccessPointMeasurement> accessPointMeasurementList =
                parseAccessPointMeasurements(element.getFirstChildElement("accessPointMeasurements"));
        List<TimeInterval> scanningIntervals = parseScanningIntervals(element.getFirstChildElement("scannings"), interval.start());
        ScanningConfiguration scanningConfiguration = scanningConfigurationParser.parse(element.getFirstChildElement("scanningConfiguration"));
        SpectrumData spectrumData = parseSpectrumData(surveyId);
        Card scanningCard = parseCard(element.getFirstChildElement("card"));
        return BinaryFileRecording.createBinaryFileRecording(interval, route, accessPointMeasurementList, scanningIntervals, scanningCard, spectrumData, binaryStore, surveyId, scanningConfiguration, parsePingSession(surveyId));
    }

    private PingSession parsePingSession(ID surveyId) {
        // A missing record, an I/O failure, or invalid or unparsable XML all yield
        // NullPingSession.INSTANCE; other runtime exceptions propagate.
        try {
            InputStream pingStream = binaryStore.openPingSessionInputStream(surveyId);
            Document document = new Builder().build(pingStream);
            return new PingSessionXmlParser().parse(document.getRootElement());
        } catch (RecordNotFoundException e) {
            return NullPingSession.INSTANCE;
        } catch (IOException e) {
            return NullPingSession.INSTANCE;
        } catch (ValidityException e) {
            return NullPingSession.INSTANCE;
        } catch (ParsingException e) {
            return NullPingSession.INSTANCE;
        }

    }

    private SpectrumData parseSpectrumData(ID surveyId) {
        // Only an IOException switches to NullSpectrumData. A missing interferer record still
        // gives a BinarySpectrumData over an empty observation list.
        try {
            List<InterfererObservation> interfererObservations = loadInterfererObservations(surveyId, binaryStore);
            return new BinarySpectrumData(interfererObservations.iterator(), binaryStore, surveyId);
        } catch (IOException e) {
            return NullSpectrumData.INSTANCE;
        }
    }

    private List<InterfererObservation> loadInterfererObservations(ID surveyId, BinaryStore store) throws IOException {
        List<InterfererObservation> interfererObservations;
        try {
            InputStream interferersIn = store.openSurveyRecordingInterferersInputStream(surveyId);
            // The finally block closes the stream even when reading fails; RecordNotFoundException
            // from either opening or reading turns into an empty list.
            try {
                InterfererObservationReader reader = new InterfererObservationReader(interferersIn);
                interfererObservations = reader.read();
            } finally {
                interferersIn.close();
            }
        } catch (RecordNotFoundException ex) {
            interfererObservations = Collections.emptyList();
        }
        return interfererObservations;
    }

    private Card parseCard(Element cardElement) {
        // A new CardParser is created on every call.
        return new CardParser().parseCard(cardElement);
    }

    private List<TimeInterval> parseScanningIntervals(Element scanningsElement, TimePoint baseTime) {
        // Requires a scannings element, since a null element fails on getChildElements; intervals
        // keep document order.
        ArrayList<TimeInterval> results = new ArrayList<>();
        Elements scanningElements = scanningsElement.getChildElements("scanning");
        for (int i = 0; i < scanningElements.size(); i++) {
            results.add(parseScanningTimeInterval(scanningElements.get(i), baseTime));
        }
        return results;
    }

    private TimeInterval parseScanningTimeInterval(Element element, TimePoint baseTime) {
        TimePoint startTime = parseTimePoint(element, baseTime, "start");
        TimePoint endTime = parseTimePoint(element, baseTime, "end");
        // Both ends are closed. Example: base time 10:00:00.000 with start="1500" and end="4000"
        // gives 10:00:01.500 to 10:00:04.000.
        return TimeInterval.closed(startTime, endTime);
    }

    private TimePoint parseTimePoint(Element element, TimePoint baseTime, String name) {
        // The named attribute must be a whole number of milliseconds.
        return baseTime.plus(Duration.milliseconds(Long.valueOf(element.getAttributeValue(name))));
    }

    private List<AccessPointMeasurement> parseAccessPointMeasurements(Element element) {
        Elements elements = element.getChildElements("accessPointMeasurement");
        List<AccessPointMeasurement> results = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            results.add(parseAccessPointMeasurement(elements.get(i)));
        }
        return results;
    }

    private AccessPointMeasurement parseAccessPointMeasurement(Element element) {
        return accessPointMeasurementParser.parse(element);
    }

    private TimeInterval parseTimeInterval(Element element) {
        TimePoint startTime;
        try {
            // startTime goes through UTCDateTimeFormat, and a ParseException is rethrown
            // unchecked.
            startTime = TimePoint.from(UTCDateTimeFormat.parse(element.getAttributeValue("startTime")));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Duration duration = parseDuration(element, "duration");
        // Example: a duration of "60000" gives an interval ending one minute after startTime.
        return TimeInterval.closed(startTime, startTime.plus(duration));
    }

    private Duration parseDuration(Element element, String name) {
        return Duration.milliseconds(Long.valueOf(element.getAttributeValue(name)));
    }

    private Route parseRoute(Element element, TimePoint baseTime) {
        // Route points keep document order, and each one's time is its offset added to the
        // recording start.
        List<RoutePoint> routePoints = new ArrayList<>();
        Elements childElements = element.getChildElements("routePoint");
        for (int i = 0; i < childElements.size(); i++) {
            routePoints.add(parseRoutePoint(childElements.get(i), baseTime));
        }
        return new Route(routePoints);
    }

    private RoutePoint parseRoutePoint(Element element, TimePoint baseTime) {
        // The position is read from the whole routePoint element by the injected PositionParser.
        return new DefaultRoutePoint(positionParser.positionFrom(element),
                baseTime.plus(parseDuration(element, "time")));
    }
}
