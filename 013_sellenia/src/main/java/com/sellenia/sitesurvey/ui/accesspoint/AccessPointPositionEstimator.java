/*
 * Estimates positions for access points from survey measurements and writes each result back onto
 * the access point object. The public entry points choose which access points to place and which
 * signal threshold to use. They all funnel into one dispatcher, which picks either the
 * strongest-measurement estimator or a weighted-average optimizer. Both strategies pass over
 * access points whose position is user-defined, unless that position is unknown. The instance also
 * holds a replaceable suggest threshold, and user settings through which the
 * auto-locate-after-survey preference is read and written.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.rssidataalgorithms.aplocationoptimization.WeightedAverageOptimizer;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AccessPointPositionEstimator {

    /**
     * Starting value of suggestThreshold, used by the repository-driven overloads and
     * placeMyAccessPoints until setSuggestThreshold replaces it.
     */
    public static final Power DEFAULT_SUGGEST_THRESHOLD = Power.dBm(-55);
    /**
     * Used only by placeAccessPoints(Collection), in place of the configurable suggestThreshold.
     */
    private static final Power WEAK_SUGGEST_THRESHOLD = Power.dBm(-155);

    private final SurveyRepository surveyRepository;
    private final AccessPointRepository accessPointRepository;

    /**
     * Mutable and read at each placement call, so a change affects only later calls.
     */
    private Power suggestThreshold;
    private final UserSettings userSettings;

    public AccessPointPositionEstimator(
            SurveyRepository surveyRepository,
            AccessPointRepository accessPointRepository, Optional<UserSettings> userSettings) {
        this.surveyRepository = surveyRepository;
        this.accessPointRepository = accessPointRepository;
        this.suggestThreshold = DEFAULT_SUGGEST_THRESHOLD;

        // When no settings are supplied, they are built over the TransactionManager singleton.
        if (userSettings.isPresent()) {
            this.userSettings = userSettings.get();
        } else {
            TransactionManager transactionManager = TransactionManager.getInstance();
            this.userSettings = new UserSettings(transactionManager);
        }
    }

    public void setSuggestThreshold(Power suggestThreshold) {
        this.suggestThreshold = suggestThreshold;
    }

    public void placeAccessPoint(AccessPoint ap) {
        // Wraps the single access point so it takes the explicit-collection path, with the weak
        // threshold and the weighted-average algorithm.
        placeAccessPoints(Arrays.asList(ap));
    }


    public void placeAccessPoints() {
        placeAccessPoints(AccessPointsAutomaticPlacementAction.AccessPointLocalizationType.WEIGHTED_AVERAGE);
    }

    /**
     * Candidates are every repository access point whose radios are all measured; the current
     * suggestThreshold applies.
     */
    public void placeAccessPoints(AccessPointsAutomaticPlacementAction.AccessPointLocalizationType apLocationAlgorithmName) {
        Collection<AccessPoint> accessPoints =
                accessPointRepository.listAll(new Specification<AccessPoint>() {
                    @Override
                    public boolean matches(AccessPoint ap) {
                        return ap.hasOnlyMeasuredRadios();
                    }
                });

        placeAccessPoints(
                accessPoints,
                suggestThreshold, SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY,
                apLocationAlgorithmName
        );
    }

    /**
     * Unlike the other overloads, this clears positions before re-placing.
     */
    public void placeMyAccessPoints(AccessPointsAutomaticPlacementAction.AccessPointLocalizationType apLocationAlgorithmName) {

        // Clear positions
        for (AccessPoint ap : accessPointRepository.listAll()) {
            // Only my-access-points with a user-defined position keep it. Every other access point
            // is cleared, including non-my ones with a user-defined position, and those are not
            // re-placed below.
            if (ap.isMyAccessPoint()) {
                if (ap.isUserDefinedPosition()) {
                    continue;
                }
            }
            ap.clearPosition();
        }

        // Listed again after clearing, keeping only measured my-access-points; collecting to a Set
        // drops duplicates.
        Set<AccessPoint> accessPoints = accessPointRepository.listAll().stream()
                .filter(ap -> ap.isMyAccessPoint() && ap.hasOnlyMeasuredRadios())
                .collect(Collectors.toSet());

        placeAccessPoints(
                accessPoints,
                suggestThreshold, SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY,
                apLocationAlgorithmName
        );
    }

    public void placeAccessPoints(Collection<AccessPoint> apsToPlace) {
        placeAccessPoints(
                apsToPlace,
                WEAK_SUGGEST_THRESHOLD, SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY,
                AccessPointsAutomaticPlacementAction.AccessPointLocalizationType.WEIGHTED_AVERAGE
        );
    }


    public void placeAccessPoints(Collection<AccessPoint> apsToPlace, Power suggestThreshold, PositionFactory positionFactory, AccessPointsAutomaticPlacementAction.AccessPointLocalizationType apLocationAlgorithmName) {
        // MAXIMUM and WEIGHTED_AVERAGE return from their cases. Any other enum value falls through
        // to the maximum-location strategy after the switch, and a null argument throws
        // NullPointerException at the switch.
        switch (apLocationAlgorithmName) {
            case MAXIMUM: {
                placeAccessPointsMaximumLocation(apsToPlace, suggestThreshold, positionFactory);
                return;
            }
            case WEIGHTED_AVERAGE: {
                placeAccessPointsWeightedAverageLocation(apsToPlace, suggestThreshold, positionFactory);
                return;
            }
        }
        placeAccessPointsMaximumLocation(apsToPlace, suggestThreshold, positionFactory);
    }

    private void placeAccessPointsMaximumLocation(Collection<AccessPoint> apsToPlace, Power suggestThreshold, PositionFactory positionFactory) {
        // A new estimator is built per call, bound to the given threshold and the survey
        // repository.
        IAccessPointPositionEstimator estimator = new PositionOfStrongestSignalStrengthMeasurement(
                suggestThreshold, surveyRepository);

        Collection<AccessPoint> accessPointsWithoutUserDefinedPosition =
                CollectionUtils.listAll(apsToPlace, apsWithoutUserDefinedPosition());

        for (AccessPoint accessPoint : accessPointsWithoutUserDefinedPosition) {
            Position estimatedPosition = estimator.estimatePosition(accessPoint);
            // An unknown estimate is skipped, so that access point keeps whatever position it
            // already had.
            if (estimatedPosition.isUnknown()) {
                continue;
            }
            accessPoint.setPosition(positionFactory.create(estimatedPosition));
        }
    }

    private void placeAccessPointsWeightedAverageLocation(Collection<AccessPoint> apsToPlace, Power suggestThreshold, PositionFactory positionFactory) {
        // The generator receives only the access points that pass apsWithoutUserDefinedPosition.
        // For each access point it supplies the RSSI values (getY) and the measurement coordinates
        // (getX), plus the map they belong to.
        AccessPointMaximumRadioRssiDataGenerator apRssiDataGenerator = new AccessPointMaximumRadioRssiDataGenerator(suggestThreshold, surveyRepository,
                CollectionUtils.listAll(apsToPlace, apsWithoutUserDefinedPosition()), accessPointRepository);
        Map<AccessPoint, AccessPointMaximumRadioRssiDataGenerator.AccessPointRssiData> accessPointDataMap = apRssiDataGenerator.getAccessPointData();
        for (Map.Entry<AccessPoint, AccessPointMaximumRadioRssiDataGenerator.AccessPointRssiData> accessPoint : accessPointDataMap.entrySet()) {
            double[] ap_rssi = accessPoint.getValue().getY();
            double[][] measurement_position = accessPoint.getValue().getX();

            // Access points with no RSSI samples are skipped and keep their current position.
            if (ap_rssi.length == 0) {
                continue;
            }
            WeightedAverageOptimizer optimizer = new WeightedAverageOptimizer(measurement_position, ap_rssi);
            double[] result = optimizer.optimize_ap_location();
            // The optimizer output is multiplied by the map's pixels per meter. For example, a
            // result of (2.0, 3.5) on a 50 px/m map becomes the point (100, 175).
            double mapScale = accessPoint.getValue().getMap().getScale().toPixelsPerMeter();
            Position estimatedApPosition = new Position(accessPoint.getValue().getMap(), new Point(result[0] * mapScale, result[1] * mapScale));
            // A position on a NullMap is overwritten directly. Otherwise the position is replaced
            // through clearOriginalPositionAndSetNewPosition, and only when the estimate differs,
            // so an equal estimate leaves the access point untouched.
            if (accessPoint.getKey().getPosition().getMap() instanceof NullMap) {
                accessPoint.getKey().setPosition(positionFactory.create(estimatedApPosition));
            } else if (!estimatedApPosition.equals(accessPoint.getKey().getPosition())) {
                accessPoint.getKey().clearOriginalPositionAndSetNewPosition(positionFactory.create(estimatedApPosition));
            }
        }

    }

    /**
     * Matches access points whose position is unknown or not user-defined, so a user-defined flag
     * protects only a known position.
     */
    private Specification<AccessPoint> apsWithoutUserDefinedPosition() {
        return new Specification<AccessPoint>() {
            @Override
            public boolean matches(AccessPoint accessPoint) {
                if (accessPoint.getPosition().isUnknown()) {
                    return true;
                }
                return !accessPoint.isUserDefinedPosition();
            }
        };
    }

    /**
     * A fresh AutoLocateAPsSelection wraps userSettings on each call; the preference itself lives
     * in userSettings.
     */
    public boolean shouldAutoLocateAfterSurvey() {
        AutoLocateAPsSelection autoLocateAPsSelection = new AutoLocateAPsSelection(userSettings);
        return autoLocateAPsSelection.isAutoLocationOfAPsEnabled();
    }

    public void setShouldAutoLocateAfterSurvey(boolean shouldAutoLocateAfterSurvey) {
        AutoLocateAPsSelection autoLocateAPsSelection = new AutoLocateAPsSelection(userSettings);
        autoLocateAPsSelection.setAutoLocationOfAPsEnabled(shouldAutoLocateAfterSurvey);
    }
}
