/*
 * Imports WLAN access points from the model service as composite access points. Logical signal
 * sources are linked to physical ones by associations. Each physical id gets one radio, kept in an
 * id manager: measured radios collect every associated measurement, while simulated radios take
 * power, channel, band and antenna from the service. Later steps look radios up by physical id to
 * add active ones to the selection group and to place them at their positions. Replacement entries
 * are appended as info records.
 */
package com.sellenia.sitesurvey.modelservicetodomain;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.AccessPointReplacement;
import com.sellenia.modelservice.InfraredTransmitterProperties;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignalSourceServiceMapper {

    /**
     * After its map call, this holds measurements by logical id; measured access points and the
     * names, channels and bands of simulated radios are read from it.
     */
    private final AccessPointMeasurementMapper accessPointMeasurementMapper;
    private final List<AccessPointReplacementInfo> replacementInfos;
    private final AccessPointsGroup myApSelectionGroup;
    private final CompositeAccessPointRepository compositeAccessPointRepository;
    private final MapRepository mapRepository;
    /**
     * Logical ids whose WLAN properties are flagged as simulated; this is filled during map, and
     * isSimulated needs it set first.
     */
    private List<Long> simulateLogicaldIdList;
    private final AntennaTypeRepository antennaTypeRepository;
    /**
     * Maps physical signal source ids to their single radio; it is reset at the start of each map
     * so radios from an earlier call are not reused.
     */
    private final IdManager<Radio> radioIdManager;
    /**
     * Maps logical ids to physical ids from the associations; if a logical id appears twice, the
     * later association wins.
     */
    private final Map<Long, Long> lssid2PssidMap;

    public SignalSourceServiceMapper(AccessPointsGroup myApSelectionGroup,
        CompositeAccessPointRepository compositeAccessPointRepository,
        List<AccessPointReplacementInfo> replacementInfos,
        MapRepository mapRepository,
        AntennaTypeRepository antennaTypeRepository) {
        this.myApSelectionGroup = myApSelectionGroup;
        this.compositeAccessPointRepository = compositeAccessPointRepository;
        this.mapRepository = mapRepository;
        this.antennaTypeRepository = antennaTypeRepository;
        accessPointMeasurementMapper = new AccessPointMeasurementMapper();
        this.replacementInfos = replacementInfos;
        radioIdManager = new IdManager<Radio>();
        lssid2PssidMap = new HashMap<Long, Long>();
    }

    /**
     * Order matters: measurements and simulated ids must exist before associations build radios.
     * Radios must exist before active sources and positions look them up by physical id.
     */
    public void map(ModelService modelService) {
        radioIdManager.reset();
        lssid2PssidMap.clear();
        for (SignalSourceAssociation each : Elements.of(modelService.allSignalSourceAssociations())) {
            lssid2PssidMap.put(each.getLogicalSignalSourceId(), each.getPhysicalSignalSourceId());
        }
        accessPointMeasurementMapper.map(modelService);
        // An empty result treats every association as measured.
        simulateLogicaldIdList = findSimulatedLogicalSignalSourceIds(modelService);
        mapSignalSourceAssociations(modelService);
        mapActiveLogicalSignalSources(modelService);
        mapAccessPointReplacements(modelService);
        mapPhysicalSignalSourcePositions(modelService);
    }


    private List<Long> findSimulatedLogicalSignalSourceIds(
        SignalSourceService modelService) {
        List<Long> results = new ArrayList<Long>();
        Iterator<WlanAccessPointProperties> props =
            modelService.allWlanAccessPointProperties();
        while (props.hasNext()) {
            WlanAccessPointProperties property = props.next();
            if (property.isSimulated()) {
                results.add(Long.valueOf(property
                    .getLogicalSignalSourceId()));
            }
        }
        return results;
    }

    private void mapSignalSourceAssociations(ModelService surveyService) {
        for (SignalSourceAssociation association : Elements
            .of(surveyService.allSignalSourceAssociations())) {
            // Simulated logical sources create one simulated access point per physical id; all
            // others build or extend a measured radio.
            if (isSimulated(association.getLogicalSignalSourceId())) {
                Radio ap = radioIdManager.getObject(association
                    .getPhysicalSignalSourceId());
                // Only the first association for a simulated physical id creates an access point;
                // later ones with that id are ignored.
                if (ap == null) {
                    newSimulatedAccessPoint(surveyService, association);
                }
            } else {
                // Any radio already stored under this physical id must be a measured DefaultRadio
                // on this branch.
                DefaultRadio radio = (DefaultRadio) radioIdManager
                    .getObject(association
                        .getPhysicalSignalSourceId());
                if (radio == null) {
                    // The first association for a physical id creates the access point and
                    // registers its measured radio. Later associations add their measurements to
                    // that radio, so logical ids 10 and 11 both linked to physical id 5 give one
                    // access point with two measurements.
                    CompositeAccessPoint accessPoint = CompositeAccessPoint
                        .withMeasurements(getAssociatedAccessPointMeasurement(association));
                    radio = accessPoint.getMeasuredRadio();
                    radioIdManager
                        .put(association.getPhysicalSignalSourceId(), radio);
                    compositeAccessPointRepository.add(accessPoint);
                } else {
                    radio
                        .addMeasurement(getAssociatedAccessPointMeasurement(association));
                }
            }
        }
    }

    /**
     * The name is the MAC text of the logical source's measurement. Channel and band come from
     * that same measurement, while transmit power and antenna come from properties keyed by the
     * physical id.
     */
    private void newSimulatedAccessPoint(SignalSourceService modelService,
        SignalSourceAssociation association) {
        CompositeAccessPoint accessPoint = CompositeAccessPoint
            .simulatedAccessPoint();
        SimulatedRadio simulatedRadio = accessPoint.getSimulatedRadio();
        accessPoint.setName(getMacAddress(association
            .getLogicalSignalSourceId()).toString());
        simulatedRadio.setTransmitPower(getTransmitPower(association
            .getPhysicalSignalSourceId(), modelService));
        simulatedRadio.setChannel(getChannel(association
            .getLogicalSignalSourceId()));
        simulatedRadio.setWlanBand(getWlanBand(association
            .getLogicalSignalSourceId()));
        setAntennaDirectionAndType(association
            .getPhysicalSignalSourceId(), simulatedRadio, modelService);
        radioIdManager.put(association
            .getPhysicalSignalSourceId(), simulatedRadio);
        compositeAccessPointRepository.add(accessPoint);
    }

    /**
     * Reads from the measurement stored for the logical id, which is expected to exist; the same
     * holds for band and channel.
     */
    private MACAddress getMacAddress(long logicalSignalSourceId) {
        return accessPointMeasurementMapper.getAccessPointMeasurement(
            logicalSignalSourceId).getMac();
    }

    private WlanBand getWlanBand(long logicalSignalSourceId) {
        return accessPointMeasurementMapper.getAccessPointMeasurement(
            logicalSignalSourceId).getWlanBand();
    }

    /**
     * If the service has no antenna properties at all, the default antenna type is used and the
     * direction is left alone. Otherwise each entry with this physical id sets the azimuth and
     * antenna, so the last match wins. With no match, the radio keeps whatever antenna and
     * direction it started with.
     */
    private void setAntennaDirectionAndType(long physicalSignalSourceId,
        SimulatedRadio simulatedAccessPoint,
        SignalSourceService modelService) {
        Iterator<PhysicalSignalSourceAntennaProperties> props =
            modelService.allPhysicalSignalSourceAntennaProperties();
        if (!props.hasNext()) {
            simulatedAccessPoint.setAntenna(antennaTypeRepository
                .getDefaultAntennaType());
            return;
        }
        while (props.hasNext()) {
            PhysicalSignalSourceAntennaProperties property = props.next();
            if (property.getPhysicalSignalSourceId() == physicalSignalSourceId) {
                simulatedAccessPoint.setAntennaDirection(property.getAzimuth());
                AntennaType antenna = antennaTypeRepository.get(new ID(
                    property.getAntennaTypeId()));
                // An antenna type id unknown to the repository falls back to the default type.
                if (antenna == null) {
                    simulatedAccessPoint.setAntenna(antennaTypeRepository
                        .getDefaultAntennaType());
                } else {
                    simulatedAccessPoint.setAntenna(antenna);
                }
            }
        }
    }

    private Channel getChannel(long logicalSignalSourceId) {
        return accessPointMeasurementMapper.getAccessPointMeasurement(
            logicalSignalSourceId).getChannel();
    }

    /**
     * Uses the first radio property with this physical id and reads its value as milliwatts, so
     * 100 becomes 100 mW. When no property matches, the default transmit power of simulated radios
     * is returned.
     */
    private Power getTransmitPower(long physicalId,
        SignalSourceService modelService) {
        Iterator<RadioProperties> props = modelService
            .allRadioProperties();
        while (props.hasNext()) {
            RadioProperties property = props.next();
            if (property.getPhysicalSignalSourceId() == physicalId) {
                return Power.milliWatts(property.getTransmitPower());
            }
        }
        return DefaultSimulatedRadio.DEFAULT_TRANSMIT_POWER;
    }

    private boolean isSimulated(long logicalSignalSourceId) {

        return simulateLogicaldIdList.contains(logicalSignalSourceId);
    }

    /**
     * Each active logical id is followed through its association to a physical id, and the access
     * point owning that radio joins the selection group. Logical ids with no association are
     * skipped; a radio must exist for every physical id found.
     */
    private void mapActiveLogicalSignalSources(SignalSourceService modelService) {
        for (Long lssid : modelService.getActiveLogicalSignalSourceIdSet()) {
            Long pssid = lssid2PssidMap.get(lssid);
            if (pssid != null) {
                Radio radio = getAccessPointById(pssid);
                myApSelectionGroup.add(radio.getOwner());
            }
        }
    }

    /**
     * Entries are appended to the shared list, which map does not clear. Both MAC strings are
     * parsed before being stored together with the replacement mask.
     */
    private void mapAccessPointReplacements(ModelService modelService) {
        Iterator<AccessPointReplacement> replacements = modelService
            .allAccessPointReplacements();
        while (replacements.hasNext()) {
            AccessPointReplacement replacement = replacements
                .next();
            replacementInfos.add(new AccessPointReplacementInfo(
                MACAddress.parse(replacement.getOldMac()),
                MACAddress.parse(replacement.getReplacingMac()), replacement
                    .getReplacementMask()));
        }
    }

    /**
     * Infrared transmitters share the physical position list, so their ids are excluded. Every
     * remaining position moves the access point that owns the radio with that physical id, and a
     * radio must exist for each of those ids.
     */
    private void mapPhysicalSignalSourcePositions(ModelService modelService) {
        Set<Long> irPositionIds = getInfraredTransmitterPositiongIdSet(modelService);
        List<PhysicalSignalSourcePosition> apPositions = getAccessPointPositions(modelService, irPositionIds);
        for (PhysicalSignalSourcePosition each : apPositions) {
            Radio radio = getAccessPointById(each.getPhysicalSignalSourceId());
            radio.getOwner().setPosition(positionFrom(each
                .getPosition()));
        }
    }

    private List<PhysicalSignalSourcePosition> getAccessPointPositions(ModelService modelService, Set<Long> irPositionIds) {
        List<PhysicalSignalSourcePosition> apPositions = new ArrayList<PhysicalSignalSourcePosition>();
        for (PhysicalSignalSourcePosition each : Elements.of(modelService.allPhysicalSignalSourcePositions())) {
            if (!irPositionIds.contains(each.getPhysicalSignalSourceId())) {
                apPositions.add(each);
            }
        }
        return apPositions;
    }

    /**
     * Collects the physical ids used by infrared transmitter properties; duplicates collapse in
     * the set.
     */
    private Set<Long> getInfraredTransmitterPositiongIdSet(ModelService modelService) {
        Set<Long> irPositionIds = new HashSet<Long>();
        for (InfraredTransmitterProperties each : Elements.of(modelService.allInfraredTransmitterProperties())) {
            irPositionIds.add(each.getPhysicalSignalSourceId());
        }
        return irPositionIds;
    }

    private Radio getAccessPointById(long physicalSignalSourceId) {
        return radioIdManager
            .getObject(physicalSignalSourceId);
    }

    /**
     * Resolves the map by map id in the repository and creates the position there from x and y.
     */
    private Position positionFrom(MapPoint mapPoint) {
        return mapRepository.get(new ID(mapPoint.getMapId())).createPosition(
            mapPoint.getX(), mapPoint.getY());
    }

    /**
     * Looks the measurement up by the association's logical id, not its physical id.
     */
    private AccessPointMeasurement getAssociatedAccessPointMeasurement(SignalSourceAssociation association) {
        return accessPointMeasurementMapper.getAccessPointMeasurement(association.getLogicalSignalSourceId());
    }

}
