/*
 * Turns a deployment plan into simulated access points and radios in a site survey domain, and
 * pushes the plan's channels and radio enabled states onto radios the domain already holds.
 * initialize must run first: it stores the plan, coordinate manager, optional AP type, performance
 * analyzer, deployment areas, wall-avoid flag and id mapper, and every deploy method reads them.
 * deployTo groups tagged planned radios by floor and parent AP, builds one AP with radios per
 * composite AP, places it (moved or dropped by a WallAvoider when enabled), and adds the APs that
 * pass the evaluation specification to the repository. It returns a PlanDeploymentInfo mapping
 * each new WLAN radio's UUID to its source radio type, while deployChannelsTo and
 * deployDisableRadiosTo look radios up by plan id and update them in place.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.planning.api.environment.ApDeploymentAreas;
import com.sellenia.planning.api.model.AccessPointID;
import com.sellenia.planning.api.model.DeploymentPlan;
import com.sellenia.planning.api.model.RadioID;
import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.planning.api.util.PlanningPerformanceAnalyzer;
import com.sellenia.planning.ess.system.PlanDeploymentInfo;
import com.sellenia.planning.ess.system.PlanDeploymentService;
import com.sellenia.planning.ess.system.WallAvoider;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.Counter;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/*
 Deploys the plan into a SiteSurveyModel domain..
 */
public class DefaultPlanDeployer implements PlanDeploymentService {

    /**
     * Static so the static sortRadioListBasedOnType can log as well.
     */
    static Logger logger = Logger.getLogger(DefaultPlanDeployer.class);

    /**
     * Set only through initialize and cleared by cleanup; deployTo and the channel and enable
     * methods all dereference it.
     */
    DeploymentPlan plan;
    CoordinateSystemManager coordSysMgr;
    /**
     * When present, this type drives radio ordering, the vendor model and the renaming of added
     * APs in deployTo.
     */
    Optional<AccessPointType> apModel;
    private PlanningPerformanceAnalyzer performance;

    /**
     * Accepts every access point, so all built APs are added until setEvaluationSpecification
     * replaces it; the raw cast adapts the fixed specification to the AccessPoint type.
     */
    private Specification<AccessPoint> evaluationSpecification = (Specification) new FixedBooleanSpecification(true);

    /**
     * Applied only to radios whose WLAN band is at least N.
     */
    boolean shortGuardIntervalEnabled = false;
    private ApDeploymentAreas apDeploymentAreas;

    /**
     * When true, deployTo passes each AP position through the WallAvoider and drops APs it
     * rejects.
     */
    boolean bAvoidWalls;
    DomainToModelIdMapper domainToModelIdMapper;

    /**
     * Stores collaborators for later deploy calls without touching any domain; it must run again
     * after cleanup.
     */
    public void initialize(
            DeploymentPlan plan,
            CoordinateSystemManager coordSysMgr,
            Optional<AccessPointType> apModel,
            PlanningPerformanceAnalyzer performance, ApDeploymentAreas apDeploymentAreas, boolean bAvoidWalls, DomainToModelIdMapper domainToModelIdMapper
    ) {
        this.plan = plan;
        this.coordSysMgr = coordSysMgr;
        this.apModel = apModel;
        this.performance = performance;
        this.apDeploymentAreas = apDeploymentAreas;
        this.bAvoidWalls = bAvoidWalls;
        this.domainToModelIdMapper = domainToModelIdMapper;

        if (logger.isDebugEnabled()) {
            logger.debug("WallAvoiding in deployment phase is " + (bAvoidWalls ? "enabled" : "disabled"));
        }
    }

