/*
 * Prepares and runs a background wall attenuation calibration. The static factory collects the
 * inputs once and stores them in the task: the access points and surveys from the domain
 * repositories that pass the relevance filters, and the wall segments to calibrate.
 * runCalibrationTask hands those inputs to WallAttenuationCalibrator on a new thread. It then
 * turns the per-segment solutions into one result per original wall type, each pointing either at
 * an existing similar wall type or at a newly built calibrated copy. The callback receives that
 * map, or null on cancellation or error.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.ui.wall.CalibrateWallAttenuationAction.WallAttenuationCalibrationType;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AttenuationCalibrationQuality;
import com.sellenia.support.AttenuationCalibrationResult;
import com.sellenia.support.WallAttenuationCalibrator;
import com.sellenia.support.WallService;
import com.sellenia.support.WorkspaceCalibrationType;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.wifi.PropagationProperties;
import com.sellenia.wifi.physics.NullAttenuation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrateWallAttenuationTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalibrateWallAttenuationTask.class);

    /**
     * Segments to calibrate, already de-duplicated by create into a set; also the source of
     * getTargetWallTypes.
     */
    private final Collection<WallSegment> targetWalls;
    private final Collection<AccessPoint> targetAccessPoints;
    private final Collection<Survey> targetSurveys;

    private final WallService wallService;
    private final SiteSurveyDomain domain;
    private final BinaryStore binaryStore;
    private final WallAttenuationCalibrationType calibrationType;
    /**
     * True only when the caller passed exactly one wall; createFromExisting uses it to decide
     * whether a shared calibrated type gets a fresh name.
     */
    private final boolean singleWallCalibration;

    /**
     * A null targetWalls means every segment in the wall segment repository. The single-wall flag
     * is read from the caller's collection size before it is copied into a set, so a one-element
     * input yields true and a null input yields false.
     */
    public static CalibrateWallAttenuationTask create(Collection<WallSegment> targetWalls, WallService wallService,
            AccessPointEditor accessPointEditor, SiteSurveyDomain domain, BinaryStore binaryStore,
            WallAttenuationCalibrationType calibrationType) {
        // Access points are filtered against the editor's measurement filter as it is when the
        // task is created; later changes to that filter do not reach this task.
        var accessPoints = filterRelevantAccessPoints(domain.getAccessPointRepository().listAll(), accessPointEditor);
        var surveys = filterRelevantSurveys(domain.getSurveyRepository().listAll());
        boolean singleWallCalibration = targetWalls != null && targetWalls.size() == 1;
        var walls =
            (targetWalls == null ? wallService.getWallSegmentRepository().wallSegments() : targetWalls.stream())
                .collect(Collectors.toSet());
        return new CalibrateWallAttenuationTask(walls, accessPoints, surveys, domain, wallService, binaryStore, calibrationType,
            singleWallCalibration);
    }

    private CalibrateWallAttenuationTask(Collection<WallSegment> targetWalls, Collection<AccessPoint> accessPoints,
            Collection<Survey> surveys, SiteSurveyDomain domain, WallService wallService, BinaryStore binaryStore,
            WallAttenuationCalibrationType calibrationType, boolean singleWallCalibration) {
        this.targetWalls = targetWalls;
        this.targetAccessPoints = accessPoints;
        this.targetSurveys = surveys;
        this.domain = domain;
        this.wallService = wallService;
        this.binaryStore = binaryStore;
        this.calibrationType = calibrationType;
        this.singleWallCalibration = singleWallCalibration;
    }

    public Collection<AccessPoint> getTargetAccessPoints() {
        return targetAccessPoints;
    }

    public Collection<Survey> getTargetSurveys() {
        return targetSurveys;
    }

    private Collection<WallSegment> getTargetWallSegments() {
        return targetWalls;
    }

    /**
     * Distinct types of the target segments, so two segments sharing a type count once.
     */
    public Set<WallType> getTargetWallTypes() {
        return getTargetWallSegments().stream().map(WallSegment::getWallType).collect(Collectors.toSet());
    }

    /**
     * Returns at once, and the work runs on a new thread named for the job. The callback is
     * invoked on that thread, not on the JavaFX application thread, so a callback that touches UI
     * state has to move that work to the UI thread itself.
     */
    public void runCalibrationTask(CancellationHandle cancellationHandle,
            Consumer<Map<WallType, CalibrateWallAttenuationResult>> finishedCallback) {
        Runnable r = () -> {
            try {
                WorkspaceCalibrationType workspaceCalibrationType = getWorkspaceCalibrationType();
                // Cancellation is checked only before and after calibrate. A cancel made while the
                // calibrator runs takes effect only once it returns, and its solutions are then
                // dropped.
                if (cancellationHandle.isCancelled()) {
                    finishedCallback.accept(null);
                    return;
                }
                var solutions = new WallAttenuationCalibrator(domain, binaryStore).calibrate(targetAccessPoints, targetSurveys,
                    targetWalls, workspaceCalibrationType);
                if (cancellationHandle.isCancelled()) {
                    finishedCallback.accept(null);
                } else {
                    finishedCallback.accept(createResultFromSolutions(solutions));
                }
            } catch (Throwable t) {
                // Any Throwable, errors included, is logged and reported as null, which is the
                // same signal the caller gets for a cancellation.
                LOGGER.error("Wall calibration failed with unexpected exception", t);
                finishedCallback.accept(null);
            }
        };
        new Thread(r, "Calibrating wall attenuation").start();
    }

    private static Collection<AccessPoint> filterRelevantAccessPoints(Collection<AccessPoint> allAccessPoints,
            AccessPointEditor accessPointEditor) {
        return allAccessPoints.stream()
                .filter(relevantAccessPoints(accessPointEditor))
                .collect(Collectors.toList());
    }

    /**
     * An access point counts only if all five conditions hold: no simulated radios, not hidden,
     * not Bluetooth, a known position, and measurements matching the editor's filter.
     */
    private static Predicate<AccessPoint> relevantAccessPoints(AccessPointEditor accessPointEditor) {
        return accessPoint -> !accessPoint.hasSimulatedRadios()
                && !accessPoint.isHiddenAccessPoint()
                && !accessPoint.isBluetooth()
                && !accessPoint.getPosition().isUnknown()
                && accessPoint.containsMatchingMeasurements(accessPointEditor.getMeasurementFilter());
    }

    private static Collection<Survey> filterRelevantSurveys(Collection<Survey> allSurveys) {
        return allSurveys.stream()
                .filter(relevantSurveys())
                .collect(Collectors.toList());
    }

    private static Predicate<Survey> relevantSurveys() {
        // A survey counts only if it has calibration tracks, is not generated and has only
        // sidekick tracks.
        return survey -> survey.containsCalibrationTracks() && !survey.isGenerated() && survey.hasOnlySidekickTracks();
    }

    private WorkspaceCalibrationType getWorkspaceCalibrationType() {
        // TYPE_BASED maps directly; every other calibration type falls back to ALL.
        switch (calibrationType) {
        case TYPE_BASED:
            return WorkspaceCalibrationType.TYPE_BASED;
        default:
            return WorkspaceCalibrationType.ALL;
        }
    }

    public boolean isSingleWallCalibration() {
        return singleWallCalibration
;
    }

    /**
     * Groups solutions by the segment's original wall type. The first solution seen for a type
     * decides that type's result, and later segments of the same type are only added to it. Which
     * segment's values are used therefore depends on the iteration order of the solutions map.
     */
    private Map<WallType, CalibrateWallAttenuationResult> createResultFromSolutions(
            Map<WallSegment, AttenuationCalibrationResult> solutions) {
        Map<WallType, CalibrateWallAttenuationResult> results = new HashMap<>();
        solutions.forEach((wallSegment, r) -> {
            CalibrateWallAttenuationResult calibrateWallAttenuationResult = results.get(wallSegment.getWallType());
            if (calibrateWallAttenuationResult == null) {
                final WallType newWallTypeFrom;
                // A failed calibration maps to the shared FAILED_WALL_TYPE instead of building a
                // new type.
                if (r.getResult().getQuality().equals(AttenuationCalibrationQuality.FAILED)) {
                    newWallTypeFrom = CalibrateWallAttenuationUtils.FAILED_WALL_TYPE;
                } else {
                    // Example: if calibrated copies of this type are already numbered up to 2, the
                    // index is 3 and the new type's name ends in " (3)".
                    var nextFreeCalibratedIndex = CalibrateWallAttenuationUtils.findNextFreeCalibratedIndex(
                        wallService.getWallTypeRepository(), wallSegment.getWallType().getName().getDisplayName());
                    newWallTypeFrom = createNewWallTypeFrom(wallService.getWallSegmentRepository(), r, wallSegment.getWallType(),
                        nextFreeCalibratedIndex, isSingleWallCalibration());
                }
                // A type already in the domain repository that isSimilar to the candidate is
                // reused instead of the candidate. The boolean passed on the next line is true
                // only when no such type was found, meaning the candidate is new.
                var foundSimilarWallType = domain.getWallTypeRepository().stream().filter(type -> type.isSimilar(newWallTypeFrom))
                        .findAny();
                var wallTypeToUse = Optional.of(foundSimilarWallType.orElse(newWallTypeFrom));
                calibrateWallAttenuationResult = new CalibrateWallAttenuationResult(wallSegment.getWallType(), wallTypeToUse.get(),
                        foundSimilarWallType.isEmpty(), r);
                results.put(wallSegment.getWallType(), calibrateWallAttenuationResult);
            }
            // Runs for every solution, including the first of each type, so each segment lands in
            // exactly one result.
            calibrateWallAttenuationResult.addWallSegment(wallSegment);
        });

        return results;
    }

    /**
     * Starts from a propagation profile with no reflection or diffraction and a null attenuation
     * default. It then sets each band present in the calibration result by converting that band's
     * value through the original type's convertToAttenuationFactor.
     */
    private static WallType createNewWallTypeFrom(WallSegmentRepository wallSegmentRepository, AttenuationCalibrationResult r,
            WallType originalWallType, Optional<Integer> nextFreeCalibratedIndex, boolean singleWallCalibration) {
        var attenuations = r.getResult();
        var props = PropagationProperties.createWithoutReflectionAndDiffraction(NullAttenuation.INSTANCE);
        attenuations.forEach((band, attenuation) -> {
            props.setAttenuationFactor(originalWallType.convertToAttenuationFactor(attenuation), band);
        });
        var newWallType = CalibrateWallAttenuationUtils.createFromExisting(wallSegmentRepository, originalWallType, props,
                nextFreeCalibratedIndex, singleWallCalibration);
        return newWallType;
    }

}
