/*
 * Adapts open spaces to the generic area-editing support. It creates an open space from an area,
 * adds and removes it in the rail model, and finds the nearest open-space segment as a generic
 * segment. After an edit, it moves linked rail points back onto the outline. It also exposes each
 * area point through a container that moves it directly.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public class OpenSpaceAreaBehaviorSupport implements AreaBehaviorSupport<OpenSpace, Segment<OpenSpace>> {
	private final MapPresentationModel mapPresentationModel;
	private final RailModel model;

	public OpenSpaceAreaBehaviorSupport(MapPresentationModel mapPresentationModel, RailModel model) {
		this.mapPresentationModel = mapPresentationModel;
		this.model = model;
	}

	
	public OpenSpace createWith(Area area) {
		return new OpenSpace(area);
	}

	
	public void add(OpenSpace openSpace) {
		model.addOpenSpace(openSpace);
	}

	
	public Area getAreaFrom(OpenSpace openSpace) {
		return openSpace.getArea();
	}

	
	public void remove(OpenSpace openSpace) {
		model.removeOpenSpace(openSpace);
	}

	
	public OpenSpaceAreaSegment findNearestSegment(Position modelPosition) {
		// The model's nearest segment is wrapped only when one exists; a null result stays null.
		final OpenSpaceSegment result = model.findNearestOpenSpaceSegment(modelPosition);
		if (result == null) return null;
		return  new OpenSpaceAreaSegment(result);
	}

	
	public void refresh(OpenSpace openSpace) {
		// After the area changes, each rail point linked to this open space is projected onto its
		// nearest segment of the open space.
		final Iterator<RailPointOpenSpaceLink> linkIter = model.findLinksByOpenSpace(openSpace);
		for (RailPointOpenSpaceLink link : Elements.of(linkIter)) {
			link.projectRailPointOnToNearestSegment();
		}
	}

	
	public PointContainer<OpenSpace> areaPointContainerFrom(final OpenSpace openSpace, final AreaPoint areaPoint) {
		// getIt always returns the given open space, and setLocation writes straight to the area
		// point.
		return new PointContainer<OpenSpace>() {
			public OpenSpace getIt() {
				return openSpace;
			}

			public void setLocation(Point<Double> point) {
				areaPoint.setPoint(point);
			}
		};
	}

	/**
	 * Open spaces need no finishing step, so the same instance is returned.
	 */
	public OpenSpace complete(OpenSpace t) {
		return t;
	}
}
