/*
 * Exports measured Wi-Fi signal strengths, map by map, as radio, position, power and scanning-unit
 * tuples pushed into a RadioMeasurementSink. The constructor wraps the given domain in a
 * ProxyDomain whose rail model yields no rail points, segments, open spaces or links from its bulk
 * finders, so the model-service mapping sees the surveys without rails. map() first collects the
 * non-simulated measured radios of own access points. For each map it then builds a fresh slot
 * model through a map-filtering DomainToModelServiceMapper, restricted by
 * MyResetDataSourcePredicates, and forwards every slot signal to the sink. Scanning units per map
 * are looked up once before the loop and reused for every push.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.cisco.CiscoWCSSlotModel;
import com.sellenia.positioning.model.cisco.CiscoWCSSlotModel.SlotModelListener;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.sitesurvey.model.ProxyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.infraredTransmitter.problems.SingleMapFilter;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.support.CiscoWCSSlotModelImpl;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Maps Site Survey Domain measurements to a positioning algorithm measurement slot model
 * 
 */
public class PositioningAlgorithmMeasurementMapper implements MeasurementMapper {
    
    /**
     * Holds the proxied domain, not the one passed to the constructor, so every read in map() sees
     * the rail-free model.
     */
    final SiteSurveyDomain domain;
    /**
     * Supplies the binary store that the model-service mapping reads from.
     */
    private final ActiveProject activeProject;
    
    public PositioningAlgorithmMeasurementMapper(SiteSurveyDomain domain, ActiveProject activeProject) {
        // The filtered rail model is built once and captured by the anonymous ProxyDomain, so
        // every getRailModel() call returns this same instance.
        ProxyRailModel model = filterOutRailsAndOpenSpaces(domain.getRailModel());
        this.domain = new ProxyDomain(domain) {
            @Override
            public RailModel getRailModel() {
                return model;
            }};
        this.activeProject = activeProject;
    }
    
    /**
     * Only the four no-argument bulk finders return empty iterators. Lookups by ID, counts, the
     * Specification finders and the mutators still reach the original model.
     */
    private ProxyRailModel filterOutRailsAndOpenSpaces(RailModel model) {
        return new ProxyRailModel(model) {
            @Override
            public Iterator<RailPoint> findAllRailPoints() {
                return EmptyIterator.getInstance();
            }
            @Override
            public Iterator<RailSegment> findAllRailSegments() {
                return EmptyIterator.getInstance();
            }
            @Override
            public Iterator<OpenSpace> findAllOpenSpaces() {
                return EmptyIterator.getInstance();
            }
            @Override
            public Iterator<RailPointOpenSpaceLink> findAllLinks() {
                return EmptyIterator.getInstance();
            }
        };
    }

