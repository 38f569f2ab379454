/*
 * Copies radios and their access point measurements from the site-survey repositories into the ESX
 * model service. Each radio gets a physical id from radioIdManager, and each measurement gets a
 * logical id from accessPointMeasurementIdManager. mapAccessPoints is the entry point. It first
 * marks selected survey measurements as active, then walks every radio to add positions,
 * associations, active ids and WLAN properties. Simulated radios also get transmit power and
 * antenna properties, and get a generated MAC when their measured one is zero.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.NRadioInformation;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Length;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AccessPointMapper {

    /**
     * Placed above the low 32 bits of a generated MAC address, with the radio id in the low bits.
     */
    private static final long SIMULATED_MAC_PREFIX = 0xfacel;

    /**
     * Height in metres used for any radio that is not a SimulatedRadio, which carries its own
     * antenna height.
     */
    private static final double DEFAULT_ACCESS_POINT_HEIGHT = 2.0; // metres

    private final SurveyRepository surveyRepository;

    private final CompositeAccessPointRepository accessPointRepository;

    private final EsxModelService modelService;

    private final IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;

    /**
     * Decides which measurements become active logical signal sources, both in the survey pass and
     * in the per-radio pass.
     */
    private final Specification<AccessPointMeasurement> selectedAccessPointMeasurementSpec;

    /**
     * When false, no physical positions reach the model service; associations and properties are
     * still added.
     */
    private final boolean allowPropagation;

    private final IdManager<Radio> radioIdManager;

    public AccessPointMapper(CompositeAccessPointRepository accessPointRepository, SurveyRepository surveyRepository,
            EsxModelService modelService, IdManager<AccessPointMeasurement> accessPointMeasurementIdManager,
            IdManager<Radio> radioIdManager,
            Specification<AccessPointMeasurement> selectedAccessPointMeasurementSpec, boolean allowPropagation) {
        this.accessPointRepository = accessPointRepository;
        this.surveyRepository = surveyRepository;
        this.modelService = modelService;
        this.accessPointMeasurementIdManager = accessPointMeasurementIdManager;
        this.radioIdManager = radioIdManager;
        this.selectedAccessPointMeasurementSpec = selectedAccessPointMeasurementSpec;
        this.allowPropagation = allowPropagation;
    }

    public void mapAccessPoints() {
        // Active ids from the survey repository are registered before any radio is processed and
        // do not depend on the radios found below.
        for (Long id: selectedAccessPointMeasurementsIdentifiersFromSurveys()) {
            modelService.addActiveLogicalSignalSourceId(id.longValue());
        }
        for (Radio each: Elements.of(this.accessPointRepository.findAllRadios())) {
            // The same physical id keys the position, the radio and antenna properties and every
            // association for this radio.
            long physicalId = radioIdManager.getId(each);

            if (each instanceof SimulatedRadio) {
                SimulatedRadio simulatedAccessPoint = (SimulatedRadio)each;
                map(simulatedAccessPoint);
            }

            Position position = each.getOwner().getPosition();
            // A position is sent only when propagation is allowed and the owner's position is
            // known. Its height comes from height(each).
            if (this.allowPropagation && !position.isUnknown()) {
                this.modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalId,
                    mapPointFrom(position), height(each).toMetres()));
            }

            
            
            // The measurements are copied into a new list so they can be sorted without changing
            // the list the radio returned.
            List<AccessPointMeasurement> accessPointMeasurements  = new ArrayList<AccessPointMeasurement>(each.listAccessPointMeasurements());
            // The reversed comparator makes the model service receive this radio's measurements in
            // descending band-comparator order.
            Collections.sort(accessPointMeasurements,Collections.reverseOrder(new AccessPointMeasurementByBandComparator()));
            for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
                long logicalId = this.accessPointMeasurementIdManager.getId(accessPointMeasurement);
                // Every measurement is tied to its radio's physical id, selected or not. Only
                // those matching the spec also become active below.
                this.modelService.addSignalSourceAssociation(new SignalSourceAssociation(logicalId, physicalId));

                if (this.selectedAccessPointMeasurementSpec.matches(accessPointMeasurement)) {
                    this.modelService.addActiveLogicalSignalSourceId(logicalId);
                } 
                boolean isSimulatedAccessPoint = (each instanceof SimulatedRadio);
                this.modelService.addWlanAccessPointProperties(createWlanProperties(each, accessPointMeasurement, logicalId, isSimulatedAccessPoint));
            }
        }   
    }


    /**
     * A simulated radio supplies its own antenna height; every other radio gets
     * DEFAULT_ACCESS_POINT_HEIGHT, for example 2.0 metres.
     */
    private Length height(Radio each) {
        Length height;
        if (each instanceof SimulatedRadio) {
            SimulatedRadio accessPoint = (SimulatedRadio)each;
            height = accessPoint.getAntennaHeight();
        } else {
            height = Length.metres(DEFAULT_ACCESS_POINT_HEIGHT);
        }
        return height;
    }

    /**
     * Returns the logical ids of the matching measurements in repository iteration order, or an
     * empty list when none match.
     */
    private List<Long> selectedAccessPointMeasurementsIdentifiersFromSurveys() {
        List<Long> result = new ArrayList<Long>();
        for (AccessPointMeasurement accessPointMeasurement: allAccessPointMeasurementsFromSpecifiedSurveys()) {
            if (this.selectedAccessPointMeasurementSpec.matches(accessPointMeasurement)) {
                result.add(this.accessPointMeasurementIdManager.getId(accessPointMeasurement));
            }
        }
        return result;
    }

    private List<AccessPointMeasurement> allAccessPointMeasurementsFromSpecifiedSurveys() {
        Iterator<AccessPointMeasurement> measurements = this.surveyRepository.findAllAccessPointMeasurements();
        return CollectionUtils.listFrom(measurements);
        
    }

    /**
     * Builds the MAC string, SSID, effective channel and band. High-throughput properties are
     * added only when the measurement carries N radio information.
     */
    private WlanAccessPointProperties createWlanProperties(Radio accessPoint,
            AccessPointMeasurement accessPointMeasurement, long logicalId, boolean isSimulatedAccessPoint) {
        String mac = getMacStringFrom(accessPoint, accessPointMeasurement, isSimulatedAccessPoint);
        String ssid = accessPointMeasurement.getNetwork().getSsid();
        Channel effectiveChannel = effectiveChannel(accessPoint, accessPointMeasurement);
        // The band is resolved from the effective channel, so a configured channel override also
        // affects how an UNKNOWN band is classified.
        WLAN_BAND modelServiceBand = modelServiceBandFrom(accessPointMeasurement.getWlanBand(), effectiveChannel.getNumber());
        if (accessPointMeasurement.containsNRadioInformation()) {
            NRadioInformation nInfo = accessPointMeasurement.getNRadioInformation();
            HighThroughputProperties highThroughputProperties = new HighThroughputProperties(
                    nInfo.isShortGuardInterval(),
                    nInfo.isShortGuardIntervalForBondedChannels(),
                    nInfo.isGreenfieldMode(),
                    effectiveExtensionChannel(accessPoint, accessPointMeasurement).getNumber(),
                    nInfo.isChannelBondingSupported(),
                    nInfo.getMaxSupportedMcsIndex(),
                    nInfo.getSpatialStreamCount());
            return new WlanAccessPointProperties(logicalId, mac, ssid, effectiveChannel.getNumber(), 
                    modelServiceBand, isSimulatedAccessPoint, highThroughputProperties);
        }  
        return new WlanAccessPointProperties(logicalId, mac, ssid, effectiveChannel.getNumber(), 
                modelServiceBand, isSimulatedAccessPoint);
    }

    /**
     * Called only when N radio information is present. For a DefaultRadio, its channel
     * configuration picks the extension channel from the measured primary and extension channels.
     * Any other radio uses the measured extension channel.
     */
    private Channel effectiveExtensionChannel(Radio accessPoint, AccessPointMeasurement accessPointMeasurement) {
        if (accessPoint instanceof DefaultRadio) {
            DefaultRadio defaultAccessPoint = (DefaultRadio)accessPoint;
            return defaultAccessPoint.getChannelConfiguration().configuredExtensionChannel(accessPointMeasurement.getChannel(), accessPointMeasurement.getNRadioInformation().getExtensionChannel());
        }
        return accessPointMeasurement.getNRadioInformation().getExtensionChannel();
    }

    /**
     * For a DefaultRadio, its channel configuration maps the measured channel to the configured
     * one. Any other radio keeps the measured channel.
     */
    private Channel effectiveChannel(Radio accessPoint, AccessPointMeasurement accessPointMeasurement) {
        if (accessPoint instanceof DefaultRadio) {
            DefaultRadio defaultAccessPoint = (DefaultRadio)accessPoint;
            return defaultAccessPoint.getChannelConfiguration().configuredChannel(accessPointMeasurement.getChannel());
        }
        return accessPointMeasurement.getChannel();
    }

    private String getMacStringFrom(Radio accessPoint, AccessPointMeasurement accessPointMeasurement,
            boolean isSimulatedAccessPoint) {
        if (isSimulatedAccessPoint) {
            return macStringForSimulatedAccessPoint(accessPoint, accessPointMeasurement);
        }
        
        // For a frozen measurement, the freeze time's text is appended to the MAC, so frozen and
        // live measurements of one MAC give different strings.
        if (accessPointMeasurement.isFrozen()){
            return accessPointMeasurement.getMac().toString() + accessPointMeasurement.getFreezeTime().toString();
        }
        return accessPointMeasurement.getMac().toString();
    }

    /**
     * A non-zero measured MAC is kept. Otherwise a MAC is built from the radio id. For example,
     * radio id 7 gives (SIMULATED_MAC_PREFIX << 32) + 7, so the low 32 bits hold 7.
     */
    private String macStringForSimulatedAccessPoint(Radio accessPoint, AccessPointMeasurement accessPointMeasurement) {
        MACAddress mac = accessPointMeasurement.getMac();
        if (mac.toLong() != 0) {
            return mac.toString();
        }
        int radioId = (int)this.radioIdManager.getId(accessPoint);
        long macValue = (SIMULATED_MAC_PREFIX << 32) + radioId;
        return new MACAddress(macValue).toString();
    }

    /**
     * Known bands map one-to-one. UNKNOWN is inferred from the channel: 6 gives G because it is at
     * most 14, and 36 gives A. Any other enum value falls through to WLAN_BAND.UNKNOWN.
     */
    private static WLAN_BAND modelServiceBandFrom(WlanBand essDomainBand, int channel) {
        switch (essDomainBand) {
            case A:
                return WLAN_BAND.A;
            case B:
                return WLAN_BAND.B;
            case G:
                return WLAN_BAND.G;
            case N:
                return WLAN_BAND.N;
            case UNKNOWN:
                return channel <= 14 ? WLAN_BAND.G : WLAN_BAND.A;
            default:
                break;
        }
        return WLAN_BAND.UNKNOWN;
    }

	/**
	 * Registers the transmit power in milliwatts and the antenna type id, direction and tilt under
	 * the radio's physical id.
	 */
	private void map(SimulatedRadio radio) {
	    long physicalId = this.radioIdManager.getId(radio);
	    
        modelService.addRadioProperties(new RadioProperties(physicalId, radio.getTransmitPower().toMilliWatts()));
        
        modelService.addPhysicalSignalSourceAntennaProperty(new PhysicalSignalSourceAntennaProperties(physicalId, radio.getAntennaType().getId().toLong(), radio.getAntennaDirection(), radio.getAntennaTilt()));
	}
	
	/**
	 * Converts a position to the map's numeric id plus the point's x and y, passed on unchanged.
	 */
	private MapPoint mapPointFrom(Position position) {
		Map map = position.getMap();
		Point<Double> point = position.getPoint();
		return new MapPoint(map.getId().toLong(), point.getX(), point.getY());
	}
	
}
