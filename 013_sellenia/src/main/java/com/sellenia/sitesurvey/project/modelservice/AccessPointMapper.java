/*
 * Fills an EsxModelService with the site survey's signal sources. It first records which logical
 * IDs each survey track saw and marks the measurements matched by the selection spec as active. It
 * then walks the Wi-Fi and BLE radios in the repository and registers, for each radio, its radio
 * properties, an optional position and, for its measurements, logical-to-physical associations
 * plus WLAN or Bluetooth properties. Physical IDs come from each radio's own ID and logical IDs
 * from the UUID providers, while map and antenna type IDs are translated through the shared
 * DomainToModelIdMapper. Synthesized MAC addresses for simulated radios are drawn from
 * simulatedRadioCounter, which mapAccessPoints resets before it does anything else.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.BluetoothDeviceProperties;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtOperationInformationElement;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.physics.Length;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AccessPointMapper {
    static public final Logger logger = Logger.getLogger("com.sellenia.sitesurvey.accesspointmapper");
    /**
     * Upper bits for synthesized MAC addresses of simulated radios; macStringForSimulatedRadio
     * shifts it left by 32 bits and adds a per-radio id.
     */
    private static final long SIMULATED_MAC_PREFIX = 0xFACEL;
    /**
     * Antenna height in metres used for measured radios, which carry no height of their own here;
     * simulated radios use their own antenna height instead.
     */
    private static final double DEFAULT_ACCESS_POINT_HEIGHT = 2.0;
    private final DomainToModelIdMapper domainToModelIdMapper;
    private final SurveyRepository surveyRepository;
    private final AccessPointRepository accessPointRepository;
    private final EsxModelService modelService;
    /**
     * When false, simulated radios still get their properties but no position is registered for
     * them; measured radios with a known position are placed either way.
     */
    private final boolean mapPredictedAccessPointPositions;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;
    /**
     * Decides which Wi-Fi and BLE measurements are registered as active logical signal sources.
     */
    private final RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec;

    /**
     * When false, simulated Wi-Fi and BLE radios are skipped entirely, together with all of their
     * measurements.
     */
    private final boolean mapSimulatedRadios;
    /**
     * Source of the per-radio number that goes into synthesized MAC addresses.
     */
    private final IdManager<Radio> simulatedRadioCounter = new IdManager<>();
    /**
     * Shared fallback HT capability element, used when a measured radio with an overridden channel
     * has a measurement without one.
     */
    private static final InformationElementLookup defaultHtElements = SimulatedWifiRadioImpl.createDefaultHtInformationElements();

    public AccessPointMapper(DomainToModelIdMapper domainToModelIdMapper, AccessPointRepository accessPointRepository,
                             SurveyRepository surveyRepository, EsxModelService modelService,
                             RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
                             RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
                             RadioTechnologySpecificationCapsule<AccessPointMeasurement, BleDeviceMeasurement> selectedAccessPointMeasurementSpec,
                             boolean mapSimulatedRadios, boolean mapPredictedAccessPointPositions) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.accessPointRepository = accessPointRepository;
        this.surveyRepository = surveyRepository;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        this.selectedAccessPointMeasurementSpec = selectedAccessPointMeasurementSpec;
        this.modelService = modelService;
        this.mapSimulatedRadios = mapSimulatedRadios;
        this.mapPredictedAccessPointPositions = mapPredictedAccessPointPositions;
    }

    /**
     * The steps run in a fixed order: survey track LSSIDs, active IDs from all survey
     * measurements, Wi-Fi radios, then BLE radios. A logical ID can be passed to
     * addActiveLogicalSignalSourceId twice, once from the survey list and again from the per-radio
     * loop.
     */
    public void mapAccessPoints() {
        // This runs before any simulated MAC is synthesized in this pass, because
        // macStringForSimulatedRadio takes its radio ids from this counter.
        simulatedRadioCounter.reset();
        // Add LSSIDs from surveys
        addWifiLssidsFromSurveys();
        addBleLssidsFromSurveys();

        // Add active LSSIDs to modelservice
        for (UUID id : selectedAccessPointMeasurementsIdentifiersFromSurveys()) {
            modelService.addActiveLogicalSignalSourceId(RadioTechnology.IEEE802_11, id);
        }
        for (UUID id : selectedBleDeviceMeasurementsIdentifiersFromSurveys()) {
            modelService.addActiveLogicalSignalSourceId(RadioTechnology.BLUETOOTH, id);
        }

        for (WifiRadio each : Elements.of(accessPointRepository.findAllWifiRadios())) {
            if (!mapSimulatedRadios && each.isSimulated()) {
                continue;
            }

            // Each radio becomes one physical signal source keyed by its own UUID, and apId, the
            // owning access point's UUID, goes into its radio properties.
            UUID physicalId = each.getId().toUuid();
            Position position = each.getOwner().getPosition();
            UUID apId = each.getOwner().getId().toUuid();
            // Simulated radios contribute transmit power and antenna data; measured radios get
            // only the technology, the IDs and a NaN power.
            if (each.isSimulated()) {
                addRadioPropertiesForSimulatedRadio((SimulatedWifiRadio) each, apId);
                // A simulated radio's position is exported only when predicted positions were
                // requested and the position is known.
                if (mapPredictedAccessPointPositions && !position.isUnknown()) {
                    modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalId, mapPointFrom(position), heightFrom(each).toMetres()));
                }
            } else {
                addRadioPropertiesToMeasuredRadio(each, physicalId, apId);
                if (!position.isUnknown()) {
                    modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalId, mapPointFrom(position), heightFrom(each).toMetres()));
                }
            }

            // Measurements are processed in reverse band order
            List<AccessPointMeasurement> accessPointMeasurements = each.accessPointMeasurements()
                    .sorted(new AccessPointMeasurementByBandComparator().reversed()).collect(Collectors.toList());
            for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
                // The logical ID comes from the same provider that addWifiLssidsFromSurveys uses.
                UUID logicalId = wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
                // A measurement on a different frequency band from the radio's channel makes
                // addWifiLssidProperties return false, so it gets no association and is not marked
                // active here.
                if (addWifiLssidProperties(each, accessPointMeasurement, logicalId)) {
                    modelService.addSignalSourceAssociation(RadioTechnology.IEEE802_11, new SignalSourceAssociation(logicalId, physicalId));
                    if (selectedAccessPointMeasurementSpec.getWifi().matches(accessPointMeasurement)) {
                        modelService.addActiveLogicalSignalSourceId(RadioTechnology.IEEE802_11, logicalId);
                    }
                }
            }
        }

        // BLE radios go through the same steps as Wi-Fi radios, except that there is no band check
        // and the measurements stay in stream order.
        for (BleRadio each : Elements.of(accessPointRepository.findAllBleRadios())) {
            if (!mapSimulatedRadios && each.isSimulated()) {
                continue;
            }

            UUID physicalId = each.getId().toUuid();
            Position position = each.getOwner().getPosition();
            UUID apId = each.getOwner().getId().toUuid();
            if (each.isSimulated()) {
                addRadioPropertiesForSimulatedRadio((SimulatedBleRadio) each, apId);
                if (mapPredictedAccessPointPositions && !position.isUnknown()) {
                    modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalId, mapPointFrom(position), heightFrom(each).toMetres()));
                }
            } else {
                addRadioPropertiesToMeasuredRadio(each, physicalId, apId);
                if (!position.isUnknown()) {
                    modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalId, mapPointFrom(position), heightFrom(each).toMetres()));
                }
            }

            List<BleDeviceMeasurement> accessPointMeasurements = each.accessPointMeasurements().collect(Collectors.toList());
            for (BleDeviceMeasurement accessPointMeasurement : accessPointMeasurements) {
                UUID logicalId = bleIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
                // Each BLE measurement is associated before its properties are added, with no
                // filtering.
                modelService.addSignalSourceAssociation(RadioTechnology.BLUETOOTH, new SignalSourceAssociation(logicalId, physicalId));
                if (selectedAccessPointMeasurementSpec.getBle().matches(accessPointMeasurement)) {
                    modelService.addActiveLogicalSignalSourceId(RadioTechnology.BLUETOOTH, logicalId);
                }
                addBluetoothLssidProperties(each, accessPointMeasurement, logicalId);
            }
        }
    }

    /**
     * For every survey and Wi-Fi track, this registers each logical ID seen by the track's
     * scanning unit under the track's binary file UUID. Example: one survey with two tracks whose
     * units have 3 and 5 measurements produces 8 registrations.
     */
    private void addWifiLssidsFromSurveys() {
        for (Survey survey : surveyRepository.listAll()) {
            Iterator<Track> trackIterator = survey.getRecording().trackIterator();
            while (trackIterator.hasNext()) {
                Track track = trackIterator.next();
                UUID surveyTrackId = track.getBinaryFileId().toUuid();

                // Measurements are looked up on the survey by the track's scanning unit, so tracks
                // that share a unit register the same measurements.
                final Iterator<AccessPointMeasurement> measurements = survey.findAllAccessPointMeasurements(track.getScanningUnit());
                while (measurements.hasNext()) {
                    AccessPointMeasurement accessPointMeasurement = measurements.next();
                    UUID logicalId = wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
                    modelService.addLogicalSignalSourceIdForSurvey(RadioTechnology.IEEE802_11, surveyTrackId, logicalId);
                }
            }
        }
    }

    /**
     * BLE counterpart of addWifiLssidsFromSurveys; it reads its tracks from the recording's BLE
     * part.
     */
    private void addBleLssidsFromSurveys() {
        for (Survey survey : surveyRepository.listAll()) {
            Iterator<BleTrack> trackIterator = survey.getRecording().getBlePart().trackIterator();
            while (trackIterator.hasNext()) {
                BleTrack track = trackIterator.next();
                UUID surveyTrackId = track.getBinaryFileId().toUuid();

                final Iterator<BleDeviceMeasurement> measurements = survey.findAllBleDeviceMeasurements(track.getScanningUnit());
                while (measurements.hasNext()) {
                    BleDeviceMeasurement accessPointMeasurement = measurements.next();
                    UUID logicalId = bleIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement);
                    modelService.addLogicalSignalSourceIdForSurvey(RadioTechnology.BLUETOOTH, surveyTrackId, logicalId);
                }
            }
        }
    }

    /**
     * Returns false only when the effective channel lies in a different frequency band from the
     * radio's channel. For a radio whose technology is not IEEE802_11 it adds no properties but
     * still returns true, so that radio's measurements are still associated.
     */
    private boolean addWifiLssidProperties(WifiRadio radio, AccessPointMeasurement accessPointMeasurement, UUID logicalId) {
        RadioTechnology radioTechnology = radio.getRadioTechnology();
        if (RadioTechnology.IEEE802_11.equals(radioTechnology)) {
            Channel radioChannel = radio.getChannel();
            // For measured radios the channel configuration may replace the measured channel; the
            // original measured channel is still passed on separately below.
            Channel effecitiveChannel = effectiveChannel(radio, accessPointMeasurement);
            // Example: if the radio's channel is in the 5 GHz band and the effective channel is
            // channel 6 in 2.4 GHz, the measurement is logged and dropped.
            if (!radioChannel.getFrequencyBand().equals(effecitiveChannel.getFrequencyBand())) {
                logger.warn("Ignoring apm from wrong frequency band. radioCh:" + radioChannel + " apmChannel:"
                        + effecitiveChannel);
                return false;
            }
            Channel originalChannel = getOriginalChannel(accessPointMeasurement);

            // Replace unknown band and channel of measured radios with 802.11g, channel 1
            WlanBand wlanBand = accessPointMeasurement.getWlanBand();
            if (!wlanBand.isKnown() && !accessPointMeasurement.getChannel().isKnown() && !radio.isSimulated()) {
                wlanBand = WlanBand.G;
                effecitiveChannel = Channel.fromNumber(1);
                logger.debug("Replacing unknown WLAN band and channel with 802.11g, ch:1");
            }
            // A known band is kept; otherwise it is derived from the primary channel number, so
            // channel 11 gives G and channel 36 gives A.
            WlanBand selectedWlanBand = wlanBand.isKnown() ? wlanBand : wlanBandFromChannelNumber(effecitiveChannel.getPrimaryNumber());

            // An unknown network yields an empty SSID. The band-channel pair uses the effective
            // channel, while the last argument keeps the measured channel.
            modelService.addWlanAccessPointProperties(WlanAccessPointProperties.create(logicalId,
                getMacStringFrom(radio, accessPointMeasurement),
                accessPointMeasurement.getNetwork().isKnown() ? accessPointMeasurement.getNetwork().getSsid() : "",
                radio.isSimulated(), createInformationElementLookup(radio, accessPointMeasurement),
                new NextGenerationRadioBandChannel(selectedWlanBand, new NextGenerationRadioChannel(effecitiveChannel)),
                new NextGenerationRadioChannel(originalChannel)));
        }
        return true;
    }

    /**
     * BLE properties carry only the logical ID, the MAC string and the simulated flag; unlike
     * Wi-Fi, nothing here can reject a measurement.
     */
    private void addBluetoothLssidProperties(BleRadio radio, BleDeviceMeasurement accessPointMeasurement, UUID logicalId) {
        modelService.addBluetoothRadioProperties(new BluetoothDeviceProperties(
            logicalId,
            getMacStringFrom(radio, accessPointMeasurement),
            radio.isSimulated()
        ));
    }

    /**
     * Measured radios fall back to DEFAULT_ACCESS_POINT_HEIGHT, 2 m.
     */
    private Length heightFrom(Radio radio) {
        if (radio.isSimulated()) {
            return ((SimulatedRadio<?, ?>) radio).getAntennaHeight();
        }
        return Length.metres(DEFAULT_ACCESS_POINT_HEIGHT);
    }

    /**
     * Collects the logical IDs of the Wi-Fi measurements in the survey repository that the
     * selection spec matches, in the repository's listing order.
     */
    private List<UUID> selectedAccessPointMeasurementsIdentifiersFromSurveys() {
        List<UUID> result = new ArrayList<>();
        for (AccessPointMeasurement accessPointMeasurement : CollectionUtils.listFrom(surveyRepository.getWifiSupport().findAllAccessPointMeasurements())) {
            if (selectedAccessPointMeasurementSpec.getWifi().matches(accessPointMeasurement)) {
                result.add(wifiIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement));
            }
        }
        return result;
    }

    /**
     * BLE counterpart of the Wi-Fi selection; it uses the BLE support, the BLE spec and the BLE
     * UUID provider.
     */
    private List<UUID> selectedBleDeviceMeasurementsIdentifiersFromSurveys() {
        List<UUID> result = new ArrayList<>();
        for (BleDeviceMeasurement accessPointMeasurement : CollectionUtils.listFrom(surveyRepository.getBleSupport().findAllAccessPointMeasurements())) {
            if (selectedAccessPointMeasurementSpec.getBle().matches(accessPointMeasurement)) {
                result.add(this.bleIdData.getAccessPointMeasurementUUIDProvider().getId(accessPointMeasurement));
            }
        }
        return result;
    }

    /**
     * A measured radio with an OverridingChannelConfiguration gets its HT and VHT elements rebuilt
     * for the configured channel, layered over the measured lookup. All other radios keep the
     * measured elements unchanged. Simulated radios are checked first, so the MeasuredWifiRadio
     * cast is only reached for measured radios.
     */
    private InformationElementLookup createInformationElementLookup(WifiRadio radio, AccessPointMeasurement accessPointMeasurement) {
        if (radio.isSimulated() || !(((MeasuredWifiRadio) radio).getChannelConfiguration() instanceof OverridingChannelConfiguration)) {
            return accessPointMeasurement.getIELookup();
        }

        // The configured channel is derived from the measured one, as in effectiveChannel, and
        // every rebuilt element is based on it.
        Channel effectiveChannel = ((MeasuredWifiRadio) radio).getChannelConfiguration().configuredChannel(accessPointMeasurement.getChannel());

        Set<InformationElement> overridingIes = new HashSet<>();
        // HT elements are replaced only when the measurement advertised HT capability or
        // operation, and both are replaced together.
        if (CapabilityInformationElementHelper.hasHTCapOrOper(accessPointMeasurement.getIELookup())) {
            overridingIes.add(createOverridingHtOper(accessPointMeasurement.getIELookup(), effectiveChannel));
            overridingIes.add(createOverridingHtCap(accessPointMeasurement.getIELookup(), effectiveChannel));
        }
        VhtOperationInformationElement vhtop = accessPointMeasurement.getInformationElement(VhtOperationInformationElement.class);
        // VHT operation is rebuilt only when the measurement carried one.
        if (vhtop != null) {
            overridingIes.add(createOverridingVHtOper(effectiveChannel));
        }

        // The measured lookup is the base and the rebuilt set is the overrides; the set is empty
        // when the measurement had neither HT nor VHT elements.
        return InformationElementLookup.createOverridingLookup(accessPointMeasurement.getIELookup(), overridingIes);
    }

    private HtOperationInformationElement createOverridingHtOper(InformationElementLookup ieLookup, Channel effectiveChannel) {
        return new HtOperationInformationElement(effectiveChannel.getPrimaryNumber(), extensionChannelFrom(effectiveChannel));
    }

    /**
     * Keeps the measured HT capability but sets its bandwidth to the effective channel's; without
     * a measured one, the shared default from SimulatedWifiRadioImpl is returned.
     */
    private HtCapInformationElement createOverridingHtCap(InformationElementLookup ieLookup, Channel effectiveChannel) {
        HtCapInformationElement origHtCap = ieLookup.getInformationElement(HtCapInformationElement.class);
        if (origHtCap != null) {
            return origHtCap.overrideChannelBandwidth(effectiveChannel.getBandwidth());
        }
        return defaultHtElements.getInformationElement(HtCapInformationElement.class);
    }

    private VhtOperationInformationElement createOverridingVHtOper(Channel effectiveChannel) {
        return VhtOperationInformationElement.from(effectiveChannel);
    }

    /**
     * The utility's result of -1 means there is no secondary 20 MHz channel, and it becomes an
     * empty Optional.
     */
    private Optional<Integer> extensionChannelFrom(Channel channel) {
        int secondary = IEEE80211ChannelConfigurationUtil.getSecondary20ChannelNumber(channel.getPrimaryNumber(), channel.getCenterChannelNumber(), channel.getBandwidth());
        if (secondary == -1) {
            return Optional.empty();
        }
        return Optional.of(secondary);
    }

    /**
     * Returns the configured channel for measured radios, otherwise the measured channel
     */
    private Channel effectiveChannel(WifiRadio radio, AccessPointMeasurement accessPointMeasurement) {
        if (!radio.isSimulated()) {
            return ((MeasuredWifiRadio) radio).getChannelConfiguration()
                .configuredChannel(accessPointMeasurement.getChannel());
        }
        return accessPointMeasurement.getChannel();
    }

    /**
     * This is always the channel reported in the measurement, regardless of any configuration
     * override.
     */
    private Channel getOriginalChannel(AccessPointMeasurement accessPointMeasurement) {
        return accessPointMeasurement.getChannel();
    }

    /**
     * Simulated radios are handled first, so the freeze-time suffix only ever applies to measured
     * radios.
     */
    private <ADDRESS_TYPE extends Supplier<String>, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>>
        String getMacStringFrom(Radio radio, APM_TYPE accessPointMeasurement) {
        if (radio.isSimulated()) {
            return macStringForSimulatedRadio(radio, accessPointMeasurement);
        }
        if (accessPointMeasurement.isFrozen()) {
            // Frozen measurements get the freeze time appended to their MAC address
            return accessPointMeasurement.getMac().get() + accessPointMeasurement.getFreezeTime().toString();
        }
        return accessPointMeasurement.getMac().get();
    }


    /**
     * Only a WLAN radio whose measured MAC is nonzero keeps that MAC. BLE radios, and WLAN radios
     * with a zero MAC, get an address built from SIMULATED_MAC_PREFIX and the radio's id in
     * simulatedRadioCounter. The MACAddress cast is evaluated only once isWlanRadio is true.
     */
    private <ADDRESS_TYPE, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE> >
        String macStringForSimulatedRadio(Radio radio, APM_TYPE accessPointMeasurement) {
        ADDRESS_TYPE mac = accessPointMeasurement.getMac();
        if (radio.isWlanRadio() && ((MACAddress) mac).toLong() != 0L) {
            // A simulated WLAN radio with a known MAC address uses that address
            return mac.toString();
        }
        long radioId = simulatedRadioCounter.getId(radio);
        // Example: radio id 3 gives (0xFACE << 32) + 3 = 0xFACE00000003, a value that fits in 48
        // bits.
        long macValue = (SIMULATED_MAC_PREFIX << 32) + radioId;
        return new MACAddress(macValue).toString();
    }

    private static WlanBand wlanBandFromChannelNumber(int channel) {
        return (channel <= 14) ? WlanBand.G : WlanBand.A;
    }

    /**
     * Registers transmit power in milliwatts, the enabled state and the antenna data, all under
     * the radio's physical ID.
     */
    private void addRadioPropertiesForSimulatedRadio(SimulatedRadio<?, ?> radio, UUID apId) {
        UUID physicalId = radio.getId().toUuid();
        modelService.addRadioProperties(RadioProperties.createSimulatedRadio(radio.getRadioTechnology(), physicalId, radio.getTransmitPower().toMilliWatts(), apId, radio.isRadioEnabled()));
        modelService.addPhysicalSignalSourceAntennaProperty(new PhysicalSignalSourceAntennaProperties(physicalId,
                domainToModelIdMapper.getOrCreateModelId(radio.getAntennaType().getId().toUuid()),
                radio.getAntennaDirection(),
                radio.getAntennaTilt() + radio.getAntennaType().getDefaultTiltAngle().toDegreeValue()));
    }

    private void addRadioPropertiesToMeasuredRadio(Radio each, UUID physicalId, UUID apId) {
        // No transmit power is taken from measured radios; NaN is passed in its place.
        modelService.addRadioProperties(RadioProperties.createMeasuredRadio(each.getRadioTechnology(), physicalId, Double.NaN, apId));
    }

    /**
     * The map's UUID goes through the id mapper, so positions refer to the model-side map id; x
     * and y are passed unchanged.
     */
    private MapPoint mapPointFrom(Position position) {
        Map map = position.getMap();
        Point<Double> point = position.getPoint();
        return new MapPoint(domainToModelIdMapper.getOrCreateModelId(map.getId().toUuid()), point.getX(), point.getY());
    }

}
