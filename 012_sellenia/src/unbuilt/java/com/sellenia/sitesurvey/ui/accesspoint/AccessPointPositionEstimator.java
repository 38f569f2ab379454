/*
 * Places access points at suggested positions estimated from survey measurements. For each radio,
 * an estimator that uses the strongest signal above a power threshold gives a position, and if
 * that position is known, the radio's owning composite access point receives it as a suggested
 * position. Placing all measured radios uses the stricter threshold of -55 dBm, while a single
 * radio or a given list uses -155 dBm. Radios whose owner already has a user-defined position are
 * skipped. A flag, first read from the feature manager, records whether placement should run after
 * a survey.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SuggestedPosition;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.Arrays;
import java.util.List;

public class AccessPointPositionEstimator {

    public static final Power SUGGEST_THRESHOLD = Power.dBm(-55.0);
    private static final Power WEAK_SUGGEST_THRESHOLD = Power.dBm(-155.0);

    private final SurveyRepository surveyRepository;
    private final CompositeAccessPointRepository accessPointRepository;
    private boolean autoLocateAfterSurvey;

    public AccessPointPositionEstimator(
            SurveyRepository surveyRepository,
            CompositeAccessPointRepository compositeAccessPointRepository) {
        
        // True exactly when the feature manager reports this feature as disabled; the setter can
        // change it later.
        this.autoLocateAfterSurvey = FeatureManager.getInstance().isDisabled("Automatic AP Locate Off by Default");
        
        this.surveyRepository = surveyRepository;
        this.accessPointRepository = compositeAccessPointRepository;
    }

    public void placeAccessPoint(final DefaultAccessPoint accessPoint) {
        placeAccessPoints(Arrays.asList(accessPoint), WEAK_SUGGEST_THRESHOLD);
    }
    
    public void placeAccessPoints() {
        // Only radios with measurements are taken from the repository, and the stricter threshold
        // applies, so weak readings do not move them.
        placeAccessPoints(CollectionUtils.listFrom(accessPointRepository.findAllMeasuredRadios()), SUGGEST_THRESHOLD);
    }

    public void placeAccessPoints(List<DefaultAccessPoint> accessPoints) {
        placeAccessPoints(accessPoints, WEAK_SUGGEST_THRESHOLD);
    }
    
    private void placeAccessPoints(List<DefaultAccessPoint> accessPoints, Power threshold) {
        // A new estimator is built for each call and bound to that call's threshold.
        IAccessPointPositionEstimator estimator =
                new PositionOfStrongestSignalStrengthMeasurement(threshold, surveyRepository);
        for (DefaultAccessPoint each : accessPoints) {
            // User-defined positions are never overwritten; a radio without an owner is still
            // estimated, but the result is dropped below.
            if (each.getOwner() != null && each.getOwner().hasUserDefinedPosition()) continue;
            Position position = estimator.estimatePosition(each);
            // An unknown estimate leaves the current position as it was.
            if (position.isUnknown()) continue;
            CompositeAccessPoint owner = each.getOwner();
            if (owner != null) {
                // The estimate is wrapped as a SuggestedPosition before being set, rather than
                // assigned directly.
                owner.setPosition(SuggestedPosition.createFrom(position));
            }
        }
    }

    public boolean shouldAutoLocateAfterSurvey() {
        return autoLocateAfterSurvey;
    }

    public void setShouldAutoLocateAfterSurvey(boolean should) {
        this.autoLocateAfterSurvey = should;
    }

}
