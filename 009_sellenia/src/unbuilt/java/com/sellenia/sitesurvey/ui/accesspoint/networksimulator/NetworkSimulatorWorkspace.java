/*
 * Turns measured access points into simulated replacement access points and rebuilds the
 * calibration survey recordings with measurements generated for those replacements.
 * performReplacement builds a model service from the domain, then creates transition units from
 * the workspace's transition unit models. It records which unit owns each measured access point
 * measurement, then replays every calibration scanning through replaceScanning to produce new
 * surveys. Per-run state (model service, gain service, coordinate system, measurement map,
 * transition time) lives in instance fields that the private helpers read, so they only work
 * during a performReplacement call. Results are collected in NetworkSimulatorReplacement, which
 * also names the survey group from the replacement access points' vendor models.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.math.radio.threed.AntennaGainService;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyGroup;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.support.DefaultAntennaGainService;
import com.sellenia.support.DefaultSurveyModelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Holds run state in mutable fields that performReplacement overwrites at the start of each call;
 * two overlapping calls on one instance would share and overwrite that state.
 */
public class NetworkSimulatorWorkspace {

    /**
     * Built once when the class loads from the localized message, so it keeps the locale active at
     * that time; prefixes both generated survey names and the survey group name.
     */
    static final String REPLACED_SURVEY_NAME_PREFIX = "(" + Messages.getString("NetworkSimulatorWorkspace.Generated") + ") ";

    private final SiteSurveyDomain domain;
    private final ProjectService projectService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final TimeSource timeSource;

    /**
     * Created per run from the model service; handed to every transition unit.
     */
    private AntennaGainService antennaGainService;
    /**
     * Provides floor ids, floor altitudes, map angle offsets and distances for both unit creation
     * and scanning replacement.
     */
    private CoordinateSystemManager coordinateSystem3D;
    private FloorBasedModelService modelService;
    /**
     * Filled in the first phase and read by replaceScanning; if two units report the same
     * measurement, HashMap.put keeps the last one.
     */
    private Map<AccessPointMeasurement, AccessPointTransitionUnit> measuredApmToAccessPointTransitionUnitMap;
    /**
     * Taken once per run so every transition unit, the replacement result and its history share
     * one timestamp.
     */
    private TimePoint transitionTime;

    public NetworkSimulatorWorkspace(SiteSurveyDomain domain, ProjectService projectService, RegulatoryDomainSelection regulatoryDomainSelection,
            TimeSource timeSource) {
        this.domain = domain;
        this.projectService = projectService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.timeSource = timeSource;
    }

