/*
 * Exposes a site-survey domain model through the EsxModelService interface, building Wi-Fi and BLE
 * signal-strength measurements on demand from chained filtering, transforming and collating
 * iterators instead of copying them up front. Construction wires two helper services from the
 * domain's repositories: one answers wall, material, attenuation-area and hole queries, the other
 * answers ping, throughput and association queries. The constructor also builds a channel-override
 * map once. A track filter (surveyTrackSpec) decides which tracks yield measurements, and an
 * access-point filter (selectedAccessPointMeasurementSpec) decides which measurements inside a
 * scanning pass. getSurveyMeasurementServiceSubset builds a second instance over the same domain,
 * restricted to chosen track ids, and copies the matching surveys, scannings and position
 * measurements into it.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.CollatingIterator;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.AttenuationArea;
import com.sellenia.modelservice.BleSignalStrengthMeasurement;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.HoleInFloor;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.Wall;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.modelservice.imp.esx.MapSlotSizeProvider;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.modelservice.spectrum.SpectrumSweep;
import com.sellenia.modelservice.throughput.ThroughputSession;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleStationMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Counter;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The superclass receives the receiver height, resolution, slot size, prediction normalization, id
 * mapper and extrapolation mode; this class supplies the survey data behind them.
 */
public class LazyModelService extends EsxModelService {

    /**
     * Domain model that every query reads from; the iterators returned here walk its repositories
     * rather than a cached copy.
     */
    private final SiteSurveyDomain source;
    private final ConversionFunctionProvider conversionFunctionProvider;
    /**
     * Per-technology track filter; a track it rejects yields an empty measurement iterator even
     * when its id is found.
     */
    private final RadioTechnologySpecificationCapsule<Track, BleTrack> surveyTrackSpec;
    /**
     * Built once in the constructor from the domain's wall, attenuation-area and hole repositories
     * together with mapSpecification.
     */
    private SiteSurveyEnvironmentStructureService environtmentStructureService;
    /**
     * In both the factory and the constructor without a map argument, this is wrapped so that any
     * map matched by NullMapSpecification fails.
     */
    private final Specification<Map> mapSpecification;
    /**
     * Built once at construction, so later changes to radio channel configurations in the domain
     * are not reflected here.
     */
    private final java.util.Map<AccessPointMeasurement, Channel> overridenChannels;
    private final BinaryStore binaryStore;
    private final SiteSurveyActiveSurveyService siteSurveyPingService;
    /**
     * A difference view switches RSSI conversion to the identity function.
     */
    private final VisualizationViewAsType viewAsType;
    /**
     * Supplies the logical signal source UUID stored in each Wi-Fi measurement.
     */
    private RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    /**
     * Supplies the logical signal source UUID stored in each BLE measurement.
     */
    private RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    /**
     * Per-technology filter applied to each measurement's access point or device measurement
     * before conversion.
     */
    private RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec;

    // Just to shorten the parameter list.
    public static LazyModelService createLazyModelService(
            SiteSurveyDomain source,
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            BinaryStore binaryStore,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            double receiverHeightM,
            VisualizationResolutionSetting globalAccuracySettingM,
            MapSlotSizeProvider mapSlotSizeProvider,
            RssiConversionFunctionSet predictionNormalization,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        // Uses a track spec that accepts every track, and a map spec that accepts any map not
        // matched by NullMapSpecification.
        return new LazyModelService(
                source,
                conversionFunctionProvider,
                viewAsType,
                RadioTechnologySpecificationCapsule.alwaysMatchSurveyTrack(),
                excludeNullMap(alwaysMatchMap()),
                binaryStore,
                wifiIdData,
                bleIdData,
                selectedAccessPointMeasurementSpec,
                receiverHeightM,
                globalAccuracySettingM,
                mapSlotSizeProvider,
                predictionNormalization,
                new DomainToModelIdMapper(),
                inputExtrapolationMode);
    }