    @Override
    public PlanDeploymentInfo deployTo(final SiteSurveyDomain domain) {
        // Marks the deployment phase on the performance analyzer; deployTo, deployDisableRadiosTo
        // and deployChannelsTo each report the same phase number.
        performance.phaseStarted(4);
        // A new WallAvoider is made per call and bound to this domain's wall segments, the
        // deployment areas, the coordinate manager and the id mapper.
        final WallAvoider wallAvoider = (WallAvoider) PlanningSystemFactory.getObjectFactoryService().createObject("WallAvoider");
        wallAvoider.initialize(domain.getWallSegmentRepository(), this.apDeploymentAreas, this.coordSysMgr, this.domainToModelIdMapper);

        // Groups radios as floor id to parent AP id to radio ids, keeping only radios tagged as
        // composite planned APs; each list keeps the order forEachRadio yields.
        final Map<Long, Map<AccessPointID, List<RadioID>>> floorCompositeApRadioMap = new HashMap<>();
        // Iterated with both flags false, while the channel, enable and forEachRadio methods below
        // pass true for both.
        this.plan.forEachRadio((final RadioID id, long floorId, FrequencyBand band, NextGenerationRadioBandChannel channel) -> {
            if (id.hasTag("TAG_CS_PLANNED_AP"))
            {
                Map<AccessPointID, List<RadioID>> radioMap = floorCompositeApRadioMap.get(floorId);
                if (radioMap == null) {
                    radioMap = new HashMap<>();
                    floorCompositeApRadioMap.put(floorId, radioMap);
                }
                final AccessPointID parentID = id.getParentID();
                List<RadioID> radioList = radioMap.get(parentID);
                if (radioList == null) {
                    radioList = new ArrayList<>();
                    radioMap.put(parentID, radioList);
                }
                radioList.add(id);
            }
        }, false, false);

        // Collects built APs so the evaluation specification and repository insert run after all
        // positions are resolved.
        final List<AccessPoint> apsToAdd = new ArrayList<>();
        // Counts APs actually added to the repository, not APs built.
        final Counter counter = new Counter();
        // Counts every WLAN radio built, including radios of APs later dropped by the wall avoider
        // or the specification; Bluetooth radios are not counted.
        final Counter radioCounter = new Counter();
        final Counter radiosWithoutSourceRadioTypes = new Counter();
        // Returned in the deployment info; only WLAN radios with a source radio type get an entry.
        final Map<UUID, RadioType> radioTypeMap = new HashMap<>();  //Radio to radioType mapping
        // An AP is built only if the grouping above holds at least one radio for its floor and id;
        // otherwise it is skipped without logging.
        this.plan.forEachCompositeAp((AccessPointID id, long floorId, Optional<Integer> floorNumber, MapPoint point) -> {
            final Map<AccessPointID, List<RadioID>> radioMap = floorCompositeApRadioMap.get(floorId);
            final Optional<AccessPointType> sourceAccessPointTypeFor = this.plan.getSourceAccessPointTypeFor(id);
            if (radioMap == null) {
                return;
            }
            final List<RadioID> radios = radioMap.get(id);
            if (radios == null || radios.isEmpty()) {
                return;
            }
            final List<Radio> radiosForAp = new ArrayList<>();
            // Keyed by radio type, so two radios with the same type keep only the last;
            // sortRadioListBasedOnType then finds fewer radios than built and returns the unsorted
            // list.
            final Map<RadioType, Radio> radioToRadioTypeMap = new HashMap<>();
            final MapPoint mapPoint = this.plan.getCompositeAPLocation(id);
            // Re-projects the plan location through the coordinate manager with a fixed 1.0
            // argument, keeping the map id used below to find the domain map.
            final MapPoint planningPoint = this.coordSysMgr.getMapPoint(mapPoint.getX(), mapPoint.getY(), 1.0, mapPoint.getMapId());
            for (final RadioID radioId : radios) {
                final Optional<RadioType> sourceRadioTypeFor = this.plan.getSourceRadioTypeFor(radioId);
                final NextGenerationRadioBandChannel channelNumber = this.plan.getChannelNumber(radioId);
                // The band is derived from the radio's own plan channel, not from the band
                // forEachRadio passed when grouping.
                final FrequencyBand band = FrequencyBand.forChannel(channelNumber.toSimpleChannel());

                // With a source radio type the radio gets that type's default antennas; otherwise
                // it is created from the band alone.
                final SimulatedWifiRadioImpl wifiRadio = sourceRadioTypeFor.isPresent() ? SimulatedWifiRadioImpl.createWLAN(band, sourceRadioTypeFor.get().getAllDefaultAntennas()) : SimulatedWifiRadioImpl.createWLAN(band);
                radiosForAp.add(wifiRadio);
                radioCounter.update(1);
                if (sourceRadioTypeFor.isPresent()) {
                    radioToRadioTypeMap.put(sourceRadioTypeFor.get(), wifiRadio);
                    radioTypeMap.put(wifiRadio.getId().toUuid(), sourceRadioTypeFor.get());
                } else {
                    radiosWithoutSourceRadioTypes.update(1);
                }
                wifiRadio.setRadioEnabled(this.plan.isRadioEnabled(radioId));
                wifiRadio.setBandChannel(new BandChannel(this.plan.getTechnology(radioId), convertChannel(channelNumber.getChannel())));
                // Guard interval and spatial streams apply only from N upward; the stream count is
                // the plan's transmit MIMO stream count for this radio.
                if (wifiRadio.getWlanBand().isAtLeast(WlanBand.N)) {
                    wifiRadio.setShortGuardInterval(this.shortGuardIntervalEnabled);
                    wifiRadio.setSpatialStreamCount(this.plan.getMimo(radioId).getSpatialStreamsTx());
                }
                Power transmitPower = this.plan.getTransmitPower(radioId);
                // Caps 5 GHz power only for a source type with a software definable band and a
                // known maximum; for example plan 23 dBm with a 20 dBm maximum gives 20 dBm, while
                // 17 dBm stays 17 dBm.
                if (sourceRadioTypeFor.isPresent() && FrequencyBand.FIVE.equals(band) && sourceRadioTypeFor.get().isSwDefinableFrequencyBand()) {
                    final Optional<Power> maxTxPowerIn5GHzdBm = sourceRadioTypeFor.get().getMaxTxPowerIn5GHzdBm();
                    if (maxTxPowerIn5GHzdBm.isPresent()) {
                        if (transmitPower.greaterThan(maxTxPowerIn5GHzdBm.get())) {
                            logger.info("Limiting radio TX power to max value:" + maxTxPowerIn5GHzdBm.get());
                        }
                        transmitPower = Power.dBm(Math.min(transmitPower.dBmValue(), maxTxPowerIn5GHzdBm.get().dBmValue()));
                    }
                }
                // A NaN or infinite power is not applied, so the radio keeps the power it was
                // created with.
                if (Double.isFinite(transmitPower.dBmValue())) {
                    wifiRadio.setTransmitPower(transmitPower);
                } //Must skip the NaN Values
                // Prefers the type's default antenna for the band; without a type, the plan's
                // antenna type id is mapped to a domain id and read from the domain's antenna
                // repository.
                if (sourceRadioTypeFor.isPresent()) {
                    wifiRadio.setAntenna(sourceRadioTypeFor.get().getDefaultAntennaType(band));
                } else {
                    final AntennaProperties antennaProperties = this.plan.getAntennaProperties(radioId);
                    UUID domainId = this.domainToModelIdMapper.getDomainId(antennaProperties.getAntennaTypeId());
                    wifiRadio.setAntenna(domain.getAntennaTypeRepository().get(new ID<>(domainId)));
                }

                wifiRadio.setAntennaHeight(Length.metres(this.plan.getAntennaHeight(radioId)));
                // Must follow setAntenna, since the mounting is read from the antenna type set
                // just above.
                wifiRadio.setMounting(wifiRadio.getAntennaType().getDefaultMounting());
            }


            //Handle BT radio (if there is some radio, it must be BT)
            if (sourceAccessPointTypeFor.isPresent() && sourceAccessPointTypeFor.get().hasSomeBluetoothRadio() && (sourceAccessPointTypeFor.get().radioTypes().count() > radiosForAp.size())) {
                // The Bluetooth radio takes the type's 2.4 GHz Bluetooth antenna and the default
                // BLE power, and is keyed by its type so sorting places it too.
                sourceAccessPointTypeFor.get().radioTypes().filter(radioType -> radioType.getRadioTechnology().isBluetooth()).findFirst().ifPresent(radioType -> {
                    final SimulatedBleRadioImpl bleRadioIml = SimulatedBleRadioImpl.createBluetooth();
                    bleRadioIml.setAntenna(radioType.getAllDefaultAntennas().get(RadioTechnology.BLUETOOTH, FrequencyBand.TWO));
                    bleRadioIml.setRadioEnabled(true);
                    bleRadioIml.setTransmitPower(SimulatedBleRadioImpl.DEFAULT_TRANSMIT_POWER_BLUETOOTH_2_4_GHZ);
                    radiosForAp.add(bleRadioIml);
                    radioToRadioTypeMap.put(radioType, bleRadioIml);
                });
            }

            final AccessPoint cpAp;
            // Type order is used only when an AP model is configured and at least one radio, WLAN
            // or Bluetooth, had a type.
            if (this.apModel.isPresent() && !radioToRadioTypeMap.isEmpty()) {
                //AccessPointType wasAdded to plan, create a composite planned AP of radio list in the order of the access point type
                cpAp = AccessPoint.withRadios(sortRadioListBasedOnType(this.apModel.get(), radiosForAp, radioToRadioTypeMap), this.apModel.get().getAccessPointVendorModel());
            } else {
                //No AP model or no radio types, just create AP
                cpAp = AccessPoint.withRadios(radiosForAp);
                // Without typed radios the AP still carries the configured model's vendor model.
                this.apModel.ifPresent(type -> cpAp.setApVendorModel(Optional.of(type.getAccessPointVendorModel())));
            }
            // Maps the planning map id back to the domain map id so the position is created on the
            // matching domain map.
            final UUID domainId = this.domainToModelIdMapper.getDomainId(planningPoint.getMapId());
            com.sellenia.survey.model.map.Map domainMap = domain.getMapRepository().get(new ID<>(domainId));
            final Position targetPos = domainMap.createPosition(planningPoint.getX(), planningPoint.getY());
            // checkPoint returning null means the point lies outside the deployment areas and the
            // AP is dropped; a different Position object means the AP was moved.
            if (this.bAvoidWalls) {
                Position checkedPos = wallAvoider.checkPoint(targetPos);
                if (checkedPos != null) {
                    if (checkedPos != targetPos) {
                        logger.debug("WallAvoider has moved AP. From " + targetPos + " to " + checkedPos);
                    }
                    cpAp.setPosition(checkedPos);
                    apsToAdd.add(cpAp);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ap outside deployment area, skipping ap " + cpAp.getAccessPointNote().getName());
                    }
                }
            } else {
                cpAp.setPosition(targetPos);
                apsToAdd.add(cpAp);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Created ap " + cpAp.getAccessPointNote().getName());
            }
        });

