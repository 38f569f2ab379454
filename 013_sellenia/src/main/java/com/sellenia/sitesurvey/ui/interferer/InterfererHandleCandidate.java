/*
 * Marks a spot on the map where an interferer handle can be picked. The spot is the interferer's
 * position, and the pick distance is scaled to the current view transform. createHandle turns the
 * candidate into an InterfererHandle that keeps a reference back to it for its position. Equality
 * and hashing depend on the interferer alone.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.map.Position;

public class InterfererHandleCandidate extends PointHandleCandidate {

    private final InterfererSelectionManager interfererService;
    private final Interferer interferer;
    private final SurveyInspector surveyInspector;
    private final ScaleTransform transform;


    public InterfererHandleCandidate(InterfererSelectionManager interfererService, Interferer interferer, SurveyInspector surveyInspector, ScaleTransform transform) {
        // The selection manager and the interferer are required. The inspector and transform are
        // stored without a check, so transform must be non-null before extraThreshold is called.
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
        return new InterfererHandle(interfererService, interferer, this, surveyInspector);
    }

    @Override
    public Position getPosition() {
        return interferer.getPosition();
    }

    @Override
    public int hashCode() {
        return interferer.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        final InterfererHandleCandidate other = (InterfererHandleCandidate) obj;
        // The selection manager is not compared here, unlike InterfererHandle.equals. Candidates
        // for the same interferer match whichever manager they hold.
        return other.interferer.equals(this.interferer);
    }

    @Override
    public double extraThreshold() {
        double nominalSize = 0.5d;
        double maxSize = 7.5d;
        double idealSize = 30d;
        // The scale of the interferer's own map and the transform's current scale both feed the
        // size calculation, together with the three size constants above.
        double pixelsPerMeters = interferer.getPosition().getMap().getScale().toPixelsPerMeter();
        double interfererSize = ScalingUtils.calculateScale(idealSize, nominalSize, maxSize, pixelsPerMeters, transform.getScale());
        // The pick radius is 1.2 times the computed size, so a size of 5 gives 6. That value is
        // then passed through the transform before it is returned.
        double semicircleRadius = interfererSize * 1.2d;
        return transform.transform(semicircleRadius);
    }

}
