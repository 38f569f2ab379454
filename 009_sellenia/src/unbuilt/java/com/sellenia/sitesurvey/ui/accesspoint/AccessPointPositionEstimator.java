/*
 * Places access points on a map from survey measurements, using one of two algorithms. Every
 * public placing method ends in one private dispatcher that takes a list of APs, a signal
 * threshold and an algorithm. Weighted average, the default, solves a position from per-AP RSSI
 * data; any other algorithm delegates to a PositionOfStrongestSignalStrengthMeasurement estimator.
 * Both paths skip APs whose position was set by the user and store their results as suggested
 * positions. The class also reads and writes the user setting for auto-locating APs after a
 * survey.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointMaximumRadioRssiDataGenerator.AccessPointRssiData;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointsAutomaticPlacementAction.AccessPointLocalizationType;
import com.sellenia.support.PositionSolver;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Power;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessPointPositionEstimator {

	public static final Power DEFAULT_SUGGEST_THRESHOLD = Power.dBm(-55);
	/**
	 * This is -155 dBm, 100 dB below the default, and only the WithoutThreshold methods use it in
	 * place of suggestThreshold.
	 */
	private static final Power WEAK_SUGGEST_THRESHOLD = Power.dBm(-155);

	private final UserSettings userSettings;
	private final SurveyRepository surveyRepository;
	private final AccessPointRepository accessPointRepository;
	/**
	 * It is set only in the constructor, so every thresholded call uses the default of -55 dBm.
	 */
	private Power suggestThreshold;
	
	public AccessPointPositionEstimator(SurveyRepository surveyRepository,
			AccessPointRepository accessPointRepository,
			Optional<UserSettings> userSettings) {
		this.surveyRepository = surveyRepository;
		this.accessPointRepository = accessPointRepository;
		this.suggestThreshold = DEFAULT_SUGGEST_THRESHOLD;
		// When no settings are given, the settings are built from the TransactionManager
		// singleton.
		this.userSettings = userSettings.orElseGet(() ->  {
			return new UserSettings(TransactionManager.getInstance());
		});
	}
	
	public void placeAccessPoints() {
		placeAccessPoints(AccessPointLocalizationType.WEIGHTED_AVERAGE);
	}
	
	public void placeAccessPoints(AccessPointLocalizationType navigationAlgo) {
		placeAccessPoints(navigationAlgo, FixedBooleanSpecification.alwaysMatch());
	}       

	public void placeAccessPoints(AccessPointLocalizationType navigationAlgo,
			Specification<AccessPointMeasurement> measurementSpec) {
		// Starts from every AP in the repository and keeps only those that pass both
		// hasOnlyMeasuredRadios and containsMatchingMeasurements(measurementSpec).
		placeAccessPoints(accessPointRepository.stream()
				.filter(ap -> ap.hasOnlyMeasuredRadios() && ap.containsMatchingMeasurements(measurementSpec))
				.collect(Collectors.toList()), suggestThreshold, navigationAlgo);
	}
	
	public void placeAccessPoints(Collection<AccessPoint> apsToBePositioned) {
		placeAccessPoints(apsToBePositioned, suggestThreshold,
				AccessPointLocalizationType.WEIGHTED_AVERAGE);
	}
	
	public void placeAccessPointWithoutThreshold(AccessPoint accessPoint) {
		placeAccessPointsWithoutThreshold(List.of(accessPoint));
	}
	
	public void placeAccessPointsWithoutThreshold(Collection<AccessPoint> apsToBePositioned) {
		placeAccessPoints(apsToBePositioned, WEAK_SUGGEST_THRESHOLD, AccessPointLocalizationType.WEIGHTED_AVERAGE);
	}    
	
	private void placeAccessPoints(Collection<AccessPoint> apsToBePositioned,
			Power threshold, AccessPointLocalizationType navigationAlgo) {

		// Any algorithm other than WEIGHTED_AVERAGE, including null, takes the maximum-location
		// path.
		if (navigationAlgo == AccessPointLocalizationType.WEIGHTED_AVERAGE) {
			placeAccessPointsWeightedAverageLocation(apsToBePositioned, threshold);
		} else {
			placeAccessPointsMaximumLocation(apsToBePositioned, threshold);
		}
	}

	private void placeAccessPointsMaximumLocation(Collection<AccessPoint> apsToBePositioned, Power threshold) {
		IAccessPointPositionEstimator accessPointPositionEstimator = new PositionOfStrongestSignalStrengthMeasurement(
				threshold, surveyRepository);
		for (AccessPoint ap : CollectionUtils.listAll(apsToBePositioned, apsWithoutUserDefinedPosition())) {
			Position position = accessPointPositionEstimator.estimatePosition(ap);
			
			// An unknown estimate leaves the AP's current position untouched instead of
			// overwriting it.
			if (position.isUnknown()) {
				continue;
			}
			
			ap.setPosition(SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY.create(position));
		}		
	}	

	private void placeAccessPointsWeightedAverageLocation(Collection<AccessPoint> apsToBePositioned, Power threshold) {

		// The generator is given only APs without a user-defined position, so the map it returns
		// covers at most those.
		AccessPointMaximumRadioRssiDataGenerator accessPointRssiDataGenerator = 
				new AccessPointMaximumRadioRssiDataGenerator(threshold, surveyRepository, CollectionUtils.listAll(apsToBePositioned, apsWithoutUserDefinedPosition()), accessPointRepository);

		Map<AccessPoint, AccessPointMaximumRadioRssiDataGenerator.AccessPointRssiData> accessPointData = accessPointRssiDataGenerator.getAccessPointData();
		for (Entry<AccessPoint, AccessPointRssiData> entry : accessPointData.entrySet()) {

			double[] y = entry.getValue().getY();
			double[][] x = entry.getValue().getX();
			// An empty y array means the AP is skipped and keeps whatever position it had.
			if (y.length == 0) { // This AP does not have enough data
				continue;
			}

			PositionSolver positionSolver = new PositionSolver(x, y);
			double[] position = positionSolver.solve();

			// The solver's first two values are scaled from meters to pixels. For example, a
			// solution of (2.5, 4) on a map of 40 pixels per meter becomes the point (100, 160).
			double pixelsPerMeter = entry.getValue().getMap().getScale().toPixelsPerMeter();

			Position estimatedPosition = new Position(entry.getValue().getMap(), new Point(position[0] * pixelsPerMeter, position[1] * pixelsPerMeter));

			Position newPosition = SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY.create(estimatedPosition);
			
			// An AP still on a NullMap simply gets the suggestion. An AP already placed on a real
			// map is updated through clearOriginalPositionAndSetNewPosition, and only when the raw
			// estimate differs from its current position.
			if(entry.getKey().getPosition().getMap() instanceof NullMap) {
				entry.getKey().setPosition(newPosition);					
			} else if(!estimatedPosition.equals(entry.getKey().getPosition())) {
					entry.getKey().clearOriginalPositionAndSetNewPosition(newPosition);
			}
		}
	}		

	/**
	 * An AP is eligible when its position is unknown or was not set by the user, so user-placed
	 * APs with a known position are never moved by this class.
	 */
	private Specification<AccessPoint> apsWithoutUserDefinedPosition() {
		return ap -> ap.getPosition().isUnknown() || !ap.isUserDefinedPosition();
	}
	
	/**
	 * Each call wraps userSettings in a fresh AutoLocateAPsSelection, so the flag lives in the
	 * settings and not in this object.
	 */
	public boolean shouldAutoLocateAfterSurvey() {
		AutoLocateAPsSelection selection = new AutoLocateAPsSelection(userSettings);
		return selection.isAutoLocationOfAPsEnabled();
	}
	
	public void setShouldAutoLocateAfterSurvey(boolean isEnabled) {
		AutoLocateAPsSelection selection = new AutoLocateAPsSelection(userSettings);
		selection.setAutoLocationOfAPsEnabled(isEnabled);
	}
}
