/*
 * Sets suggested positions on the owners of radios from survey measurements. Every placement path
 * ends in the four argument placeAccessPoints. That method builds an estimator from a minimum
 * signal strength and the survey repository, and writes a position made by the given factory to
 * each radio's owner. The no argument form uses the configurable suggest threshold for all
 * measured radios, while the single and list forms use a much weaker fixed threshold. The class
 * also holds whether positions should be located automatically after a survey.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.Arrays;
import java.util.List;

public class AccessPointPositionEstimator {
    
    public static final Power DEFAULT_SUGGEST_THRESHOLD = Power.dBm(-55.0);
    /**
     * Set 100 dB below the default, so explicitly requested placements accept far weaker
     * measurements than the bulk placement does.
     */
    private static final Power WEAK_SUGGEST_THRESHOLD = Power.dBm(-155.0);
    private final SurveyRepository surveyRepository;
    private final CompositeAccessPointRepository accessPointRepository;
    private boolean autoLocateAfterSurvey;
    private Power suggestThreshold;
    
    public AccessPointPositionEstimator(final SurveyRepository surveyRepository, 
            final CompositeAccessPointRepository compositeAccessPointRepository) {
        // Starts true only when the feature manager reports the named feature as disabled;
        // setShouldAutoLocateAfterSurvey can change it later.
        this.autoLocateAfterSurvey = FeatureManager.getInstance().isDisabled("Automatic AP Locate Off by Default");
        this.surveyRepository = surveyRepository;
        this.accessPointRepository = compositeAccessPointRepository;
        this.suggestThreshold = DEFAULT_SUGGEST_THRESHOLD;
    }

    /**
     * @param dBm the minimum signal strength for which an access point position 
     * will be automatically drawn or not.
     */
    public void setSuggestThreshold(Power dBm) {
        suggestThreshold = dBm;
    }

    /**
     * Creates suggested positions for all measured radios using the current suggest threshold.
     */
    public void placeAccessPoints() {
        List<DefaultRadio> accessPoints = CollectionUtils.listFrom(accessPointRepository.findAllMeasuredRadios());
        placeAccessPoints(accessPoints, suggestThreshold, SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY);
    }

    /**
     * Create a suggested position for the given accessPoint.
     */
    public void placeAccessPoint(DefaultRadio accessPoint) {
       placeAccessPoints(Arrays.asList(accessPoint), WEAK_SUGGEST_THRESHOLD, 
               SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY);
    }
    
    /**
     * Creates a suggested position for the given list of accessPoints.
     */
    public void placeAccessPoints(List<DefaultRadio> accessPoints) {
        placeAccessPoints(accessPoints, WEAK_SUGGEST_THRESHOLD, 
                SuggestedPositionFactory.SUGGESTED_POSITION_FACTORY);
    }

    public void placeAccessPoints(List<DefaultRadio> accessPoints, Power minimumSignalStrength, PositionFactory factory) {
        IAccessPointPositionEstimator estimator = new PositionOfStrongestSignalStrengthMeasurement(minimumSignalStrength, surveyRepository);
        for (DefaultRadio each : accessPoints) {
            // An owner whose position the user has set is never overwritten.
            if (each.getOwner() != null && each.getOwner().hasUserDefinedPosition()) {
                continue;
            }
            Position position = estimator.estimatePosition(each);
            // No usable estimate, so the radio's owner is left as it is.
            if (position.isUnknown()) {
                continue;
            }
            CompositeAccessPoint owner = each.getOwner();
            // A radio without an owner still gets an estimate, but there is nowhere to store it.
            if (owner != null) {
                owner.setPosition(factory.create(position));
            }
        }
    }
    
    public boolean shouldAutoLocateAfterSurvey() {
        return autoLocateAfterSurvey;
    }
    
    public void setShouldAutoLocateAfterSurvey(boolean autoLocateAfterSurvey) {
        this.autoLocateAfterSurvey = autoLocateAfterSurvey;
    }

}
