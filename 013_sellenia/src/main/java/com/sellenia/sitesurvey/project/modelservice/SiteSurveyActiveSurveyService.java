/*
 * Exposes site survey recordings through the model service ActiveSurveyService interface as ping
 * sessions, throughput sessions and association intervals. Each is produced by walking the surveys
 * in the SurveyRepository and wrapping each recorded item as it is reached. Association intervals
 * also resolve a scanning unit UUID and a logical signal source UUID through wifiIdData, searching
 * the survey's own access point measurements first and the AccessPointRepository second.
 * Throughput and association intervals use two look-ahead iterators that flatten per-survey
 * iterators into one sequence.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.ping.ActiveSurveyService;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.DefaultAssociation;
import com.sellenia.modelservice.ping.DefaultAssociationInterval;
import com.sellenia.modelservice.ping.Ping;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.modelservice.throughput.DefaultThroughputSessionSettings;
import com.sellenia.modelservice.throughput.Throughput;
import com.sellenia.modelservice.throughput.ThroughputSession;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.google.common.collect.Lists;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class SiteSurveyActiveSurveyService implements ActiveSurveyService {

    private final SurveyRepository repository;

    /**
     * Supplies the UUIDs for scanning units and access point measurements that are placed into
     * converted associations.
     */
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;

    /**
     * Fallback source of access point measurements when a BSSID is not among the survey's own
     * measurements.
     */
    private final AccessPointRepository accessPointRepository;

    public SiteSurveyActiveSurveyService(final SurveyRepository repository,
                                         final AccessPointRepository accessPointRepository,
                                         final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData) {
        this.repository = repository;
        this.accessPointRepository = accessPointRepository;
        this.wifiIdData = wifiIdData;
    }

    /**
     * Each ping session is paired with its survey in a SimpleEntry so that the converted session
     * can report the survey id. Because streams are lazy, a session and its pings are converted
     * only when the iterator reaches it.
     */
    @Override
    public Iterator<PingSession> allPingSessions() {
        return repository.stream()
                .flatMap(survey ->
                                survey.getRecording().pingSessions()
                                        .map(pingSession -> new AbstractMap.SimpleEntry<>(survey, pingSession))
                )
                .map(e -> createModelServicePingSession(e.getValue(), e.getKey()))
                .iterator();
    }

    /**
     * The specification copies each survey's throughput sessions into a list just to test for
     * emptiness. ThroughputSessionIterator would skip surveys without sessions on its own, so this
     * pre-filter only narrows the surveys it walks.
     */
    @Override
    public Iterator<ThroughputSession> allThroughputSessions() {
        //QUESTION is something in site survey more lazy?
        final Iterator<Survey> surveysWithThroughputSession = repository.findAll(new Specification<Survey>() {
            @Override
            public boolean matches(Survey t) {
                return Lists.newArrayList(t.getRecording().throughputSessionIterator()).isEmpty() == false;
            }
        });

        return new ThroughputSessionIterator(surveysWithThroughputSession);

    }

    /**
     * All surveys are passed; surveys without association intervals are skipped inside the
     * iterator.
     */
    @Override
    public Iterator<AssociationInterval> allAssociationIntervals() {
        return new AssociationIntervalIterator(repository.findAll());
    }

    /**
     * Converts every ping of the session eagerly, in recording order. A received reply keeps its
     * round-trip time in nanoseconds, while no-reply and send-failed pings keep only their
     * sequence and send time. Any other status throws IllegalArgumentException, which aborts
     * conversion of the whole session.
     */
    private static List<Ping> mapPings(com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession) {
        List<Ping> result = new ArrayList<>();
        Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.Ping> pings = pingSession.getPings();
        while (pings.hasNext()) {
            com.sellenia.sitesurvey.model.survey.recording.ping.Ping next = pings.next();
            com.sellenia.sitesurvey.model.survey.recording.ping.Ping.Status status = next.getStatus();
            switch (status) {
                case REPLY_RECEIVED: {
                    result.add(Ping.create(next.getSequence(), next.getSendSystemTime().asJavaUtilDate(), next.getRtt().getValueInNanos()));
                    break;
                }
                case NO_REPLY: {
                    result.add(Ping.createWithNoReply(next.getSequence(), next.getSendSystemTime().asJavaUtilDate()));
                    break;
                }
                case SEND_FAILED: {
                    result.add(Ping.createWithSendingFailed(next.getSequence(), next.getSendSystemTime().asJavaUtilDate()));
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown Status:" + status);
                }
            }
        }

        return result;
    }

    private PingSession createModelServicePingSession(
            com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession,
            Survey survey) {
        return new PingSession() {

            // Built once when the session object is created, so every allPings call iterates the
            // same converted list, and toString reports its size.
            final List<Ping> pings = mapPings(pingSession);

            @Override
            public UUID getSurveyRouteId() {
                return survey.getId().toUuid();
            }

            @Override
            public Iterator<Ping> allPings() {
                return pings.iterator();
            }

            @Override
            public String toString() {
                return String.format("PingSession<survey: %s, pings: %s>", survey.getSurveyNote().getName(), pings.size());
            }
        };
    }

    /**
     * The scanning unit becomes a UUID and BSSID, ESSID and channel are copied. The BSSID is also
     * resolved to a logical signal source id. Tx and rx rates are given in megabits per second, or
     * NaN when unknown.
     */
    private AssociationInterval createModelServiceAssociationInterval(
            com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval associationInterval,
            Survey survey) {

        Association mAssociation = associationInterval.getAssociation();

        com.sellenia.modelservice.ping.Association modelserviceAssociation =
                new DefaultAssociation(
                        wifiIdData.getScanningUnitUUIDProvider().getId(mAssociation.getScanningUnit()),
                        mAssociation.getBssid(),
                        mAssociation.getEssid(),
                        mAssociation.getChannel(),
                        getLogicalSignalSourceIdFrom(mAssociation.getBssid(), survey),
                        mAssociation.getTxDataRate().isKnown() ? mAssociation.getTxDataRate().toMegabitsPerSecond() : Double.NaN,
                        mAssociation.getRxDataRate().isKnown() ? mAssociation.getRxDataRate().toMegabitsPerSecond() : Double.NaN);

        TimeInterval interval = associationInterval.getTimeInterval();
        // An interval with no upper limit is mapped to a zero-length interval whose end equals its
        // start; for example, a start at 10:00 with no end gives 10:00 to 10:00.
        if (interval.hasUpperLimit()) {
            return new DefaultAssociationInterval(
                    interval.start().asJavaUtilDate(),
                    interval.end().asJavaUtilDate(),
                    modelserviceAssociation,
                    survey.getId().toUuid());
        }

        return new DefaultAssociationInterval(interval.start().asJavaUtilDate(),
                interval.start().asJavaUtilDate(), modelserviceAssociation, survey.getId().toUuid());
    }

    /**
     * The first MAC match wins: the survey's own measurements are searched before every
     * measurement of every Wi-Fi radio in the repository. The result is empty when the BSSID is
     * absent or nothing matches.
     */
    private Optional<UUID> getLogicalSignalSourceIdFrom(Optional<MACAddress> bssid, Survey survey) {
        if (bssid.isPresent() == false) {
            return Optional.empty();
        }

        MACAddress mac = bssid.get();

        //It's most likely that the device is one that was seen in this survey
        for (Iterator<AccessPointMeasurement> it = survey.findAllAccessPointMeasurements(); it.hasNext(); ) {
            AccessPointMeasurement apm = it.next();

            if (apm.getMac().equals(mac)) {
                UUID apmId = wifiIdData.getAccessPointMeasurementUUIDProvider().getId(apm);
                return Optional.of(apmId);
            }
        }

        //bad luck, we have to look through all devices, although they might all deleted in the context of a different survey
        // FIXME if there are several apm for the mac, we use only the first, which might not be the consistent one
        //       - i suggest we try something like survey.findAccessPointMeasurements(basename) or a new repository method
        //         Iterator<AccessPointMeasurement> findAccessPointMeasurements(basename)
        for (AccessPointMeasurement apm : accessPointRepository.wifiRadios()
                .flatMap(wifiRadio -> wifiRadio.accessPointMeasurements()).collect(Collectors.toList())) {
            // The repository measurements are collected into a full list before the search, so the
            // whole list is built even when an early entry matches.
            if (apm.getMac().equals(mac)) {
                UUID apmId = wifiIdData.getAccessPointMeasurementUUIDProvider().getId(apm);
                return Optional.of(apmId);
            }
        }

        return Optional.empty();
    }

    private Throughput createModelServiceThroughput(com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput throughput) {
        // Each getter reads through to the recorded throughput at call time, converting start and
        // end times to a new Date on every call.
        return new Throughput() {
            @Override
            public boolean isSuccess() {
                return throughput.isSuccess();
            }

            @Override
            public Date getStartTime() {
                return throughput.getStartTime().asJavaUtilDate();
            }

            @Override
            public int getPackets() {
                return throughput.getPackets();
            }

            @Override
            public int getOutOfOrder() {
                return throughput.getOutOfOrder();
            }

            @Override
            public double getJitterInSeconds() {
                return throughput.getJitterInSeconds();
            }

            @Override
            public int getErrors() {
                return throughput.getErrors();
            }

            @Override
            public Date getEndTime() {
                return throughput.getEndTime().asJavaUtilDate();
            }

            @Override
            public long getBitsPerSecond() {
                return throughput.getBitsPerSecond();
            }
        };
    }

    private ThroughputSession createModelServiceThroughputSession(
            final com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession throughputSession,
            final Survey survey) {
        return new ThroughputSession() {

            @Override
            public UUID getSurveyRouteId() {
                return survey.getId().toUuid();
            }

            @Override
            public ThroughputSessionSettings getSettings() {
                // Settings are built anew on each call: the UDP flag is true only for protocol
                // UDP, the outbound flag only for direction OUTBOUND, and the data rate is passed
                // as is.
                return new DefaultThroughputSessionSettings(
                        throughputSession.getProtocol() == ActiveSurveyProtocol.UDP,
                        throughputSession.getDirection() == ActiveSurveyDirection.OUTBOUND,
                        throughputSession.getDataRate());
            }


            @Override
            public Iterator<Throughput> allThroughputs() {
                final Iterator<com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput> t =
                        throughputSession.getThroughputsIterator();
                // Converts one recorded throughput per next call and delegates hasNext; remove is
                // not overridden, so the Iterator default throws UnsupportedOperationException.
                return new Iterator<Throughput>() {
                    @Override
                    public boolean hasNext() {
                        return t.hasNext();
                    }

                    @Override
                    public Throughput next() {
                        return createModelServiceThroughput(t.next());
                    }
                };
            }
        };
    }

    /**
     * A look-ahead iterator: the constructor prefetches the first session, hasNext tests whether a
     * prefetched session exists, and next returns it and prefetches the following one. Once the
     * surveys are exhausted, next returns null.
     */
    private class ThroughputSessionIterator implements Iterator<ThroughputSession> {

        private final Iterator<Survey> surveysWithThroughputSession;

        /**
         * Null until the first survey is taken in moveToNext.
         */
        private Iterator<com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession> currIt = null;

        private Survey currSurvey = null;

        private ThroughputSession next = null;

        private ThroughputSessionIterator(Iterator<Survey> surveysWithThroughputSession) {
            this.surveysWithThroughputSession = surveysWithThroughputSession;
            moveToNext();
        }

        @Override
        public boolean hasNext() {
            return this.next != null;
        }

        @Override
        public ThroughputSession next() {
            final ThroughputSession retVal = this.next;
            moveToNext();
            return retVal;
        }

        /**
         * Converts the next session of the current survey when one exists, otherwise moves to the
         * next survey and retries, and clears next when no surveys remain. For example, with S1
         * holding no sessions and S2 holding two, S1 is skipped, S2's two sessions follow, and
         * then next becomes null.
         */
        private void moveToNext() {
            while (true) {
                if (this.currIt != null && this.currIt.hasNext()) {
                    next = createModelServiceThroughputSession(this.currIt.next(), this.currSurvey);
                    return;
                } else if (surveysWithThroughputSession.hasNext()) {
                    this.currSurvey = surveysWithThroughputSession.next();
                    this.currIt = this.currSurvey.getRecording().throughputSessionIterator();
                } else {
                    this.next = null;
                    break;
                }
            }
        }
    }

    /**
     * Same look-ahead pattern as ThroughputSessionIterator, but it walks every survey's
     * association intervals and converts each with its survey for id lookup.
     */
    private class AssociationIntervalIterator implements Iterator<AssociationInterval> {

        private final Iterator<Survey> surveysIt;

        private Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval> currIt = null;

        private Survey currSurvey = null;

        private AssociationInterval next = null;

        private AssociationIntervalIterator(Iterator<Survey> surveysIt) {
            this.surveysIt = surveysIt;
            moveToNext();
        }

        @Override
        public boolean hasNext() {
            return this.next != null;
        }

        @Override
        public AssociationInterval next() {
            final AssociationInterval retVal = this.next;
            moveToNext();
            return retVal;
        }

        /**
         * Surveys whose association interval iterator is empty are passed over inside the loop
         * without producing an element.
         */
        private void moveToNext() {
            while (true) {
                if (this.currIt != null && this.currIt.hasNext()) {
                    next = createModelServiceAssociationInterval(this.currIt.next(), this.currSurvey);
                    return;
                } else if (surveysIt.hasNext()) {
                    this.currSurvey = surveysIt.next();
                    this.currIt = this.currSurvey.getRecording().associationIntervalIterator();
                } else {
                    this.next = null;
                    break;
                }
            }
        }
    }
}