    /**
     * Despite the name, this is alwaysMatch AND NOT NullMapSpecification, so maps matched by
     * NullMapSpecification are rejected.
     */
    private static Specification<Map> alwaysMatchMap() {
        return new AndSpecification<Map>(
                FixedBooleanSpecification.<Map>alwaysMatch(),
                new NotSpecification<>(NullMapSpecification.INSTANCE));
    }

    /**
     * Same as the main constructor, except that the map filter is fixed to
     * excludeNullMap(alwaysMatchMap()).
     */
    public LazyModelService(SiteSurveyDomain source,
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologySpecificationCapsule<Track, BleTrack> surveyTrackSpec,
            BinaryStore binaryStore,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            double receiverHeightM,
            VisualizationResolutionSetting globalAccuracySettingM,
            MapSlotSizeProvider mapSlotSizeProvider,
            RssiConversionFunctionSet predictionNormalization,
            DomainToModelIdMapper domainToModelIdMapper,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        this(source,
                conversionFunctionProvider,
                viewAsType,
                surveyTrackSpec,
                excludeNullMap(alwaysMatchMap()),
                binaryStore,
                wifiIdData,
                bleIdData,
                selectedAccessPointMeasurementSpec,
                receiverHeightM,
                globalAccuracySettingM,
                mapSlotSizeProvider,
                predictionNormalization,
                domainToModelIdMapper,
                inputExtrapolationMode);
    }

    /**
     * ANDs the given spec with NOT NullMapSpecification, so any map matched by
     * NullMapSpecification fails whatever from returns.
     */
    private static Specification<Map> excludeNullMap(Specification<Map> from) {
         return new AndSpecification<Map>(
                         from,
                         new NotSpecification<>(NullMapSpecification.INSTANCE));
    }

    public LazyModelService(
            SiteSurveyDomain source,
            ConversionFunctionProvider conversionFunctionProvider,
            VisualizationViewAsType viewAsType,
            RadioTechnologySpecificationCapsule<Track, BleTrack> surveyTrackSpec,
            Specification<Map> mapSpecification,
            BinaryStore binaryStore,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
            double receiverHeightM,
            VisualizationResolutionSetting globalAccuracySettingM,
            MapSlotSizeProvider mapSlotSizeProvider,
            RssiConversionFunctionSet predictionNormalization,
            DomainToModelIdMapper domainToModelIdMapper,
            ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue inputExtrapolationMode) {
        // The superclass keeps the prediction settings and the id mapper; the accessors used in
        // getSurveyMeasurementServiceSubset read them back.
        super(receiverHeightM, globalAccuracySettingM, mapSlotSizeProvider, predictionNormalization, domainToModelIdMapper, inputExtrapolationMode);
        this.viewAsType = viewAsType;
        this.mapSpecification = mapSpecification;
        this.binaryStore = binaryStore;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.selectedAccessPointMeasurementSpec = selectedAccessPointMeasurementSpec;
        this.source = source;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.surveyTrackSpec = surveyTrackSpec;
        // Uses the constructor arguments directly, so it does not depend on the field assignments
        // above it.
        this.environtmentStructureService = new SiteSurveyEnvironmentStructureService(
                source.getWallPointRepository(),
                source.getWallSegmentRepository(),
                source.getWallTypeRepository(),
                source.getAttenuationAreaRepository(),
                source.getAttenuationAreaTypeRepository(),
                source.getHoleInFloorRepository(),
                mapSpecification,
                domainToModelIdMapper);
        // Reads this.source, so it must stay after the assignment of source above; moved earlier,
        // it would dereference a null field.
        this.overridenChannels = createAccessPointMeasurementOverridenChannelMapping();
        // Wi-Fi id data is passed in so that the active-survey results use the same access point
        // UUIDs as the signal measurements.
        this.siteSurveyPingService = new SiteSurveyActiveSurveyService(source.getSurveyRepository(),
                source.getAccessPointRepository(),
                wifiIdData);
    }