    @Override
    public void map(RadioMeasurementSink sink) {
        // With no surveys there is nothing to map, and the sink receives no calls.
        if (domain.getSurveyRepository().isEmpty()) { 
            return; 
        }
        
        // Keyed by map. A map missing from this result yields null from Map.get, which is then
        // passed to the sink as the scanning unit.
        Map<com.sellenia.survey.model.map.Map, ScanningUnit> scanningUnitsPerMap = MeasurementMapperUtil.getScanningUnitsPerMap(domain.getSurveyRepository());
        
        // The HashSet drops duplicates. This set feeds MyResetDataSourcePredicates and so decides
        // which radios and measurements the model service keeps.
        Set<MeasuredRadio<?, ?>> radios = new HashSet<>();
        // The cast runs after simulated radios are removed. A remaining radio that is not a
        // MeasuredRadio would throw ClassCastException here.
        domain.getAccessPointRepository().radios()
            // No simulators to be exported...
            .filter(radio -> !radio.isSimulated())
            .map(MeasuredRadio.class::cast)
            // Only own access points...
            .filter(radio -> radio.getOwner().isMyAccessPoint())
            // Measured radios...
            .forEach(radio -> radios.add(radio));
        
        for (com.sellenia.survey.model.map.Map map : domain.getMapRepository()) {

            // Each map gets its own id mapper, shared by SingleMapFilter and the model-service
            // mapper, so the model map ids reported by slots can be turned back into domain ids in
            // the listener.
            DomainToModelIdMapper predictionIdMapper = new DomainToModelIdMapper();
            // A fresh slot model per map keeps slots from earlier maps from being reported again.
            CiscoWCSSlotModel slotModel = new CiscoWCSSlotModelImpl();
            // The mapping is limited to the current map by SingleMapFilter, and to the collected
            // radios and non-generated surveys by MyResetDataSourcePredicates.
            DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createMapFilteringModelServiceMapper(new IdentityConversionFunctionProvider(), 
                                                                                                                VisualizationViewAsType.NORMAL, 
                                                                                                                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                                                                                                                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                                                                                                                new MyResetDataSourcePredicates(radios),
                                                                                                                customGranularity(), Collections.emptyMap(),  false, 
                                                                                                                new SingleMapFilter(map, predictionIdMapper), 
                                                                                                                1.0, PropagationService.NO_PREDICTION_NORMALIZATION, predictionIdMapper, ExtrapolationModeEnumType.RAW);
            try {
                // initialize can be interrupted. The interrupt is rethrown unchecked, which ends
                // the whole export and leaves every later map unmapped.
                slotModel.initialize(new MinimalFilteredModelService(mapper.map(domain, false, activeProject.getBinaryStore())));
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            
            // Called once per slot that carries a signal, with the access point id and its rssi.
            slotModel.forEachSlotWithSignals(new SlotModelListener() {
                
                @Override
                public void perform(int mapId, MapPoint mapPoint, UUID accessPointId, double rssi) {
                    
                    // The map is resolved from the slot's own model map id through
                    // predictionIdMapper rather than taken from the loop variable. The resolved
                    // map is also the key into scanningUnitsPerMap.
                    com.sellenia.survey.model.map.Map clone = domain.getMapRepository().get(new ID(predictionIdMapper.getDomainId(mapPoint.getMapId())));
                    // The radio is looked up only in the measured Wi-Fi radio repository, by the
                    // slot's accessPointId, and rssi is read as dBm. BLE radios admitted by the
                    // predicates are never pushed from here.
                    sink.push(domain.getAccessPointRepository().getRadioRepository().getMeasuredWifiRadioRepository().get(new ID(accessPointId)),
                              clone.createPosition(mapPoint.getX(), mapPoint.getY()),
                              Power.dBm(rssi),
                              scanningUnitsPerMap.get(clone));
                    
                    // TODO: Support mapping of BLE devices? 
                }});
        }
    }
    
    /**
     * A fixed policy of default fill distance and smooth mode, not read from any project setting.
     */
    private GranularityPolicy customGranularity() {
        return new GranularityPolicy() {

            @Override
            public FillDistanceSetting getGlobalFillDistanceSetting() {
                return FillDistanceSetting.DEFAULT;
            }

            @Override
            public VisualizationModeEnum getVisualizationMode() {
                return VisualizationModeEnum.SMOOTH;
            }};
    }
    
    /**
     * Limits the model-service data to the given radios, their own access-point and BLE
     * measurements, and surveys that are not generated.
     */
    static class MyResetDataSourcePredicates implements ResetDataSourcePredicates {
        
        /**
         * A new set built from the argument, so later changes to the caller's set do not affect
         * radioPredicate.
         */
        private final Set<Radio> radios;
        private final Set<AccessPointMeasurement> apms = new HashSet<>();
        private final Set<BleDeviceMeasurement> bdms = new HashSet<>();
        
        MyResetDataSourcePredicates(Set<MeasuredRadio<?, ?>> radios) {
            
            this.radios = radios.stream().map(Radio.class::cast).collect(Collectors.toSet());
            // Measurements are gathered up front, so each predicate is a set lookup. A radio that
            // is neither WLAN nor Bluetooth is still counted in radios but adds no measurements.
            radios.forEach(radio -> {
                if (radio.isWlanRadio()) {
                    MeasuredWifiRadio wradio = (MeasuredWifiRadio) radio;
                    apms.addAll(wradio.accessPointMeasurements().collect(Collectors.toSet()));
                }
                else if (radio.isBluetooth()) {
                    MeasuredBleRadio bradio = (MeasuredBleRadio) radio;
                    bdms.addAll(bradio.accessPointMeasurements().collect(Collectors.toSet()));
                }});
        }
        
        @Override
        public Predicate<Survey> surveysPredicate() {
            // Generated surveys are rejected; all others pass.
            return survey -> !survey.isGenerated(); }
        @Override
        public Predicate<AccessPointMeasurement> accessPointMeasurementPredicate() {
            // Membership relies on the equals and hashCode of AccessPointMeasurement.
            return measurement -> apms.contains(measurement); }
        @Override
        public Predicate<Radio> radioPredicate() {
            // Accepts only radios from the constructor's set, by Radio equality.
            return radio -> radios.contains(radio); }
        @Override
        public Predicate<BleDeviceMeasurement> bleDeviceMeasurementPredicate() {
            // Only BLE measurements of the given Bluetooth radios pass.
            return measurement -> bdms.contains(measurement); }
    };
}
