/*
 * Describes a map point where an interferer sits and creates the InterfererHandle for it. Position
 * and identity come from the interferer, and extraThreshold widens the hit area around the marker
 * using the map's pixels per meter and the current view scale.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.InterfererService;
import com.sellenia.survey.model.map.Position;

public class InterfererHandleCandidate extends PointHandleCandidate {

    private final InterfererService interfererService;
    private final Interferer interferer;
    private final SurveyInspector surveyInspector;
    private final ScaleTransform transform;

    public InterfererHandleCandidate(InterfererService interfererService,
                                     Interferer interferer,
                                     SurveyInspector surveyInspector,
                                     ScaleTransform transform) {
        // Only the service and the interferer are checked; the inspector and transform are stored
        // as given.
        if (interfererService == null) {
            throw new IllegalArgumentException("interfererService: null");
        }
        if (interferer == null) {
            throw new IllegalArgumentException("interferer: null");
        }
        this.interfererService = interfererService;
        this.interferer = interferer;
        this.surveyInspector = surveyInspector;
        this.transform = transform;
    }

    @Override
    public Handle createHandle() {
        return new InterfererHandle(interfererService, interferer,
                this, surveyInspector);
    }

    @Override
    public Position getPosition() {
        return interferer.getPosition();
    }

    /**
     * Equality and hash both rest on the interferer alone, so two candidates for the same
     * interferer are equal even with different services.
     */
    @Override
    public int hashCode() {
        return interferer.hashCode();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) {
            return false;
        }
        if (!otherObj.getClass().equals(getClass())) {
            return false;
        }
        InterfererHandleCandidate other = (InterfererHandleCandidate) otherObj;
        return other.interferer.equals(this.interferer);
    }

    @Override
    public double extraThreshold() {
        final double locationMarkerDistanceFromMapPixels = 30.0;
        final double locationMarkerDistanceInMeters = 0.5;
        final double markerSizeAddition = 7.5;

        // Passes the constants 30.0, 0.5 and 7.5 together with the map's pixels per meter and the
        // transform's scale to ScalingUtils.
        double scale = ScalingUtils.calculateScale(locationMarkerDistanceFromMapPixels, locationMarkerDistanceInMeters,
                markerSizeAddition, interferer.getPosition().getMap().getScale().toPixelsPerMeter(),
                transform.getScale());
        // Adds a 20 percent margin before mapping through the transform: a computed scale of 10
        // becomes 12.
        scale *= 1.2;
        return transform.transform(scale);
    }

}