    /**
     * Walks every measured Wi-Fi radio, and for radios whose configuration is an
     * OverridingChannelConfiguration maps each of their access point measurements to the override
     * channel. Radios with any other configuration add nothing. If one measurement appears under
     * two overriding radios, the later put wins.
     */
    private java.util.Map<AccessPointMeasurement, Channel> createAccessPointMeasurementOverridenChannelMapping() {
        java.util.Map<AccessPointMeasurement, Channel> results = new HashMap<>();
        Iterator<MeasuredWifiRadio> iter = this.source.getAccessPointRepository().measuredWifiRadios().iterator();
        while (iter.hasNext()) {
            MeasuredWifiRadio eachRadio = iter.next();
            ChannelConfiguration channelConfiguration = eachRadio.getChannelConfiguration();
            if (channelConfiguration instanceof OverridingChannelConfiguration) {
                final OverridingChannelConfiguration conf = (OverridingChannelConfiguration) channelConfiguration;
                // conf is a final local so the lambda can capture it.
                eachRadio.accessPointMeasurements().forEach(apm -> results.put(apm, conf.getChannel()));
            }
        }
        return results;
    }

    /**
     * Linear search over every survey and every Wi-Fi track for the first track whose binary file
     * id, as a UUID, equals surveyTrackID. The track id used by the model is therefore that binary
     * file UUID.
     */
    @Override
    public Iterator<SignalStrengthMeasurement> allWifiSignalStrengthMeasurements(UUID surveyTrackID) {
        Iterator<Survey> surveyIter = source.getSurveyRepository().findAll();
        while (surveyIter.hasNext()) {
            Survey survey = surveyIter.next();
            Iterator<Track> trackIter = survey.getRecording().trackIterator();
            while (trackIter.hasNext()) {
                Track track = trackIter.next();
                if (track.getBinaryFileId().toUuid().equals(surveyTrackID)) {
                    // Returns on the first id match even if the track spec then rejects the track;
                    // the search does not go on to later surveys.
                    return measurementsOfWifiTrack(survey, track);
                }
            }
        }
        // Reached when no track matches, including when surveyTrackID is null, because
        // equals(null) is false.
        return Collections.emptyIterator();
    }

    /**
     * BLE counterpart of the Wi-Fi search, looking through each survey's BLE recording part
     * instead.
     */
    @Override
    public Iterator<BleSignalStrengthMeasurement> allBleSignalStrengthMeasurements(UUID surveyTrackID) {
        Iterator<Survey> surveyIter = source.getSurveyRepository().findAll();
        while (surveyIter.hasNext()) {
            Survey survey = surveyIter.next();
            Iterator<BleTrack> trackIter = survey.getRecording().getBlePart().trackIterator();
             while (trackIter.hasNext()) {
                 BleTrack track = trackIter.next();
                 if (track.getBinaryFileId().toUuid().equals(surveyTrackID)) {
                     return measurementsOfBleTrack(survey, track);
                 }
             }
         }
        return Collections.emptyIterator();
    }

    /**
     * Lazily concatenates per-scanning measurement iterators for the scannings of this track's
     * scanning unit. Nothing is read until the caller advances the returned iterator.
     */
    private Iterator<SignalStrengthMeasurement> measurementsOfWifiTrack(Survey survey, Track track) {
        if (surveyTrackSpec.getWifi().matches(track)) {
            // A new counter is made on each call, so scanning indices restart for every returned
            // iterator and follow the order in which scannings are reached.
            final Counter scanningIndexCounter = new Counter();
            final ScanningUnit scanningUnit = track.getScanningUnit();
            return new CollatingIterator<SignalStrengthMeasurement, Scanning>(survey.getRecording().scanningIterator(scanningUnit)){
                @Override
                protected Iterator<SignalStrengthMeasurement> iteratorFrom(Scanning scanning) {
                    // getValueAndUpdate(1) is called once per scanning when the collating iterator
                    // opens it, so each scanning's measurements share one index.
                    return measurementsOfWifiScanning(scanning, survey.getRecording().getRoute(), track, scanningIndexCounter.getValueAndUpdate(1));
                }
            };
        } else {
            return Collections.emptyIterator();
        }
    }