    /**
     * Runs in phases: model service setup, transition unit creation, route browser lookup, survey
     * regeneration and group finalization. Cancellation is checked between phases and per item.
     * Before any access point is added, cancellation returns the empty replacement already made.
     * After that, it returns a fresh empty one, so partial results are dropped rather than
     * half-applied.
     */
    public NetworkSimulatorReplacement performReplacement(NetworkSimulatorModel workspaceModel, AtomicBoolean cancelFlag) {

        transitionTime = timeSource.now();
        NetworkSimulatorReplacement replacement = new NetworkSimulatorReplacement(transitionTime);
        // Cleared first so a failed initialization leaves no service from an earlier run in the
        // field.
        modelService = null;
        try {
            modelService = getModelService(domain);
        } catch (InitializationException e) {
            // A failed model build yields an empty replacement, which callers see the same as
            // having nothing to convert.
            e.printStackTrace();
            return replacement;
        }

        if (cancelFlag.get()) {
            return replacement;
        }

        // Must run before unit creation, which reads antennaGainService, coordinateSystem3D and
        // modelService through the fields.
        antennaGainService = new DefaultAntennaGainService();
        antennaGainService.initialize(modelService);
        coordinateSystem3D = modelService.getCoordinateSystemManager();
        // A fresh map per run so measurements from a previous run cannot be matched.
        measuredApmToAccessPointTransitionUnitMap = new HashMap<>();

        List<AccessPointTransitionUnitModel> transitionUnitModels = workspaceModel.getValidTransitionUnitModelsForWorkspace();
        if (transitionUnitModels.isEmpty()) {
            return replacement;
        }

        // The return statements inside these lambdas only skip the current item; cancellation
        // stops further work but the loop still iterates the rest.
        transitionUnitModels.forEach(transitionUnitModel -> {
            if (cancelFlag.get()) {
                return;
            }

            List<AccessPointTransitionUnit> convertibleTransitionUnits = createTransitionUnitsFromTransitionUnitModel(transitionUnitModel,
                    workspaceModel);
            if (convertibleTransitionUnits.isEmpty()) {
                return;
            }

            convertibleTransitionUnits.forEach(atu -> {
                // Each unit contributes one target access point; the channel-plan flag also puts
                // it in the list of access points needing a channel plan.
                replacement.addReplacementAccessPoint(atu.generateTargetAccessPoint(), atu.requiresChannelPlan());
                // Every measured measurement of the unit is mapped back to it so replaceScanning
                // can find the unit from a raw measurement.
                atu.getAssociatedAccessPointMeasurements().forEach(measuredApm -> {
                    measuredApmToAccessPointTransitionUnitMap.put(measuredApm, atu);
                });
            });
        });

        if (cancelFlag.get()) {
            return new NetworkSimulatorReplacement(transitionTime);
        }

        // No convertible access points means no survey can change, so the expensive survey phase
        // is skipped.
        if (replacement.getReplacementAccessPoints().isEmpty()) {
            return new NetworkSimulatorReplacement(transitionTime);
        }

        // Route browsers are keyed by survey track UUID so each recording track can find its route
        // through its binary file id.
        SurveyModelService surveyModelService = new DefaultSurveyModelService();
        surveyModelService.initialize(modelService);
        Iterator<SurveyModel> surveyModelIterator = surveyModelService.surveyIterator();
        HashMap<UUID, SurveyRouteBrowser> surveyTrackRouteBrowserMap = new HashMap<>();
        while (surveyModelIterator.hasNext()) {
            SurveyModel sm = surveyModelIterator.next();
            surveyTrackRouteBrowserMap.put(sm.getSurveyTrackId(), sm.getRoute().createBrowser());
        }

        if (cancelFlag.get()) {
            return new NetworkSimulatorReplacement(transitionTime);
        }

        workspaceModel.getSurveys().forEach(survey -> {
            if (cancelFlag.get()) {
                return;
            }

            // Only calibration tracks are regenerated; a survey without any is left out of the
            // replacement entirely.
            if (!survey.containsCalibrationTracks()) {
                return;
            }

            // The new recording starts at the original begin and, below, stops at the original
            // end, keeping the same time span.
            RecordingBuilder replacementRecordingBuilder = new DefaultRecordingBuilder(null);
            replacementRecordingBuilder.start(survey.getRecording().getBegin());
            List<Scanning> replacementScannings = new ArrayList<>();

            Iterator<Track> recordingTrackIterator = survey.getRecording().trackIterator();

            recordingTrackIterator.forEachRemaining(track -> {
                if (!track.isCalibrationData()) {
                    return;
                }
                // Looks up the route browser for this track's data so each scanning can be placed
                // on the route at its own time.
                SurveyRouteBrowser surveyRouteBrowser = surveyTrackRouteBrowserMap.get(track.getBinaryFileId().toUuid());
                survey.getRecording().scannings(track.getScanningUnit()).forEach(s -> {
                    Scanning replacementScanning = replaceScanning(s, surveyRouteBrowser);
                    if (replacementScanning != null) {
                        replacementScannings.add(replacementScanning);
                    }
                });
            });

            // No surveyable match for any replaced access point, so no survey is created.
            if (replacementScannings.isEmpty()) {
                return;
            }

            // The whole original route is copied before the new scannings are added, so positions
            // stay identical to the source survey.
            survey.getRecording().getRoute().forEach(position -> replacementRecordingBuilder.add(position.getPosition(), position.getTimestamp()));
            replacementRecordingBuilder.addAll(replacementScannings);
            replacementRecordingBuilder.stop(survey.getRecording().getEnd());
            // The same new ID is given to the recording build and to the Survey so both refer to
            // one identity.
            ID surveyId = new ID();
            Recording replacedRecording = replacementRecordingBuilder.build(Optional.empty(), surveyId);

            // The builder can still end with zero scannings, in which case the survey is dropped.
            if (replacedRecording.getScanningCount() == 0) {
                return;
            }

            // All generated tracks are marked as calibration and not testing data, whatever the
            // source track flags were.
            replacedRecording.trackIterator().forEachRemaining(track -> {
                track.setTestingData(false);
                track.setCalibrationData(true);
            });
            // Named with the generated prefix plus the original survey name, e.g. prefix followed
            // by "Floor 2 walk".
            replacement.addReplacementSurvey(new Survey(surveyId, REPLACED_SURVEY_NAME_PREFIX + survey.getSurveyNote().getName(), true, replacedRecording));
        });

        if (cancelFlag.get()) {
            return new NetworkSimulatorReplacement(transitionTime);
        }

        // Done last because the group name is derived from the vendor models collected from every
        // added access point.
        replacement.finalizeSurveyGroup();
        return replacement;
    }

