/*
 * Serves the signal-strength measurements of a site survey domain lazily. It chains iterators over
 * surveys, then their scannings, then each scanning's measurements, and does the work only as the
 * caller advances. Each measurement is filtered by an access point specification, normalized with
 * its card's conversion function, and given a belief from the route and any overriding channel. It
 * is dropped when create() returns null. Walls, materials and link points come from a structure
 * service built with the same map specification, ping sessions from a ping service, and map images
 * and algorithm data from the domain and the binary store.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.CollatingIterator;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.iterator.UpcastingIterator;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.MimoData;
import com.sellenia.modelservice.SignalMeasurement;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.Wall;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LazyModelService extends EsxModelService {

    private final ConversionFunctionProvider conversionFunctionProvider;

    /**
     * Builds a service that accepts every survey and, through the five-argument constructor, every
     * map except those matched by NullMapSpecification.
     */
    public static LazyModelService createLazyModelService(final SiteSurveyDomain source,
                                                          final ConversionFunctionProvider conversionFunctionProvider,
                                                          final BinaryStore binaryStore,
                                                          final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        return new LazyModelService(source, conversionFunctionProvider, alwaysMatchSurvey(), binaryStore, accessPointMeasurementIdManager);
    }

    private static Specification<AccessPointMeasurement> alwaysMatchAccessPointMeasurement() {
        return FixedBooleanSpecification.alwaysMatch();
    }

    private static Specification<Survey> alwaysMatchSurvey() {
        return FixedBooleanSpecification.alwaysMatch();
    }

    /**
     * Narrows the given map specification so that maps matched by NullMapSpecification are
     * rejected as well.
     */
    private static Specification<Map> excludeNullMap(final Specification<Map> from) {
        return new AndSpecification<Map>(from,
                new NotSpecification<Map>(NullMapSpecification.INSTANCE));
    }

    private static Specification<Map> alwaysMatchMap() {
        return new AndSpecification<Map>(FixedBooleanSpecification.alwaysMatch(),
                new NotSpecification<Map>(NullMapSpecification.INSTANCE));
    }

    private final SiteSurveyDomain source;
    private final Specification<AccessPointMeasurement> accessPointMeasurementSpecification;
    private final Specification<Survey> surveySpec;
    private SiteSurveyEnvironmentStructureService environtmentStructureService;
    private final Specification<Map> mapSpecification;
    /**
     * Channel to report for each access point measurement whose radio has an overriding channel
     * configuration. It is filled once in the constructor, so radios added to the repository later
     * get no entry.
     */
    private final java.util.Map<AccessPointMeasurement, Channel> overridenChannels;
    private final BinaryStore binaryStore;
    private final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    private final SiteSurveyPingService siteSurveyPingService;

    public LazyModelService(final SiteSurveyDomain source,
                            final ConversionFunctionProvider conversionFunctionProvider,
                            final Specification<Survey> surveySpec,
                            final BinaryStore binaryStore,
                            final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        // Defaults the map specification to every map but the null map.
        this(source, conversionFunctionProvider, surveySpec, excludeNullMap(alwaysMatchMap()), binaryStore, accessPointMeasurementIdManager);
    }

    public LazyModelService(final SiteSurveyDomain source,
                            final ConversionFunctionProvider conversionFunctionProvider,
                            final Specification<Survey> surveySpec,
                            final Specification<Map> mapSpecification,
                            final BinaryStore binaryStore,
                            final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        this.mapSpecification = mapSpecification;
        this.binaryStore = binaryStore;
        this.accessPointMeasurementIdManager = accessPointMeasurementIdManager;
        this.source = source;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.accessPointMeasurementSpecification = alwaysMatchAccessPointMeasurement();
        this.surveySpec = surveySpec;
        // The structure service receives the same map specification as this service, so walls,
        // link points and materials are served under that filter.
        this.environtmentStructureService = new SiteSurveyEnvironmentStructureService(source.getWallPointRepository(), 
                source.getWallSegmentRepository(), source.getWallTypeRepository(), mapSpecification);
        // Must come after source is assigned, since building the mapping reads the access point
        // repository through it.
        this.overridenChannels = createAccessPointMeasurementOverridenChannelMapping();
        this.siteSurveyPingService = new SiteSurveyPingService(source.getSurveyRepository());
    }

    private java.util.Map<AccessPointMeasurement, Channel> createAccessPointMeasurementOverridenChannelMapping() {
        java.util.Map<AccessPointMeasurement, Channel> results = new HashMap<AccessPointMeasurement, Channel>();
        Iterator<DefaultRadio> iter = source.getCompositeAccessPointRepository().findAllMeasuredRadios();
        while(iter.hasNext()) {
            DefaultRadio eachAccessPoint = iter.next();
            ChannelConfiguration channelConfiguration = eachAccessPoint.getChannelConfiguration();
            // Radios without an overriding configuration add nothing. An overriding one adds an
            // entry for every access point measurement of that radio, all with the same channel.
            if (!(channelConfiguration instanceof OverridingChannelConfiguration)) {
                continue;
            }
            OverridingChannelConfiguration conf = (OverridingChannelConfiguration) channelConfiguration;
            for (AccessPointMeasurement each : eachAccessPoint.listAccessPointMeasurements()) {
                results.put(each, conf.getChannel());
            }
        }
        return results;
    }


    @Override
    public Iterator<SignalMeasurement> allSignalMeasurements() {
        return new UpcastingIterator(allSignalStrengthMeasurements());
    }

    /**
     * Each call creates its own IdFactory, so ids handed out while walking one iterator do not
     * advance those of another.
     */
    @Override
    public Iterator<SignalStrengthMeasurement> allSignalStrengthMeasurements() {
        Iterator<Survey> surveyIterator = source.getSurveyRepository().findAll();
        return measurementsOfSurveys(surveyIterator, new IdFactory());
    }


    /**
     * Chains the measurement iterators of the surveys in repository order. The one idFactory is
     * shared by all surveys of this walk, so scanning ids follow walk order.
     */
    private CollatingIterator<SignalStrengthMeasurement, Survey> measurementsOfSurveys(final Iterator<Survey> surveyIterator, final IdFactory idFactory) {
        return new CollatingIterator<SignalStrengthMeasurement, Survey>(surveyIterator) {

            @Override
            protected Iterator<SignalStrengthMeasurement> iteratorFrom(Survey survey) {
                return measurementsOfSurvey(survey, idFactory);
            }
        };
    }


    private Iterator<SignalStrengthMeasurement> measurementsOfSurvey(final Survey survey, final IdFactory idFactory) {
        // A rejected survey still advances the id factory by its scanning count, the number of
        // create() calls its scannings would have made. This keeps the ids drawn for later
        // surveys' scannings in step whether or not this survey is skipped.
        if (!surveySpec.matches(survey)) {
            idFactory.forward(survey.getRecording().getScanningCount());
            return EmptyIterator.getInstance();
        }
        return new CollatingIterator<SignalStrengthMeasurement, Scanning>(survey.getRecording().scanningIterator()) {

            @Override
            protected Iterator<SignalStrengthMeasurement> iteratorFrom(Scanning scanning) {
                return measurementsOfScanning(scanning, survey, idFactory);
            }
        };
    }

    /**
     * Pipeline for one scanning: keep measurements whose access point measurement passes the
     * specification, build a SignalStrengthMeasurement from each, then drop the nulls create()
     * returns. The scanning id is drawn once here, so every measurement of the scanning shares it.
     */
    private Iterator<SignalStrengthMeasurement> measurementsOfScanning(Scanning scanning, Survey survey, IdFactory scanningIdFactory) {
        // The conversion function is chosen per card, so all measurements of one scanning are
        // normalized the same way.
        ConversionFunction conversionFunction = conversionFunctionProvider.getFunction(scanning.getCard());
        FilteringIterator<Measurement> filteringIterator = new FilteringIterator<Measurement>(
                scanning.measurements(), createMeasurementSpecification());
        Transformer<Measurement, SignalStrengthMeasurement> measurementTransformer = create(
                survey, conversionFunction, beliefFrom(survey, scanning), scanningIdFactory.create());
        TransformingIterator<SignalStrengthMeasurement, Measurement> convertedIterator = new TransformingIterator<SignalStrengthMeasurement, Measurement>(
                filteringIterator, measurementTransformer);

        // Removes the null results create() gives when conversion has no value or an overridden
        // channel rules the measurement out.
        Specification<SignalStrengthMeasurement> nullRejectingSpecification = new Specification<SignalStrengthMeasurement>() {

            public boolean matches(SignalStrengthMeasurement t) {
                return t != null;
            }
        };

        Iterator<SignalStrengthMeasurement> filteredByConversionIterator = new FilteringIterator<SignalStrengthMeasurement>(
                convertedIterator, nullRejectingSpecification);

        return filteredByConversionIterator;
    }


    /**
     * Belief is 0 when the route reports unknown positions in the scanning's time interval,
     * otherwise 1. No other value is produced.
     */
    private float beliefFrom(Survey survey, Scanning scanning) {
        Route route = survey.getRecording().getRoute();
        if (route.includesUnknownPositions(scanning.getTimeIterval())) {
            return 0;
        }
        return 1;
    }


    /**
     * Always yields an empty iterator; no statistics are derived from the domain.
     */
    public Iterator<SignalStatistics> allLogicalSignalSourceStatistics() {
        return EmptyIterator.EMPTY;
    }


    /**
     * Returns one converted measurement, or null to have it dropped by the filter in
     * measurementsOfScanning.
     */
    private SignalStrengthMeasurement create(Measurement source, long surveyId, long scanningId, float belief, ConversionFunction conversionFunction) {
        AccessPointMeasurement accessPointMeasurement = source.getAccessPointMeasurement();
        StationMeasurement stationMeasurement = source.getStationMeasurement();
        
        // The int cast truncates the dBm value before conversion, e.g. -67.8 becomes -67. A null
        // result means the function gives no value for that reading.
        Double signal = conversionFunction.convert((int) stationMeasurement.getSignalStrength().dBmValue());
        if (signal == null) {
            return null;
        }
        // An overriding channel replaces the measured one, and then only measurements taken on the
        // access point's channel are kept. Without an override the station's measured channel is
        // used and nothing is dropped at this step.
        Channel channel = overridenChannels.get(source.getAccessPointMeasurement());
        if (channel == null) {
            channel = source.getStationMeasurement().getChannel();
        } else if (!source.isMeasuredOnAccessPointChannel()) {
            return null;
        }
        Date timeStamp = stationMeasurement.getTimestamp().asJavaUtilDate();
        long logicalSignalSourceId = accessPointMeasurementIdManager.getId(accessPointMeasurement);
        
        // Integer.MIN_VALUE marks unknown noise in the built measurement. Known noise is truncated
        // to whole dBm like the signal.
        int noise = Integer.MIN_VALUE;
        if (stationMeasurement.getNoise().isKnown()) {
            noise = (int) stationMeasurement.getNoise().dBmValue();
        }
        
        // MIMO data is attached only when the station measurement holds something other than the
        // NullMimoData instance; otherwise the constructor without MIMO data is used.
        if (!NullMimoData.INSTANCE.equals(stationMeasurement.getMimoData())) {
            return new SignalStrengthMeasurement(
                    surveyId,
                    timeStamp,
                    scanningId,
                    logicalSignalSourceId,
                    signal.doubleValue(),
                    channel.getNumber(),
                    belief,
                    noise,
                    createMimoData(stationMeasurement.getMimoData())
                    );
        }
        return new SignalStrengthMeasurement(
                surveyId,
                timeStamp,
                scanningId,
                logicalSignalSourceId,
                signal.doubleValue(),
                channel.getNumber(),
                belief,
                noise);
    }

    private MimoData createMimoData(
            com.sellenia.sitesurvey.model.survey.scanning.MimoData mimoData) {
        return new MimoData(
                dbmsFromPowers(mimoData.getControlChannelRssiList()),
                dbmsFromPowers(mimoData.getExtensionChannelRssiList()));
    }

    /**
     * Converts each power to dBm in list order; an empty list gives an empty list.
     */
    private List<Double> dbmsFromPowers(List<Power> powers) {
        List<Double> result = new ArrayList<Double>();
        for (Power each : powers) {
            result.add(Double.valueOf(each.dBmValue()));
        }
        return result;
    }

    /**
     * Captures survey, conversion function, belief and scanning id, so every measurement of one
     * scanning is built with the same values. The survey id is read from the survey on each call.
     */
    private Transformer<Measurement, SignalStrengthMeasurement> create(final Survey survey,
            final ConversionFunction conversionFunction, final float finalBelief, final long scanningId) {

        return new Transformer<Measurement, SignalStrengthMeasurement>() {

            public SignalStrengthMeasurement transform(Measurement source) {
                return LazyModelService.this.create(source, survey.getId().toLong(), scanningId, finalBelief, conversionFunction);
            }
        };
    }

    /**
     * Delegates to the access point measurement specification, which the constructor sets to
     * always match, so every measurement passes this filter.
     */
    private Specification<Measurement> createMeasurementSpecification() {
        return new Specification<Measurement>() {

            public boolean matches(Measurement t) {
                return accessPointMeasurementSpecification.matches(t.getAccessPointMeasurement());
            }
        };
    }


    /**
     * Builds a second service over the same domain whose survey specification comes from the given
     * ids. It then copies over this service's scannings and map position measurements whose survey
     * id is in the set. The subset's signal measurements are produced lazily from the domain
     * through that specification.
     */
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(
            Set<Long> subsetSurveyIds) {
        LazyModelService subset = new LazyModelService(source, conversionFunctionProvider, new SurveyIdSpec(subsetSurveyIds), mapSpecification, this.binaryStore, accessPointMeasurementIdManager);

        Iterator<com.sellenia.modelservice.Scanning> iter = allScannings();
        while(iter.hasNext()) {
            com.sellenia.modelservice.Scanning scanning = iter.next();
            if (subsetSurveyIds.contains(scanning.getSurveyId())) {
                subset.addScanning(scanning);
            }
        }

        Iterator<MapPositionMeasurement> allMapPositionMeasurements = allMapPositionMeasurements();
        while(allMapPositionMeasurements.hasNext()) {
            MapPositionMeasurement mapPositionMeasurement = allMapPositionMeasurements.next();
            if (subsetSurveyIds.contains(mapPositionMeasurement.getSurveyId())) {
                subset.addMapPositionMeasurement(mapPositionMeasurement);
            }
        }
        return subset;
    }


    @Override
    public Iterator<Material> allMaterials() {
        return environtmentStructureService.allMaterials();
    }


    @Override
    public Iterator<LinkPoint> allWallLinkPoints() {
        return environtmentStructureService.allWallLinkPoints();
    }

    @Override
    public Iterator<Wall> allWalls() {
        return environtmentStructureService.allWalls();
    }


    /**
     * Looks the map up in the domain by id and returns the stream ImageIOCompatibleStreamVisitor
     * builds over its image resource.
     */
    @Override
    public InputStream openImageAsStream(long mapId) throws IOException {
        return ImageIOCompatibleStreamVisitor.createCompatibleInputStream(
                source.getMapRepository().get(new ID(mapId)).getImageResource());
    }


    @Override
    public InputStream openAlgorithmDataInputStream(String name)
            throws IOException {
        // A missing record is rethrown as an IOException with the RecordNotFoundException as its
        // cause, fitting the declared exception.
        try {
            return binaryStore.openAlgorithmDataInputStream(name);

        } catch (RecordNotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Iterator<PingSession> allPingSessions() {
        return this.siteSurveyPingService.allPingSessions();
    }

}