    /**
     * Same lazy concatenation as the Wi-Fi path, but BLE measurements carry no scanning index, so
     * no counter is needed.
     */
    private Iterator<BleSignalStrengthMeasurement> measurementsOfBleTrack(Survey survey, BleTrack track) {
        if (surveyTrackSpec.getBle().matches(track)) {
            final BleAdapterInformation scanningUnit = track.getScanningUnit();
            return new CollatingIterator<BleSignalStrengthMeasurement, BleScanning>(survey.getRecording().getBlePart().scanningIterator(scanningUnit)){
                @Override
                protected Iterator<BleSignalStrengthMeasurement> iteratorFrom(BleScanning scanning) {
                    return measurementsOfBleScanning(scanning, survey.getRecording().getRoute(), track);
                }
            };
        } else {
            return Collections.emptyIterator();
        }
    }

    /**
     * Pipeline per scanning: keep measurements whose access point passes the selection spec,
     * convert each with the unit's RSSI function and the scanning's belief, then drop nulls. The
     * conversion function and belief are computed once per scanning, not per measurement.
     */
    private Iterator<SignalStrengthMeasurement> measurementsOfWifiScanning(
            Scanning scanning, Route route,
            Track track,
            int scanningIndex) {
        ConversionFunction conversionFunction = getConversionFunctionForUnit(scanning.getScanningUnit());
        FilteringIterator<Measurement> filteringIterator = new FilteringIterator<Measurement>(scanning.measurements(), createMeasurementSpecification());
        Transformer<Measurement, SignalStrengthMeasurement> measurementTransformer = create(track, conversionFunction, beliefFrom(route, scanning),scanningIndex);
        TransformingIterator<SignalStrengthMeasurement, Measurement> convertedIterator = new TransformingIterator<SignalStrengthMeasurement, Measurement>(filteringIterator, measurementTransformer);
        // Needed because the Wi-Fi create returns null when conversion yields no value or a
        // channel override rejects the measurement.
        Specification<SignalStrengthMeasurement> nullRejectingSpecification = new Specification<SignalStrengthMeasurement>() {
            public boolean matches(SignalStrengthMeasurement t) {
                return t != null;
            }
        };
        // Consumers only ever see non-null measurements; rejected ones are skipped silently.
        Iterator<SignalStrengthMeasurement> filteredByConversionIterator = new FilteringIterator<SignalStrengthMeasurement>(
               convertedIterator, nullRejectingSpecification);
        return filteredByConversionIterator;
    }

    private Iterator<BleSignalStrengthMeasurement> measurementsOfBleScanning(BleScanning scanning,
            Route route,
            BleTrack track) {
        // Same filter, transform and null-drop chain as the Wi-Fi scanning path, without RSSI
        // conversion or scanning index.
        FilteringIterator<BleMeasurement> filteringIterator = new FilteringIterator<BleMeasurement>(scanning.measurements(), createBleMeasurementSpecification());
        Transformer<BleMeasurement, BleSignalStrengthMeasurement> measurementTransformer = create(track, beliefFrom(route, scanning));
        TransformingIterator<BleSignalStrengthMeasurement, BleMeasurement> convertedIterator = new TransformingIterator<BleSignalStrengthMeasurement, BleMeasurement>(filteringIterator, measurementTransformer);
        // Keeps the same contract as the Wi-Fi path: null results from the transformer are never
        // passed on.
        Specification<BleSignalStrengthMeasurement> nullRejectingSpecification = new Specification<BleSignalStrengthMeasurement>() {
            public boolean matches(BleSignalStrengthMeasurement t) {
                return t != null;
            }
         };
         Iterator<BleSignalStrengthMeasurement> filteredByConversionIterator = new FilteringIterator<BleSignalStrengthMeasurement>(
                convertedIterator, nullRejectingSpecification);
         return filteredByConversionIterator;
    }