    /**
     * Builds one transition unit per measured access point in the model. The `.get()` calls
     * require both the representative and the target selection to hold an access point type,
     * otherwise an exception is thrown. Access points without a known physical position, or whose
     * unit produces no radio transition units, are skipped.
     */
    private List<AccessPointTransitionUnit> createTransitionUnitsFromTransitionUnitModel(
            AccessPointTransitionUnitModel transitionUnitModel, NetworkSimulatorModel workspaceModel) {

        List<AccessPoint> measuredAccessPoints = transitionUnitModel.getAccessPoints();
        AccessPointType representativeAccessPointType = transitionUnitModel.getRepresentativeAccessPointSelectionProperty().get().getAccessPointType()
                .get();
        AccessPointType targetAccessPointType = transitionUnitModel.getTargetAccessPointSelectionProperty().get().getAccessPointType().get();

        ArrayList<AccessPointTransitionUnit> transitionUnits = new ArrayList<>();

        measuredAccessPoints.forEach(mAP -> {
            AccessPoint representativeSimulatedAP = simulatedFromMeasured(mAP, representativeAccessPointType);
            AccessPoint targetSimulatedAP = simulatedFromMeasured(mAP, targetAccessPointType);
            // Uses the first Wi-Fi radio whose id resolves to a physical signal source position;
            // the access point is skipped when none does.
            PhysicalSignalSourcePosition physicalSignalSourcePosition = mAP.getMeasuredWifiRadios().stream().map(
                    wifiRadio -> modelService
                            .getPhysicalSignalSourcePosition(wifiRadio.getId().toUuid()))
                    .filter(Objects::nonNull).findFirst().orElse(null);
            if (physicalSignalSourcePosition == null) {
                return;
            }

            // The floor is found by mapping the access point's map UUID to a model id, creating
            // that id if it is not mapped yet.
            long floorId = coordinateSystem3D.getFloorId(modelService.getDomainToModelIdMapper().getOrCreateModelId(mAP.getPosition().getMap().getId().toUuid()));
            double firstMapToWorldAngleOffsetRadians = coordinateSystem3D.getFirstMapToWorldAngleOffsetRadians(floorId);

            // Either the simulated radio default antenna height or the workspace's default access
            // point height, both in metres.
            double height =
                    workspaceModel.getUseAutomaticHeightProperty().get() ? AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT.toMetres() : workspaceModel
                            .getDefaultAccessPointHeight().toMetres();
            // Absolute altitude is floor altitude plus mounting height; for example a floor at 3.0
            // m with height 2.5 m gives 5.5 m.
            double altitude = coordinateSystem3D.getFloorAltitude(floorId) + height;
            FloorPoint targetFloorPoint = new FloorPoint(physicalSignalSourcePosition.getPosition().getX(),
                    physicalSignalSourcePosition.getPosition().getY(), altitude, floorId);

            // MAC indices are read before incrementCounters, so each successful unit gets the
            // current indices and the next unit the following ones.
            AccessPointTransitionUnit newTransitionUnit = new AccessPointTransitionUnit(antennaGainService, mAP, representativeSimulatedAP, targetSimulatedAP,
                    workspaceModel.getNextPrimaryMacIndex().get(), workspaceModel.getNextSecondaryMacIndex().get(), firstMapToWorldAngleOffsetRadians,
                    targetFloorPoint, transitionTime, transitionUnitModel.willGenerate6GHz());
            // A unit without radio transition units is discarded before the counters advance, so
            // it consumes no MAC indices.
            if (!newTransitionUnit.generateRadioTransitionUnits()) {
                return;
            }

            transitionUnits.add(newTransitionUnit);

            workspaceModel.incrementCounters();
        });

        return transitionUnits;
    }

    /**
     * Creates an access point of the given type limited to the regulatory domain's allowed 20 MHz
     * channels. It copies each measured radio's channel to the first simulated radio in the same
     * band. Because of the break, only that first simulated radio per band is set, and a later
     * measured radio in the same band overwrites it. Unmatched bands keep the type's default
     * channel.
     */
    private AccessPoint simulatedFromMeasured(AccessPoint measuredAccessPoint, AccessPointType accessPointType) {
        AccessPoint simulatedAccessPoint = accessPointType
                .createAccessPoint(regulatoryDomainSelection.getSelection().getAllowed20MHzChannels());
        for (MeasuredWifiRadio mWifiRadio : measuredAccessPoint.getMeasuredWifiRadios()) {
            for (SimulatedWifiRadio sWifiRadio : simulatedAccessPoint.getSimulatedWifiRadios()) {
                if (mWifiRadio.getFrequencyBand().equals(sWifiRadio.getFrequencyBand())) {
                    sWifiRadio.setChannel(mWifiRadio.getChannel());
                    break;
                }
            }
        }
        simulatedAccessPoint.setPosition(measuredAccessPoint.getPosition());
        return simulatedAccessPoint;
    }


