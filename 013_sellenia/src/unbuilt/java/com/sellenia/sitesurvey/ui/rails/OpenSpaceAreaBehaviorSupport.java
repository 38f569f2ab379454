/*
 * Adapts open spaces to the generic area-editing behaviour. It wraps a drawn area as a new open
 * space, adds it to or removes it from the rail model, and exposes its area and points for
 * dragging. After an area edit it re-projects linked rail points. complete returns the open space
 * unchanged.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

public class OpenSpaceAreaBehaviorSupport implements AreaBehaviorSupport<OpenSpace> {

    private final MapPresentationModel mapPresentationModel;

    private final RailModel model;

    public OpenSpaceAreaBehaviorSupport(MapPresentationModel mapPresentationModel,
                                        RailModel model) {
        this.mapPresentationModel = mapPresentationModel;
        this.model = model;
    }

    public OpenSpace createWith(Area area) {
        return new OpenSpace(area);
    }

    public void add(OpenSpace it) {
        model.addOpenSpace(it);
    }

    public Area getAreaFrom(OpenSpace it) {
        return it.getArea();
    }

    public void remove(OpenSpace it) {
        this.model.removeOpenSpace(it);
    }

    /**
     * Every link the model holds for this open space is re-projected onto its nearest segment, so
     * linked rail points follow the changed outline.
     */
    public void areaUpdated(OpenSpace it) {
        for (RailPointOpenSpaceLink link : Elements.of(this.model.findLinksByOpenSpace(it))) {
            link.projectRailPointOnToNearestSegment();
        }
    }

    /**
     * The returned container edits the given area point in place. getIt and setLocation use the
     * captured parameters, not any state of this class.
     */
    public PointContainer<OpenSpace> areaPointContainerFrom(OpenSpace it, AreaPoint areaPoint) {
        return new PointContainer<OpenSpace>() {
            public OpenSpace getIt() {
                return it;
            }

            public void setLocation(Point<Double> p) {
                areaPoint.setPoint(p);
            }
        };
    }

    public OpenSpace complete(OpenSpace it) {
        return it;
    }

    /**
     * Fewer than three points cannot enclose a region; two points, for example, give only a line.
     */
    public boolean isAreaValid(OpenSpace it) {
        return it.getArea().getPointCount() > 2;
    }
}