    /**
     * Treats surveyRouteId as the domain survey ID directly, without the DomainToModelIdMapper,
     * and eagerly gathers the sweeps of every spectrum session into one list before iterating.
     */
    @Override
    public Iterator<SpectrumSweep> allSpectrumSweepsForSurveyRoute(UUID surveyRouteId) {
        Survey survey = source.getSurveyRepository().get(new ID(surveyRouteId));
        Iterator<SpectrumMeasurementSession> spectrumSessionIter = survey.getRecording().spectrumMeasurementSessionIterator();
        ArrayList<SpectrumSweep> allForSurvey = new ArrayList<>();
        while (spectrumSessionIter.hasNext()) {
            SpectrumMeasurementSession spectrumSession = spectrumSessionIter.next();
            allForSurvey.addAll(spectrumSession.getSpectrums());
        }
        return allForSurvey.iterator();
    }

    @Override
    public Iterator<SpectrumMeasurementSessionInfo> allSpectrumMeasurementSessionInfosForRoute(long surveyRouteId) {
        // Unlike the sweep query, the route id here is a model long and is mapped to a domain id
        // first.
        Survey survey = source.getSurveyRepository().get(new ID(getDomainToModelIdMapper().getDomainId(surveyRouteId)));
        Iterator<SpectrumMeasurementSession> spectrumSessionIter = survey.getRecording().spectrumMeasurementSessionIterator();
        List<SpectrumMeasurementSession> list = Lists.newArrayList(spectrumSessionIter);
        // Each session is cast to SpectrumMeasurementSessionInfo, so this relies on every session
        // being one; otherwise the cast throws ClassCastException.
        return list.stream().map(t -> (SpectrumMeasurementSessionInfo) t).collect(Collectors.toList()).iterator();
    }

    /**
     * Outside difference views, the provider picks the normalization function for the given
     * scanning unit.
     */
    private ConversionFunction getConversionFunctionForUnit(ScanningUnit scanningUnit) {
        // Difference views use the identity conversion, so no normalization is applied.
        if(viewAsType.isDifference() ) {
            return IdentityConversionFunction.INSTANCE;
        } else
            return conversionFunctionProvider.getFunction(scanningUnit);
    }

    /**
     * Belief is binary: 0 when the route has any unknown position during the scanning's time
     * interval, otherwise 1. A scanning overlapping a stretch without positions thus gets 0 for
     * all of its measurements.
     */
    private float beliefFrom(Route route, GenericScanning scanning) {
        if (route.includesUnknownPositions(scanning.getTimeInterval())) {
            return 0f;
        }
        return 1f;
    }

    /**
     * Builds one Wi-Fi measurement, or null to drop it. Null is returned when the conversion has
     * no value, or when the access point has an overriding channel and the measurement was not
     * taken on that channel.
     */
    private SignalStrengthMeasurement create(Measurement source, UUID surveyTrackId, int scanningIndex, float belief, ConversionFunction conversionFunction) {
        AccessPointMeasurement accessPointMeasurement = source.getAccessPointMeasurement();
        StationMeasurement stationMeasurement = source.getStationMeasurement();
        // The dBm value is cast to int before conversion, which truncates toward zero: -67.8
        // becomes -67.
        Double signal = conversionFunction.convert((int) stationMeasurement.getSignalStrength().dBmValue());
        if(signal == null) {
            return null;
        }
        // Looks up the same access point measurement as accessPointMeasurement above.
        Channel channel = overridenChannels.get(source.getAccessPointMeasurement());
        if(channel == null)  {
            // Without an override, the channel reported with the station measurement is used.
            channel = source.getStationMeasurement().getChannel();
        }
        else {
            // With an override, only measurements taken on the access point's own channel are
            // kept, and they are recorded with the override channel.
            if(!source.isMeasuredOnAccessPointChannel()) {
                return null;
            }
        }
        Date timeStamp = stationMeasurement.getTimestamp().asJavaUtilDate();
        UUID logicalSignalSourceId = this.wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
        // Integer.MIN_VALUE marks noise as unknown when the station measurement has no noise
        // value.
        int noise = Integer.MIN_VALUE;
        if (stationMeasurement.getNoise().isKnown()) {
            noise = (int) stationMeasurement.getNoise().dBmValue();
        }
        // Only the primary channel number of the chosen channel is stored.
        return new SignalStrengthMeasurement(surveyTrackId, timeStamp, scanningIndex, logicalSignalSourceId, signal, channel.getPrimaryNumber(), belief, noise);
    }