    /**
     * Rebuilds one scanning from measurements whose access point measurement belongs to a
     * transition unit. Each such measurement is located on the route at its timestamp in
     * milliseconds and lifted to receiver height above the floor. It then yields one generated
     * measurement per radio transition unit. Returns null when nothing is generated, and keeps the
     * original time interval and scanning unit otherwise.
     */
    private Scanning replaceScanning(Scanning originScanning, SurveyRouteBrowser surveyRouteBrowser) {
        List<Measurement> replacedMeasurements = new ArrayList<>();
        originScanning.getMeasurements().forEach(measurement -> {
            if (!measuredApmToAccessPointTransitionUnitMap.containsKey(measurement.getAccessPointMeasurement())) {
                return;
            }

            AccessPointTransitionUnit atu = measuredApmToAccessPointTransitionUnitMap.get(measurement.getAccessPointMeasurement());
            Set<AccessPointTransitionUnit.RadioTransitionUnit> radioTransitionUnits = atu
                    .getRadioTransitionUnitsFor(measurement.getAccessPointMeasurement());

            // Measurements whose time the browser cannot move to are dropped.
            if (!surveyRouteBrowser.moveTo(measurement.getTimestamp().asJavaUtilDate().getTime())) {
                return;
            }

            MapPoint mapPoint = surveyRouteBrowser.getCurrentMapPoint();
            if (mapPoint == null) {
                return;
            }

            // The receiver point uses the route's map id as floor id and adds the model service's
            // receiver height to the floor altitude.
            Point mapModelPoint = new Point(mapPoint.getX(), mapPoint.getY(),
                    coordinateSystem3D.getFloorAltitude(mapPoint.getMapId()) + modelService.getReceiverHeightM());

            // A non-finite distance between the unit position and the receiver point means no
            // usable geometry, so the measurement is skipped.
            if (!Double.isFinite(coordinateSystem3D.getDistance(atu.getModelPosition(), new FloorPoint(mapPoint.getMapId(), mapModelPoint)))) {
                return;
            }

            radioTransitionUnits.forEach(radioTransitionUnit -> {
                replacedMeasurements.add(radioTransitionUnit.generateTargetMeasurement(measurement.getStationMeasurement(),
                        measurement.getAccessPointMeasurement(), mapModelPoint));
            });

        });

        if (replacedMeasurements.isEmpty()) {
            return null;
        }

        return new Scanning(originScanning.getTimeInterval(), new DefaultMeasurementList(replacedMeasurements), originScanning.getScanningUnit());
    }

    /**
     * Maps the whole domain into a model service with Wi-Fi and BLE data, all data sources and the
     * fixed granularity below. It reads binary data from the project's binary store and wraps the
     * result in a minimal filtered service and then a floor-based one. Initialization failures
     * propagate to performReplacement.
     */
    private FloorBasedModelService getModelService(SiteSurveyDomain model) throws InitializationException {
        GranularityPolicy granularity = customGranularity();
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createFullModelServiceMapper(new IdentityConversionFunctionProvider(),
                VisualizationViewAsType.NORMAL, RadioTechnologyUUIDDataProviderUtil.createWifi(model), RadioTechnologyUUIDDataProviderUtil.createBle(model),
                ResetDataSourcePredicates.matchAll(), granularity, Collections.emptyMap(), true, 1.0, PropagationService.NO_PREDICTION_NORMALIZATION,
                ExtrapolationModeEnumType.HYBRID);

        return new FloorBasedModelService(new MinimalFilteredModelService(mapper.map(model, false, projectService.getBinaryStore())), false);
    }

    /**
     * Returns a policy with fixed values, default fill distance and detailed visualization,
     * regardless of input.
     */
    private GranularityPolicy customGranularity() {
        return new GranularityPolicy() {
            @Override
            public FillDistanceSetting getGlobalFillDistanceSetting() {
                return FillDistanceSetting.DEFAULT;
            }

            @Override
            public VisualizationModeEnum getVisualizationMode() {
                return VisualizationModeEnum.DETAILED;
            }
        };
    }

    /**
     * Result of one replacement run. The getters return the internal mutable collections, so
     * callers see and can change the live state.
     */
    public static class NetworkSimulatorReplacement {
        public static final String FEATURE_IDENTIFIER = "NetworkSimulator";
        private static final String GROUP_NAME_ITEM_SEPARATOR = ", ";

