/*
 * Hit-testing for radios on a map. Access points are taken from the repository, filtered to the
 * map of the search position. Each one's radio labels are laid out by the graphics factory, which
 * is built from the presentation transform and the service's selected and own groups. A radio is
 * hit when the search point falls inside its label bounds. find also falls back to all radios of
 * the nearest access point whose marker lies within a screen-distance threshold.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RadioFinder {

	private final DefaultAccessPointGraphicsFactory graphicsFactory;
	private final MapPresentationModel mapPresentationModel;
	/**
	 * Screen-space distance, compared with distances between points in presentation coordinates.
	 */
	static final double ACCEESS_POINT_SELECTION_THRESHOLD = 15.0; 

	public RadioFinder(AccessPointService service, MapPresentationModel mapPresentationModel) {
		this.mapPresentationModel = mapPresentationModel;
		this.graphicsFactory = new DefaultAccessPointGraphicsFactory(mapPresentationModel.getTransform(), service.getSelectedAccessPointsGroup(), service.getMyAccessPointsGroup());
	}

	/**
	 * Returns the first radio whose label contains the search point, in repository order, or null.
	 * The point is passed exactly as stored in the position, with no screen transform applied.
	 */
	public Radio findFromRepository(CompositeAccessPointRepository repository, Position searchPosition) {
		Iterator<CompositeAccessPoint> iterator = repository.findAll(
				(Specification) new CompositeAccessPointOnMapSpecification(searchPosition.getMap()));
		while (iterator.hasNext()) {
			CompositeAccessPoint next = (CompositeAccessPoint) iterator.next();
			Radio result = findFromAp(next, searchPosition.getPoint());
			if (result != null)
				return result;
		}
		return null;
	}

	private Radio findFromAp(CompositeAccessPoint ap, Point<Double> searchPoint) {
		List<Radio> radioList = ap.getRadios();
		// The label element at each index is treated as the label of the radio at the same index
		// in getRadios.
		CompositeGraphicsElement radioGraphicsElements = graphicsFactory.createRadioLabelElements(ap);
		for (int index = 0; index < radioList.size(); ++index) {
			GraphicsElement radioElement = radioGraphicsElements.getElementAt(index);
			if (radioElement.getBounds().contains(searchPoint.toAwtPoint())) {
				return (Radio) radioList.get(index);
			}
		}
		return null;
	}


	public List<Radio> find(Position position, CompositeAccessPointRepository repository) {
		List<CompositeAccessPoint> apList = getAllAccessPointsOnMap(position.getMap(), repository);
		Point<Double> selectPointOnScreen = mapPresentationModel.getTransform().transform(position.getPoint());
		// Stays empty when no access point marker lies within the threshold.
		List<Radio> results = Collections.emptyList();

		double minDistance = Double.MAX_VALUE;
		for (CompositeAccessPoint each : apList) {
			Point<Double> apPointOnScreen = mapPresentationModel.convertToPresentationPoint(each.getPosition().getPoint());
			double distance = apPointOnScreen.distance(selectPointOnScreen);
			// For example, markers 10 and 12 units away pick the one at 10. A marker 15 or more
			// units away is never picked.
			if (distance < ACCEESS_POINT_SELECTION_THRESHOLD && distance < minDistance) {
				minDistance = distance;
				results = each.getRadios();
			}			
			// A label hit returns that single radio at once, even if a nearer marker was picked
			// earlier in the loop. Later access points are then not checked.
			Radio radio = findFromAp(each, selectPointOnScreen);
			if (radio != null) {
				return Collections.singletonList(radio);
			}
		}
		return results;
	}
	
	private List<CompositeAccessPoint> getAllAccessPointsOnMap(Map map, CompositeAccessPointRepository repository) {
		return CollectionUtils.listFrom(
				repository.findAll((Specification) new CompositeAccessPointOnMapSpecification(map)));
	}
}