    /**
     * BLE measurements skip RSSI conversion, channel and noise; the dBm value is stored as read,
     * and a result is always returned.
     */
    private BleSignalStrengthMeasurement create(BleMeasurement source, UUID surveyTrackId, float belief) {
        BleDeviceMeasurement accessPointMeasurement = source.getAccessPointMeasurement();
        BleStationMeasurement stationMeasurement = source.getStationMeasurement();
        Double signal = stationMeasurement.getSignalStrength().dBmValue();
        Date timeStamp = stationMeasurement.getTimestamp().asJavaUtilDate();
        UUID logicalSignalSourceId = this.bleIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
        return new BleSignalStrengthMeasurement(surveyTrackId, timeStamp, logicalSignalSourceId, signal, belief);
    }

    /**
     * The track UUID is computed once per scanning and captured, so every measurement in the
     * scanning shares it, along with the belief and scanning index.
     */
    private Transformer<Measurement, SignalStrengthMeasurement> create(final Track track , final ConversionFunction conversionFunction, final float finalBelief, final int scanningIndex) {
        final UUID surveyTrackId = track.getBinaryFileId().toUuid();
        return new Transformer<Measurement, SignalStrengthMeasurement>() {
            public SignalStrengthMeasurement transform(Measurement source) {
                return create(source, surveyTrackId, scanningIndex , finalBelief, conversionFunction);
            }
        };
    }

    /**
     * Captures the BLE track UUID and belief once for all measurements of one scanning.
     */
    private Transformer<BleMeasurement, BleSignalStrengthMeasurement> create(final BleTrack track, final float finalBelief) {
        final UUID surveyTrackId = track.getBinaryFileId().toUuid();
        return new Transformer<BleMeasurement, BleSignalStrengthMeasurement>() {
            public BleSignalStrengthMeasurement transform(BleMeasurement source) {
                return create(source, surveyTrackId, finalBelief);
            }
        };
    }

    /**
     * Reads selectedAccessPointMeasurementSpec at match time and tests the measurement's access
     * point measurement rather than the measurement itself.
     */
    private Specification<Measurement> createMeasurementSpecification() {
        return new Specification<Measurement>() {
            public boolean matches(Measurement t) {
                return selectedAccessPointMeasurementSpec.getWifi().matches(t.getAccessPointMeasurement());
            }
        };
    }

    /**
     * BLE counterpart that tests the device measurement against the BLE part of the selection
     * spec.
     */
    private Specification<BleMeasurement> createBleMeasurementSpecification() {
        return new Specification<BleMeasurement>() {
            public boolean matches(BleMeasurement t) {
                return selectedAccessPointMeasurementSpec.getBle().matches(t.getAccessPointMeasurement());
            }
        };
    }