        /**
         * Also added to surveyGroup, so the two always hold the same surveys.
         */
        private final List<Survey> replacementSurveys;
        private final List<AccessPoint> replacementAccessPoints;
        private final SurveyGroup surveyGroup;
        /**
         * Subset of replacementAccessPoints whose unit reported that a channel plan is required.
         */
        private final List<AccessPoint> accessPointsInNeedOfChannelPlan;
        private final TimePoint replacementTime;
        /**
         * A set, so access points sharing a vendor model count once in the group name.
         */
        private final Set<AccessPointVendorModel> vendorModels;

        public NetworkSimulatorReplacement(TimePoint replacementTime) {
            replacementSurveys = new ArrayList<>();
            replacementAccessPoints = new ArrayList<>();
            this.replacementTime = replacementTime;
            surveyGroup = new SurveyGroup();
            vendorModels = new HashSet<>();
            accessPointsInNeedOfChannelPlan = new ArrayList<>();
        }

        /**
         * Stamps the survey history with the feature identifier and the replacement time before
         * storing it in both the list and the group.
         */
        void addReplacementSurvey(Survey survey) {
            survey.getHistory().setCreatedBy(FEATURE_IDENTIFIER);
            survey.getHistory().setCreatedAt(replacementTime);
            replacementSurveys.add(survey);
            surveyGroup.addSurvey(survey);
        }

        /**
         * Vendor models are collected only when the access point has one.
         */
        void addReplacementAccessPoint(AccessPoint accessPoint, boolean requiresChannelPlan) {
            replacementAccessPoints.add(accessPoint);
            if (requiresChannelPlan) {
                accessPointsInNeedOfChannelPlan.add(accessPoint);
            }
            accessPoint.getApVendorModel().ifPresent(vendorModels::add);
        }

        public List<Survey> getReplacementSurveys() {
            return replacementSurveys;
        }

        public List<AccessPoint> getReplacementAccessPoints() {
            return replacementAccessPoints;
        }

        public List<AccessPoint> getAccessPointsInNeedOfChannelPlan() {
            return accessPointsInNeedOfChannelPlan;
        }

        public TimePoint getReplacementTime() {
            return replacementTime;
        }

        public SurveyGroup getSurveyGroup() {
            return surveyGroup;
        }

        public Set<AccessPointVendorModel> getVendorModels() {
            return vendorModels;
        }

        /**
         * Must be called after all access points are added, since the name depends on the
         * collected vendor models.
         */
        public void finalizeSurveyGroup() {
            surveyGroup.getHistory().setCreatedAt(replacementTime);
            surveyGroup.getHistory().setCreatedBy(FEATURE_IDENTIFIER);
            surveyGroup.setName(generateSurveyGroupName());

        }

        /**
         * Prefix plus a vendor part. Several models from different vendors give the distinct
         * vendor names joined. Several models from one vendor give the first model's description
         * followed by the other model names. No models give the no-vendor text, and one model
         * gives its description. Example: models X and Y of vendor A give prefix + describe of X +
         * ", " + Y. Item order follows HashSet iteration, so it is not fixed.
         */
        public String generateSurveyGroupName() {
            StringBuilder sb = new StringBuilder();
            sb.append(REPLACED_SURVEY_NAME_PREFIX);

            if (getVendorModels().size() > 1) {

                // Vendors are compared with equals on the vendor objects, while the joined text
                // below de-duplicates by vendor name string.
                boolean generateVendorNameCombinationOnly = getVendorModels().stream().map(AccessPointVendorModel::getVendor).distinct().count() > 1;

                if (generateVendorNameCombinationOnly) {
                    sb.append(getVendorModels().stream().map(avm -> avm.getVendor().getVendor()).distinct().collect(Collectors.joining(GROUP_NAME_ITEM_SEPARATOR)));
                } else {
                    boolean firstItemAppended = false;
                    for (AccessPointVendorModel avm : getVendorModels()) {
                        if (!firstItemAppended) {
                            sb.append(avm.describe());
                            firstItemAppended = true;
                            continue;
                        }

                        sb.append(GROUP_NAME_ITEM_SEPARATOR).append(avm.getModel().getModel());
                    }
                }
            } else if (getVendorModels().isEmpty()) {
                // Uses the text of the no-vendor selection built with -1.
                sb.append(AccessPointTransitionSelection.noVendor(-1).toString());
            } else {
                getVendorModels().forEach(avm -> sb.append(avm.describe()));
            }

            return sb.toString();
        }
    }

}
