/*
 * Turns survey XML elements into Survey objects and holds them in a buffer until
 * validateAndFlushParsedSurveys checks them and adds them to the domain's survey repository. For
 * each survey, parse builds a recording from several sources: the start time and route, the
 * per-card tracks and access point measurements, the ping and throughput sessions read as XML from
 * the binary store by legacy survey id, the association intervals, and the spectrum measurement
 * sessions. While parsing spectrum sessions, legacy spectrum chunks in the binary store are
 * renamed to newly created IDs. Call parse once per survey element, then call
 * validateAndFlushParsedSurveys once to hand the whole batch over.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.spectrum.CompactedSpectrumMeasurementsDataSource;
import com.sellenia.sitesurvey.model.spectrum.CompressedSpectrumMeasurementsDataSource;
import com.sellenia.sitesurvey.model.spectrum.DataSourceSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumDataIdentifier;
import com.sellenia.sitesurvey.model.spectrum.SpectrumDataSource;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.spectrum.SpectrumStorageType;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.time.UTCDateTimeFormat;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ie.InformationElementUtil;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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

    private static final Logger LOGGER = Logger.getLogger(SurveyXmlParser.class);

    private final SiteSurveyDomain siteSurveyDomain;
    /**
     * Serves every binary read in this class: track streams during validation, ping and throughput
     * session XML, and spectrum chunk renaming.
     */
    private final BinaryStore binaryStore;
    private final PositionParser positionParser;
    /**
     * Surveys accepted by parse wait here until validateAndFlushParsedSurveys moves them to the
     * repository or clearParsedSurveys drops them.
     */
    private final List<Survey> parsedSurveys = new LinkedList<>();
    private final BinaryStore store;

    public SurveyXmlParser(SiteSurveyDomain siteSurveyDomain,
                           BinaryStore binaryStore,
                           PositionParser positionParser, BinaryStore store) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.binaryStore = binaryStore;
        this.positionParser = positionParser;
        this.store = store;
    }
    
    /**
     * Drops buffered surveys without adding them to the repository.
     */
    public void clearParsedSurveys() {
        parsedSurveys.clear();
    }

    /**
     * Each call builds a new overrides map, so it only holds the Meru replacements made for this
     * survey. When the recording is discarded, the map comes back empty, because parseRecording
     * returns before any track is read.
     */
    public Map<AccessPointMeasurement, AccessPointMeasurement> parse(Element surveyElement) {

        // Original measurements mapped to their replacements
        Map<AccessPointMeasurement, AccessPointMeasurement> overrides = new LinkedHashMap<>();

        ID surveyId = AttributeParsers.idFrom(surveyElement);
        OptionalLong legacySurveyId = AttributeParsers.legacyIdFrom(surveyElement);
        Recording recording = parseRecording(surveyElement
                .getFirstChildElement("recording"), surveyId, legacySurveyId, overrides);
        if (recording == null) {
            // The log names the survey by its legacy id when one is present, and otherwise by its
            // ID.
            LOGGER.warn("Discarding survey with zero valid route points: "
                    + (legacySurveyId.isPresent() ? String.valueOf(legacySurveyId.getAsLong()) : String.valueOf(surveyId)));
        } else {
            Survey survey = new Survey(surveyId,
                    AttributeParsers.xmlDecode(AttributeParsers.nameFrom(surveyElement)),
                    recording);
            // The description is XML-decoded and then has HTML characters replaced. A note is
            // added only when that result is non-null.
            String description = AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(
                    AttributeParsers.xmlDecode(AttributeParsers.descriptionFrom(surveyElement)));
            if (description != null) {
                survey.getSurveyNote().addNote(description);
            }
            // validateAndFlushParsedSurveys later calls getAsLong on this value to open each
            // track's binary stream.
            survey.setLegacyId(legacySurveyId);
            parsedSurveys.add(survey);
        }
        return overrides;
    }

    /**
     * Returns each survey that has at least one failing track, mapped to those tracks. Surveys
     * whose tracks all pass are left out of the map. Every buffered survey is added to the
     * repository, including those with failing tracks.
     */
    public Map<Survey, List<Track>> validateAndFlushParsedSurveys() {
        List<Survey> surveysFinal = new LinkedList<>();
        Map<Survey, List<Track>> invalidSurveys = new HashMap<>();
        Iterator<Survey> surveyIterator = parsedSurveys.iterator();
        while (surveyIterator.hasNext()) {
            Survey survey = surveyIterator.next();
            // Surveys are kept whether or not their tracks pass the check below.
            surveysFinal.add(survey);

            Iterator<Track> tIt = survey.getRecording().trackIterator();
            while (tIt.hasNext()) {
                Track track = tIt.next();
                ScanningUnit su = track.getScanningUnit();
                Iterator<AccessPointMeasurement> apmIt = survey.getRecording().findAccessPointMeasurements(su);
                // Only tracks whose scanning unit has at least one access point measurement are
                // checked. A track with no measurements is never reported as invalid.
                if (apmIt.hasNext()) {
                    boolean isValid = true;
                    try (InputStream is = binaryStore.openSurveyRecordingTrackInputStream(
                            survey.getLegacyId().getAsLong(), su.getMacAddress())) {
                        // One byte is enough to show the track stream holds data. A stream that
                        // ends at once (read returns -1) marks the track invalid.
                        int read = is.read();
                        if (read == -1) {
                            isValid = false;
                            LOGGER.warn("Survey " + survey.getId().toString() + " track "
                                    + su.getMacAddress().toString() + " contains no measurement data even though " +
                                    "it should.");
                        }
                    } catch (RecordNotFoundException | IOException e) {
                        // A missing record or a read failure also marks the track invalid instead
                        // of stopping validation of the other tracks.
                        isValid = false;
                        LOGGER.warn("Survey " + survey.getId().toString() + " track "
                                + su.getMacAddress().toString() + " contains invalid data or does not exist: " + e);
                    }
                    if (!isValid) {
                        // The track list for a survey is created on its first failing track.
                        List<Track> invalidTracks = invalidSurveys.get(survey);
                        if (invalidTracks == null) {
                            invalidTracks = new ArrayList<>();
                            invalidSurveys.put(survey, invalidTracks);
                        }
                        invalidTracks.add(track);
                    }
                }
            }
        }
        // The whole batch is added in one call, as an unmodifiable view of the collected list.
        siteSurveyDomain.getSurveyRepository().addAll(
                Collections.unmodifiableList(surveysFinal));
        // The buffer is emptied only after the repository has the surveys, so the next round of
        // parse calls starts with an empty batch.
        clearParsedSurveys();
        return invalidSurveys;
    }

    /**
     * Returns null when every route point has NullPosition. This includes a route with no points
     * at all, because allMatch on an empty stream is true. OptionalLong.getAsLong throws
     * NoSuchElementException when the value is empty, so surveys that reach the ping, throughput
     * and spectrum steps need a legacy id.
     */
    private Recording parseRecording(Element element, ID surveyId, OptionalLong surveyLegacyId,
                                     Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        // The recording start is the base time for the millisecond offsets of route points and
        // scanning intervals.
        TimeInterval interval = parseTimeInterval(element);
        Route route = parseRoute(
                element.getFirstChildElement("route"), interval.start());
        if (route.stream().allMatch(rp -> NullPosition.INSTANCE.equals(rp.getPosition()))) {
            return null;
        }
        Element tracksElement = element.getFirstChildElement("tracks");
        Map<ScanningUnit, List<AccessPointMeasurement>> accessPointMeasurements = 
                new HashMap<ScanningUnit, List<AccessPointMeasurement>>();
        List<Track> tracks = new ArrayList<Track>();
        // Without a tracks element, the recording has no tracks and an empty measurement map.
        if (tracksElement != null) {
            Elements scanningUnitElements = tracksElement.getChildElements("card");
            for (int i = 0; i < scanningUnitElements.size(); i++) {
                Element scanningUnitElement = scanningUnitElements.get(i);
                Element calibrationElement = 
                    scanningUnitElement.getFirstChildElement("calibration");
                Element testingElement = 
                    scanningUnitElement.getFirstChildElement("testing");
                Element scanningConfigurationElement = scanningUnitElement
                        .getFirstChildElement("scanningConfiguration");
                Element scanningTimeIntervalsElement = 
                    scanningUnitElement.getFirstChildElement("scannings");
                Element accessPointMeasurementsElement =
                    scanningUnitElement.getFirstChildElement("accessPointMeasurements");
                ScanningUnit scanningUnit = parseScanningUnit(scanningUnitElement);

                List<AccessPointMeasurement> accessPointMeasurementList = parseAccessPointMeasurements(
                        accessPointMeasurementsElement);
                // Scanning interval offsets are added to the recording start, not to any
                // track-specific time.
                List<TimeInterval> timeIntervals = parseScanningIntervals(
                        scanningTimeIntervalsElement, interval.start());
                ScanningConfiguration scanningConfiguration =
                    ScanningConfigurationParser
                            .parse(scanningConfigurationElement);
                // Meru measurements without information elements get a generated one
                if (scanningUnit.getNormalizationIdentification().getChipset().toLowerCase().endsWith("meru")) {
                    // Replacement is done in place by index, so the list keeps its order. Only
                    // measurements with zero information element bytes are replaced. The chipset
                    // check is a case-insensitive suffix match.
                    for (int m = 0; m < accessPointMeasurementList.size(); m++) {
                        AccessPointMeasurement each = accessPointMeasurementList.get(m);
                        if (each.getInformationElementBytes().length == 0) {
                            AccessPointMeasurement replacement = copyWith(
                                    InformationElementUtil.createMeruInformationElementWithApMac(each.getMac()), each);
                            // The map pairs each original with its replacement, so the caller can
                            // redirect references to the original.
                            overrides.put(each, replacement);
                            accessPointMeasurementList.set(m, replacement);
                        }
                    }
                }
                // Measurements are keyed by scanning unit. A second card whose unit is equal to an
                // earlier one replaces that earlier list.
                accessPointMeasurements.put(scanningUnit, accessPointMeasurementList);
                // A missing testing or calibration element counts as false. Boolean.parseBoolean
                // returns true only for "true", ignoring case.
                boolean testing = testingElement == null ? false :
                    Boolean.parseBoolean(testingElement.getValue());
                boolean calibration = calibrationElement == null ? false :
                    Boolean.parseBoolean(calibrationElement.getValue());
                tracks.add(new DefaultTrack(timeIntervals, scanningUnit,
                    scanningConfiguration, testing, calibration));
            }
        }
        // Ping and throughput sessions come from the binary store, not from this element. Both
        // return empty results when the domain disallows them or the data cannot be read.
        PingSession pingSession = parsePingSession(surveyLegacyId.getAsLong());

        List<ThroughputSession> throughputSessions =
                parseThroughputSessions(surveyLegacyId.getAsLong());

        // Active adapters are indexed by MAC address so that association interval elements can be
        // resolved to their scanning units.
        Map<MACAddress, ScanningUnit> activeSurveyAdaptersMap =
            new HashMap<MACAddress, ScanningUnit>();
        Element activeSurveyAdaptersElem = element
                .getFirstChildElement("activeSurveyAdapters");
        // These cards are parsed again, separately from the track cards, so the instances here are
        // distinct objects.
        if (activeSurveyAdaptersElem != null) {
            Elements scanningUnitElements = activeSurveyAdaptersElem.getChildElements("card");
            for (int i = 0; i < scanningUnitElements.size(); i++) {
                Element scanningUnitElement = scanningUnitElements.get(i);
                ScanningUnit scanningUnit = parseScanningUnit(scanningUnitElement);
                activeSurveyAdaptersMap.put(scanningUnit.getMacAddress(), scanningUnit);
            }
        }

        List<AssociationInterval> associationIntervals = new ArrayList<AssociationInterval>();
        Element associationIntervalsElem = element.getFirstChildElement("associationIntervals");
        if (associationIntervalsElem != null) {
            Elements elems = associationIntervalsElem.getChildElements();
            for (int i = 0; i < elems.size(); i++) {
                AssociationInterval ai = AssociationIntervalXmlParser
                        .associationIntervalFrom(elems.get(i), activeSurveyAdaptersMap);
                // Intervals that are not known are dropped and never reach the ping or throughput
                // sessions.
                if (ai.isKnown()) {
                    associationIntervals.add(ai);
                }
            }
            // replace the pingSession with one having the updated associationIntervals
            pingSession = new DefaultPingSession(
                    pingSession.getRemoteHost(),
                    CollectionUtils.arrayListFrom(pingSession.getPings()),
                    associationIntervals);
            
            // update the throughputSessions with the associationIntervals
            for (ThroughputSession ts : throughputSessions) {
                ((DefaultThroughputSession)ts).setAssociationIntervals(associationIntervals);
            }
        } else {
            // With no associationIntervals element, the recording uses the intervals already
            // carried by the parsed ping session, and the throughput sessions keep what they were
            // parsed with.
            CollectionUtils.addAll(associationIntervals, 
                pingSession.getAssociationIntervals());
        }
        
        // A missing spectrumMeasurementSessions element yields an empty list.
        List<SpectrumMeasurementSession> spectrumSessions =
                parseSpectrumMeasurementSessions(
                        element.getFirstChildElement("spectrumMeasurementSessions"),
                        surveyId, surveyLegacyId.getAsLong());

        // The ping session is passed as a one-element iterator. The two EmptyIterator arguments
        // and the empty map supply no data for those parameters.
        return BinaryFileRecording.createBinaryFileRecording(interval,
            route, 
            tracks.iterator(), 
            accessPointMeasurements,
            EmptyIterator.getInstance(),
            Collections.emptyMap(),
            binaryStore,
            surveyLegacyId,
            SingleElementIterator.create(pingSession),
            throughputSessions.iterator(),
            associationIntervals.iterator(),
            spectrumSessions.iterator(),
            EmptyIterator.getInstance());
    }

    /**
     * Rebuilds the measurement with every field copied except the information element bytes.
     * Optional.of throws NullPointerException on null, so the network and security of the source
     * must be non-null.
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
     * Every failure to open or parse the stored XML yields NullPingSession, so a bad ping record
     * never stops the survey import. ValidityException extends ParsingException in XOM, so it has
     * to be caught first.
     */
    private PingSession parsePingSession(long legacySurveyId) {
        if (!siteSurveyDomain.allowPingSessions()) {
            return NullPingSession.INSTANCE;
        }

        try {
            InputStream pingStream =
                binaryStore.openPingSessionInputStream(legacySurveyId);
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

    /**
     * Gated by the same allowPingSessions flag as ping sessions. Each throughputSession child of
     * the root is parsed in document order. A missing record, or an IO or XML parse error, yields
     * an empty list.
     */
    private List<ThroughputSession> parseThroughputSessions(long legacySurveyId) {
        if (!siteSurveyDomain.allowPingSessions()) {
            return Collections.emptyList();
        }

        try {
            InputStream throughputStream =
                binaryStore.openThroughputSessionInputStream(legacySurveyId);
            Document document = new Builder().build(throughputStream);
            Element root = document.getRootElement();
            Elements throughputSessions = root.getChildElements(
                "throughputSession");
            List<ThroughputSession> retVal = new ArrayList<ThroughputSession>();
            for (int i = 0; i < throughputSessions.size(); i++) {
                retVal.add(ThroughputSessionXmlParser.parse(throughputSessions.get(i)));
            }
            return retVal;
        } catch (RecordNotFoundException e) {
            return Collections.emptyList();
        } catch (ParsingException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private List<SpectrumMeasurementSession> parseSpectrumMeasurementSessions(
            Element element, ID surveyId, long legacySurveyId) {
        if (element == null) {
            return Collections.emptyList();
        }

        // Running step offset into compact spectrum data. It is not reset between sessions, so it
        // keeps counting across all compact sessions of the survey: two 500-step spectra get
        // offsets 0 and 500.
        int dataCtr = 0;
        // Created once, from the first session's storage type, and shared by every later session.
        // If that type is neither COMPACT nor COMPRESSED, it stays null.
        SpectrumDataSource dataSource = null;
        // Caches chunk index to new ID within this call, so each legacy chunk is renamed in the
        // store only once.
        Map<Integer, ID> convertedChunksMap = new HashMap<>();

        List<SpectrumMeasurementSession> retVal =
                new ArrayList<>();
        Elements childElements = element.getChildElements(
                "spectrumMeasurementSession");
        for (int i = 0; i < childElements.size(); i++) {
            Element elem = childElements.get(i);

            // Session start and end are epoch-millisecond values. A missing attribute makes
            // Long.parseLong throw NumberFormatException.
            long start = Long.parseLong(elem.getAttributeValue("start"));
            long end = Long.parseLong(elem.getAttributeValue("end"));
            TimeInterval ti = TimeInterval.over(TimePoint.from(start), TimePoint.from(end));

            int totalStepsPerSpectrum = 0;
            Frequency spectrumFromFreq = null;
            Frequency spectrumToFreq = null;
            List<SpectrumPartMeta> partMetas = new ArrayList<>();
            Element spectrumPartsElem = elem.getFirstChildElement(
                    "spectrumParts");
            // With several parts, the session range runs from the lowest part start to the highest
            // part end, and the step counts add up. For example, parts of 2.4 to 2.5 GHz with 100
            // steps and 5.1 to 5.9 GHz with 400 steps give 2.4 to 5.9 GHz and 500 steps per
            // spectrum.
            if (spectrumPartsElem != null) {
                Elements spectrumParts = spectrumPartsElem.getChildElements(
                        "spectrumPart");
                for (int s = 0; s < spectrumParts.size(); s++) {
                    Element spectrumPart = spectrumParts.get(s);
                    FrequencyInterval fi = new FrequencyInterval(
                            Frequency.hertz(Long.parseLong(
                                spectrumPart.getAttributeValue("freqStart"))),
                            Frequency.hertz(Long.parseLong(
                                    spectrumPart.getAttributeValue("freqEnd"))));

                    if (spectrumFromFreq == null ||
                            spectrumFromFreq.isAbove(fi.low())) {
                        spectrumFromFreq = fi.low();
                    }
                    if (spectrumToFreq == null || spectrumToFreq.isBelow(fi.high())) {
                        spectrumToFreq = fi.high();
                    }

                    int stepCount = Integer.parseInt(
                            spectrumPart.getAttributeValue("stepCount"));
                    totalStepsPerSpectrum += stepCount;
                    partMetas.add(new SpectrumPartMeta(
                            fi,
                            Frequency.hertz(Long.parseLong(spectrumPart.getAttributeValue("freqResolution"))),
                            Long.parseLong(spectrumPart.getAttributeValue("stepDwellTimeNanos")),
                            stepCount));
                }
            } else {
                // Without spectrumParts, the session attributes describe one part. A missing dwell
                // time defaults to 1,000,000 ns.
                spectrumFromFreq = Frequency.hertz(Long.parseLong(
                        elem.getAttributeValue("freqStart")));
                spectrumToFreq = Frequency.hertz(Long.parseLong(
                        elem.getAttributeValue("freqEnd")));

                FrequencyInterval fi = new FrequencyInterval(spectrumFromFreq, spectrumToFreq);
                Frequency stepResolution = Frequency.hertz(Long.parseLong(
                        elem.getAttributeValue("freqResolution")));

                String sStepDwellTimeNanos = elem.getAttributeValue("stepDwellTimeNanos");
                long stepDwellTimeNanos = sStepDwellTimeNanos == null ? 1000000 : Long.parseLong(sStepDwellTimeNanos);

                String sStepCount = elem.getAttributeValue("stepCount");
                int stepCount;
                if (sStepCount == null) {
                    // A missing step count is derived as the range length divided by the
                    // resolution, rounded up. For example, 100 MHz at 250 kHz resolution gives 400
                    // steps.
                    stepCount = (int) Math.ceil(fi.length().getValue() / stepResolution.getValue());
                } else {
                    stepCount = Integer.parseInt(sStepCount);
                }
                totalStepsPerSpectrum += stepCount;
                partMetas.add(new SpectrumPartMeta(fi, stepResolution, stepDwellTimeNanos, stepCount));
            }

            FrequencyInterval totalFrequencyInterval = new FrequencyInterval(spectrumFromFreq, spectrumToFreq);

            // A session without a storageType attribute is treated as COMPACT.
            String sStorageType = elem.getAttributeValue("storageType");
            SpectrumStorageType storageType = sStorageType == null
                    ? SpectrumStorageType.COMPACT : SpectrumStorageType.getByIdentifier(sStorageType);

            if (dataSource == null) {
                if (storageType == SpectrumStorageType.COMPACT) {
                    dataSource = new CompactedSpectrumMeasurementsDataSource(binaryStore, surveyId);
                } else if (storageType == SpectrumStorageType.COMPRESSED) {
                    dataSource = new CompressedSpectrumMeasurementsDataSource(binaryStore, surveyId);
                }
            }

            // The chunk attributes are optional. With no startChunk, the first chunk index used
            // below is -1.
            String sStartChunk = elem.getAttributeValue("startChunk");
            Optional<Integer> startChunk = sStartChunk == null
                    ? Optional.empty() : Optional.of(Integer.valueOf(sStartChunk));

            String sSpectrumsPerChunk = elem.getAttributeValue("spectrumsPerChunk");
            Optional<Integer> spectrumsPerChunk = sSpectrumsPerChunk == null
                    ? Optional.empty() : Optional.of(Integer.valueOf(sSpectrumsPerChunk));

            Element saInfoElem = elem.getFirstChildElement(
                    "spectrumAnalyzerInformation");

            SpectrumAnalyzerInformation info;
            // Firmware and serial default to "Unknown". Model and vendor are passed through as
            // read, which may be null.
            if (saInfoElem != null) {
                String sFirmware = saInfoElem.getAttributeValue("firmware");
                if (sFirmware == null) {
                    sFirmware = "Unknown";
                }
                String sSerial = saInfoElem.getAttributeValue("serial");
                if (sSerial == null) {
                    sSerial = "Unknown";
                }
                info = new SpectrumAnalyzerInformation(
                        saInfoElem.getAttributeValue("model"),
                        saInfoElem.getAttributeValue("vendor"),
                        sFirmware,
                        sSerial,
                        ScanDeviceInformationParser
                                .parseScanDeviceInformation(saInfoElem.getFirstChildElement(
                                        "scanDeviceInformation")));
            } else {
                // A session without analyzer information aborts the whole survey parse.
                throw new RuntimeException("Corrupt project file. Spectrum analyzer information missing.");
            }

            Element spectrumsMasterElem = elem.getFirstChildElement("spectrums");
            // A session with no spectrums element is never added to the result.
            if (spectrumsMasterElem != null) {
                List<ID> chunkIdsForSession = new ArrayList<>();
                int chunkIndex = startChunk.isPresent() ? startChunk.get() : -1;
                // The starting chunk is renamed and recorded even when the session contains no
                // spectrum elements.
                ID chunkId = getAndConvertSpectrumChunk(legacySurveyId, chunkIndex, convertedChunksMap);
                chunkIdsForSession.add(chunkId);
                int offsetInChunk = 0;
                int spectrumsInChunk = 0;
                Elements spectrumsElem = spectrumsMasterElem.getChildElements("spectrum");
                List<Spectrum> spectrums = new ArrayList<>();
                for (int s = 0; s < spectrumsElem.size(); s++) {
                    Element sElem = spectrumsElem.get(s);
                    // Without absolute times, fall back to times relative to the session start
                    String sStart = sElem.getAttributeValue("start");
                    String sEnd = sElem.getAttributeValue("end");
                    TimeInterval sTi;
                    // Absolute times are used only when both start and end are present. Otherwise
                    // the relative offsets are added to the session start.
                    if (sStart != null && sEnd != null) {
                        sTi = TimeInterval.over(
                                TimePoint.from(Long.parseLong(sStart)),
                                TimePoint.from(Long.parseLong(sEnd)));
                    } else {
                        sTi = TimeInterval.over(
                                TimePoint.from(start + Long.parseLong(sElem.getAttributeValue("startRel"))),
                                TimePoint.from(start + Long.parseLong(sElem.getAttributeValue("endRel"))));
                    }

                    // Compact data is addressed by the survey-wide counter, and every spectrum
                    // points at the session's first chunk. The spectrum gets a single part built
                    // from the first part's metadata, while its measurements span
                    // totalStepsPerSpectrum.
                    if (storageType == SpectrumStorageType.COMPACT) {
                        DataSourceSpectrumPowerMeasurements measurements =
                                new DataSourceSpectrumPowerMeasurements(
                                dataSource, new SpectrumDataIdentifier(chunkId, dataCtr, totalStepsPerSpectrum), false);
                        dataCtr += totalStepsPerSpectrum;
                        SpectrumPartMeta spm = partMetas.get(0);
                        spectrums.add(new Spectrum(sTi, totalFrequencyInterval, Collections.singletonList(
                                new DefaultSpectrumPart(spm.frequencyInterval, spm.stepResolution, spm.stepDwellTimeNanos,
                                        measurements))));
                    } else if (storageType == SpectrumStorageType.COMPRESSED) {
                        // Compressed data gets one identifier per part, placed one after another
                        // in the current chunk. For example, parts of 100 and 400 steps in the
                        // second spectrum of a chunk start at offsets 500 and 600.
                        List<SpectrumPart> parts = new ArrayList<>();
                        for (SpectrumPartMeta spm : partMetas) {
                            DataSourceSpectrumPowerMeasurements measurements =
                                    new DataSourceSpectrumPowerMeasurements(dataSource,
                                            new SpectrumDataIdentifier(chunkId, offsetInChunk, spm.stepCount), false);
                            offsetInChunk += spm.stepCount;
                            parts.add(new DefaultSpectrumPart(spm.frequencyInterval, spm.stepResolution, spm.stepDwellTimeNanos,
                                    measurements));
                        }

                        spectrumsInChunk++;
                        // After spectrumsPerChunk spectra, the next chunk is converted and the
                        // offset restarts at 0. Without spectrumsPerChunk, every spectrum stays in
                        // the first chunk.
                        if (spectrumsPerChunk.isPresent() && spectrumsInChunk >= spectrumsPerChunk.get()) {
                            chunkIndex++;
                            chunkId = getAndConvertSpectrumChunk(legacySurveyId, chunkIndex, convertedChunksMap);
                            chunkIdsForSession.add(chunkId);
                            spectrumsInChunk = 0;
                            offsetInChunk = 0;
                        }
                        spectrums.add(new Spectrum(sTi, totalFrequencyInterval, parts));
                    }
                }

                // Chunk IDs are listed in the order the session first used them.
                retVal.add(new SpectrumMeasurementSession(
                        ti,
                        info,
                        totalFrequencyInterval,
                        storageType,
                        chunkIdsForSession,
                        spectrumsPerChunk,
                        spectrums));
            }
        }

        return retVal;
    }

    /**
     * The first request for an index creates a fresh ID and renames that legacy chunk in the store
     * to it. Later requests return the cached ID. Every negative index renames the legacy chunk
     * -1, but the cache is keyed by the index as given.
     */
    private ID getAndConvertSpectrumChunk(long legacySurveyId, int chunk, Map<Integer, ID> convertedChunksMap) {
        ID id = convertedChunksMap.get(chunk);
        if (id == null) {
            id = new ID();
            convertedChunksMap.put(chunk, id);
            if (chunk < 0) {
                binaryStore.renameLegacySpectrumData(legacySurveyId, -1, id);
            } else {
                binaryStore.renameLegacySpectrumData(legacySurveyId, chunk, id);
            }
        }
        return id;
    }

    /**
     * A new ScanningUnitParser is created for every card.
     */
    private ScanningUnit parseScanningUnit(Element cardElement) {
        return new ScanningUnitParser()
                .parseScanningUnit(cardElement);
    }

    /**
     * A missing scannings element gives an empty list. Intervals keep document order.
     */
    private List<TimeInterval> parseScanningIntervals(
            Element scanningsElement, TimePoint baseTime) {
        ArrayList<TimeInterval> results = new ArrayList<TimeInterval>();
        if (scanningsElement != null) {
            Elements scanningElements = scanningsElement
                    .getChildElements("scanning");
            if (scanningElements != null) {
                for (int i = 0; i < scanningElements.size(); i++) {
                    results.add(parseScanningTimeInterval(
                            scanningElements.get(i), baseTime));
                }
            }
        }
        return results;
    }

    /**
     * Both ends are included. For example, with a base of 10:00:00.000, start="1500" and
     * end="2500" give 10:00:01.500 to 10:00:02.500.
     */
    private TimeInterval parseScanningTimeInterval(Element element,
            TimePoint baseTime) {
        TimePoint startTime = parseTimePoint(element, baseTime, "start");
        TimePoint endTime = parseTimePoint(element, baseTime, "end");
        return TimeInterval.closed(startTime, endTime);
    }

    private TimePoint parseTimePoint(Element element, TimePoint baseTime,
            String name) {
        // The attribute is a millisecond offset from the base. A missing attribute makes
        // Long.valueOf throw NumberFormatException.
        return baseTime.plus(Duration.milliseconds(Long.valueOf(element
                .getAttributeValue(name))));
    }

    private List<AccessPointMeasurement> parseAccessPointMeasurements(Element element) {
        List<AccessPointMeasurement> results = new ArrayList<AccessPointMeasurement>();
        if (element != null) {
            Elements elements = element
                    .getChildElements("accessPointMeasurement");
            for (int i = 0; i < elements.size(); i++) {
                results.add(AccessPointMeasurementParser.parse(elements.get(i)));
            }
        }
        return results;
    }

    /**
     * startTime is parsed with the UTC format. A ParseException is rethrown unchecked and aborts
     * the survey parse. The interval is closed and lasts "duration" milliseconds.
     */
    private TimeInterval parseTimeInterval(Element element) {
        TimePoint startTime;
        try {
            startTime = TimePoint.from(UTCDateTimeFormat.parse(element
                    .getAttributeValue("startTime")));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Duration duration = parseDuration(element, "duration");
        return TimeInterval.closed(startTime, startTime.plus(duration));
    }

    private Duration parseDuration(Element element, String name) {
        return Duration.milliseconds(Long.valueOf(element
                .getAttributeValue(name)));
    }

    /**
     * Route points keep document order, and each time is an offset from the recording start.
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
        // The position comes from PositionParser, and the "time" attribute is a millisecond
        // offset.
        return new DefaultRoutePoint(positionParser.positionFrom(element),
                baseTime.plus(parseDuration(element, "time")));
    }

    /**
     * Holds one part's frequency range, resolution, dwell time and step count until its spectra
     * are read. The step count drives the data offsets for both storage types.
     */
    private class SpectrumPartMeta {
        private final FrequencyInterval frequencyInterval;
        private final Frequency stepResolution;
        private final long stepDwellTimeNanos;
        private final int stepCount;

        public SpectrumPartMeta(FrequencyInterval frequencyInterval,
                                Frequency stepResolution,
                                long stepDwellTimeNanos,
                                int stepCount) {
            this.frequencyInterval = frequencyInterval;
            this.stepResolution = stepResolution;
            this.stepDwellTimeNanos = stepDwellTimeNanos;
            this.stepCount = stepCount;
        }
    }
}