    /**
     * Builds a new service over the same domain and settings, with track specs limited to the
     * given ids per technology. It then copies from this instance, per technology, the surveys
     * whose track id is listed and, for WLAN, every scanning of the listed tracks. Finally it
     * copies the map position measurements of listed Wi-Fi tracks.
     */
    @Override
    public SurveyMeasurementService getSurveyMeasurementServiceSubset(java.util.Map<RadioTechnology, Set<UUID>> subsetSurveyTrackIdsMap) {
        RadioTechnologySpecificationCapsule<Track, BleTrack> surveyTrackSpec = new RadioTechnologySpecificationCapsule<>(
                new SurveyTrackIdSpec<Track>(subsetSurveyTrackIdsMap.get(RadioTechnology.IEEE802_11)),
                new SurveyTrackIdSpec<BleTrack>(subsetSurveyTrackIdsMap.get(RadioTechnology.BLUETOOTH)));
        LazyModelService subset =
                new LazyModelService(
                        this.source,
                        this.conversionFunctionProvider,
                        this.viewAsType,
                        surveyTrackSpec,
                        this.mapSpecification,
                        this.binaryStore,
                        this.wifiIdData,
                        this.bleIdData,
                        this.selectedAccessPointMeasurementSpec,
                        this.getReceiverHeightM(),
                        this.getGlobalAccuracySettingM(),
                        mapSlotSizeProvider,
                        getPredictionNormalization(),
                        getDomainToModelIdMapper(),
                        getInputExtrapolationMode());
        for (RadioTechnology radioTechnology : RadioTechnology.values()) {
            // A technology missing from the map contributes nothing, because an empty set contains
            // no track id.
            Set<UUID> subsetSurveyTrackIds = subsetSurveyTrackIdsMap.containsKey(radioTechnology) ? subsetSurveyTrackIdsMap.get(radioTechnology) : Collections.emptySet();
            Iterator<com.sellenia.modelservice.Survey> surveyIter = allSurveys(radioTechnology);
            while(surveyIter.hasNext()) {
                com.sellenia.modelservice.Survey survey = surveyIter.next();
                if(subsetSurveyTrackIds.contains(survey.getSurveyTrackId())) {
                    // Surveys are enumerated from this instance and added to the subset.
                    subset.addSurvey(radioTechnology, survey);
                }
            }
            if(radioTechnology.isWlan()) {
                // Scannings are fetched by track id from this instance, so only listed WLAN tracks
                // contribute.
                subsetSurveyTrackIds.forEach(surveyTrackID -> {
                    Iterator<com.sellenia.modelservice.Scanning> iter = allWifiScannings(surveyTrackID);
                    while(iter.hasNext()) {
                        subset.addScanning(iter.next());
                    }
                });
            }
        }
        Iterator<MapPositionMeasurement> allMapPositionMeasurements = allMapPositionMeasurements();
        while (allMapPositionMeasurements.hasNext()) {
            MapPositionMeasurement mapPositionMeasurement = allMapPositionMeasurements.next();
            // Position measurements are kept only for track ids listed under IEEE802_11; BLE-only
            // track ids do not select any.
            if(subsetSurveyTrackIdsMap.containsKey(RadioTechnology.IEEE802_11) && subsetSurveyTrackIdsMap.get(RadioTechnology.IEEE802_11).contains(mapPositionMeasurement.getSurveyTrackId())) {
                subset.addMapPositionMeasurement(mapPositionMeasurement);
            }
        }
        return subset;
    }

    /**
     * The environment-structure queries delegate to the service built in the constructor, which
     * was given mapSpecification.
     */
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

    @Override
    public Iterator<AttenuationArea> allAttenuationAreas() {
        return environtmentStructureService.allAttenuationAreas();
    }

    @Override
    public Iterator<HoleInFloor> allHoleInFloors() {
        return environtmentStructureService.allHoleInFloors();
    }

    @Override
    public InputStream openImageAsStream(long mapId) throws IOException{
        // The model map id is mapped to a domain id, the map's image resource is loaded, and it is
        // wrapped as an ImageIO-compatible stream.
        return ImageIOCompatibleStreamVisitor.createCompatibleInputStream(source.getMapRepository().get(new ID(getDomainToModelIdMapper().getDomainId(mapId))).getImageResource());
    }

    /**
     * Ping, throughput and association queries delegate to the active-survey service built in the
     * constructor from the survey and access point repositories.
     */
    @Override
    public Iterator<PingSession> allPingSessions() {
        return siteSurveyPingService.allPingSessions();
    }

    @Override
    public Iterator<ThroughputSession> allThroughputSessions() {
        return siteSurveyPingService.allThroughputSessions();
    }

    @Override
    public Iterator<AssociationInterval> allAssociationIntervals() {
        return siteSurveyPingService.allAssociationIntervals();
    }

}