        // Filtering happens here, after building, so rejected APs are built and counted as radios
        // but never added.
        for (final AccessPoint accessPoint : apsToAdd) {
            if (!this.evaluationSpecification.matches(accessPoint)) {
                continue;
            }
            if (this.apModel.isPresent()) {
                // With an AP model, each added AP gets a unique simulated name checked against the
                // repository's contents at the time of that add.
                accessPoint.getAccessPointNote().setName(AccessPointRepository.getUniqueAccessPointName(AccessPoint.SIMULATED_AP_DEFAULT_NAME_BEGIN + " AP-", domain.getAccessPointRepository().findAll()));
            }
            // Only APs that pass the specification are marked as own APs and inserted.
            accessPoint.setMyAccessPoint(true);
            domain.getAccessPointRepository().add(accessPoint);
            counter.update(1);
        }

        logger.info("Autoplanner created " + counter.getValue() + " with " + radioCounter.getValue() + " radios");
        logger.info("Number of radios without source radio type:" + radiosWithoutSourceRadioTypes.getValue());
        // The info wraps radioTypeMap itself rather than a copy.
        return new MyPlanDeploymentInfo(radioTypeMap);
    }

    /**
     * Reorders radios to follow the type's radioTypes order by looking each type up in
     * radioToType, dropping types with no radio; if the result size differs from the input, for
     * example 2 found for 3 radios, the input list is returned unchanged.
     */
    static List<Radio> sortRadioListBasedOnType(final AccessPointType sourceAccessPointType, final List<Radio> radioList, final Map<RadioType, Radio> radioToType) {
        //Sort radioList based on AccessPointTypes radioType list.
        final List<Radio> sortedRadios = sourceAccessPointType.radioTypes().map(radioType -> radioToType.get(radioType)).filter(r -> r != null).collect(Collectors.toList());
        if (sortedRadios.size() != radioList.size()) {
            logger.warn("Could not sort radio list based on AccessPointType radios. Using the unsorted");
            return radioList;
        }
        return sortedRadios;
    }

    /**
     * Changes the channel only when the radio's current channel lies in the given band, so a 5 GHz
     * plan channel leaves a 2.4 GHz radio as it is. Simulated radios get a new BandChannel using
     * the plan channel's band; measured radios get an overriding channel configuration instead.
     */
    void deployChannelToRadio(WifiRadio radio, FrequencyBand band, NextGenerationRadioBandChannel channelNumber) {
        if (radio.isSimulated()) {
            final SimulatedWifiRadio simRadio = (SimulatedWifiRadio) radio;
            if (band.contains(simRadio.getBandChannel().getChannel())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Setting radio to channel " + channelNumber);
                }
                simRadio.setBandChannel(new BandChannel(channelNumber.getBand(), convertChannel(channelNumber.getChannel())));
            }
        } else {
            final MeasuredWifiRadio wifiRadio = (MeasuredWifiRadio) radio;
            if (band.contains(wifiRadio.getBandChannel().getChannel())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Setting radio to channel " + channelNumber);
                }
                wifiRadio.setChannelConfiguration(new OverridingChannelConfiguration(convertChannel(channelNumber.getChannel())));
            }
        }
    }

    /**
     * Offers the channel to every WLAN radio of the AP; deployChannelToRadio's band check decides
     * which ones change.
     */
    void deployChannelToAllCompatibleRadios(AccessPoint accessPoint, FrequencyBand band, NextGenerationRadioBandChannel channelNumber) {
        for (final var radio : accessPoint.getWifiRadios()) {
            deployChannelToRadio(radio, band, channelNumber);
        }
    }

    @Override
    public void deployDisableRadiosTo(final SiteSurveyDomain domain) {
        // Only simulated radios found by technology, simulated flag and pssid are updated; radios
        // not found or measured are left as they are.
        this.performance.phaseStarted(4);
        this.plan.forEachRadio((final RadioID selectedRadioId, long floorId, FrequencyBand band, NextGenerationRadioBandChannel channelNumber) -> {
            final Radio radio = domain.getRadioRepository().getRepositoryForType(selectedRadioId.getRadioTechnology(), selectedRadioId.isSimulated()).get(new ID<>(selectedRadioId.getPssid()));
            if (radio != null && radio.isSimulated()) {
                final SimulatedRadio simRadio = (SimulatedRadio) radio;
                simRadio.setRadioEnabled(this.plan.isRadioEnabled(selectedRadioId));
            }
        }, true, true);
    }

    @Override
    public void deployChannelsTo(final SiteSurveyDomain domain) {
        this.performance.phaseStarted(4);
        this.plan.forEachRadio((final RadioID selectedRadioId, long floorId, FrequencyBand band, NextGenerationRadioBandChannel channelNumber) -> {
            // Looks the radio up in the repository for its technology and simulated flag, keyed by
            // its pssid.
            final Radio radio = domain.getRadioRepository().getRepositoryForType(selectedRadioId.getRadioTechnology(), selectedRadioId.isSimulated()).get(new ID<>(selectedRadioId.getPssid()));
            if (radio != null && radio.isSimulated()) {
                final SimulatedWifiRadio simRadio = (SimulatedWifiRadio) radio;
                simRadio.setRadioEnabled(this.plan.isRadioEnabled(selectedRadioId));
            }
            // The channel passes through dropChannelBandwidthToTechnologyMaximum before either
            // deployment path below.
            final NextGenerationRadioBandChannel dropChannelBandwidthToTechnologyMaximum = IEEE80211ChannelConfigurationUtil.dropChannelBandwidthToTechnologyMaximum(channelNumber);

            // A radio absent from the repository falls back to its parent AP, found by the parent
            // id, and every band-matching WLAN radio there gets the channel.
            if (radio == null) {
                //Radio was not found, use the parent AP of the radio instead.
                final UUID longId = selectedRadioId.getParentID().toLong();
                final AccessPoint accessPoint = domain.getAccessPointRepository().get(new ID<>(longId));
                deployChannelToAllCompatibleRadios(accessPoint, band, dropChannelBandwidthToTechnologyMaximum);
            } else {
                deployChannelToRadio((WifiRadio) radio, band, dropChannelBandwidthToTechnologyMaximum);
            }
        }, true, true);
    }

    @Override
    public void forEachRadio(DeploymentPlan.RadioChannelOperation radioChannelOperation) {
        // Delegates with both flags true, matching the channel and enable methods.
        this.plan.forEachRadio(radioChannelOperation, true, true);
    }

    Channel convertChannel(NextGenerationRadioChannel channel) {
        // Builds a wide Channel from the primary channel number, the centre frequency channel and
        // the bandwidth.
        return Channel.wide(Channel.fromNumber(channel.getPrimaryChannel()), channel.getCenterFrequencyChannel(), channel.getChannelBandwidth());
    }


    @Override
    public void setEvaluationSpecification(final Specification<AccessPoint> evaluationSpecification) {
        this.evaluationSpecification = evaluationSpecification;
    }

    @Override
    public void setShortGuardIntervalEnabled(boolean shortGuardIntervalEnabled) {
        this.shortGuardIntervalEnabled = shortGuardIntervalEnabled;
    }

    /**
     * Keeps the performance analyzer, flags and evaluation specification; initialize must run
     * again before any deploy method.
     */
    public void cleanup() {
        this.plan = null;
        this.coordSysMgr = null;
        this.apModel = Optional.empty();
        this.apDeploymentAreas = null;
        this.domainToModelIdMapper = null;
    }

    /**
     * Read-only view over the radio-to-type map built in deployTo; getTypeForRadio returns null
     * for a UUID with no entry, such as a Bluetooth radio or one without a source type.
     */
    static class MyPlanDeploymentInfo implements PlanDeploymentInfo {

        private final Map<UUID, RadioType> radioTypeMap;

        public MyPlanDeploymentInfo(Map<UUID, RadioType> radioTypeMap) {
            this.radioTypeMap = radioTypeMap;
        }

        @Override
        public RadioType getTypeForRadio(UUID radioId) {
            return this.radioTypeMap.get(radioId);
        }

        @Override
        public Map<UUID, RadioType> toMap() {
            // Returns a view, not a copy, so it reflects the same map the info was built with.
            return Collections.unmodifiableMap(this.radioTypeMap);
        }
    }
}
