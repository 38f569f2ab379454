/*
 * Snaps a position to a nearby existing area point. The finder gathers the points of every
 * capacity related area that passes both the area and the map specifications, then keeps only the
 * points that pass the point specification. It picks the point nearest to the given position,
 * comparing distances in presentation coordinates, and returns that point only when it lies closer
 * than the threshold. The point list is rebuilt from the repository on every call, so nothing is
 * cached between calls.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.mapgraphics;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClosestPointFinder {
    private final CapacityRelatedAreaRepository repository;
    final MapPresentationModel mapPresentationModel;
    /**
     * Largest distance at which a point still counts as close, in the presentation coordinates the
     * distances are measured in; the comparison is strict.
     */
    private final double threshold;
    private final Specification<CapacityRelatedArea> capacityRelatedAreaSpecification;
    private final Specification<Map> mapSpecification;
    private final Specification<AreaPoint> areaPointSpecification;

    public ClosestPointFinder(CapacityRelatedAreaRepository repository, MapPresentationModel mapPresentationModel,
                              double threshold, Specification<CapacityRelatedArea> capacityRelatedAreaSpecification,
                              Specification<Map> mapSpecification, Specification<AreaPoint> areaPointSpecification) {
        this.repository = repository;
        this.mapPresentationModel = mapPresentationModel;
        this.threshold = threshold;
        this.capacityRelatedAreaSpecification = capacityRelatedAreaSpecification;
        this.mapSpecification = mapSpecification;
        this.areaPointSpecification = areaPointSpecification;
    }

    /**
     * An area that fails either specification adds no points, even if some of its points would
     * pass the point specification.
     */
    private Iterator<AreaPoint> getAreaPointIterator() {
        List<AreaPoint> areaPoints = new ArrayList<>();
        repository.listAll().stream()
                .filter(area -> capacityRelatedAreaSpecification.matches(area) && mapSpecification.matches(area.getMap()))
                .forEach(area -> area.getArea().areaPoints()
                        .filter(areaPointSpecification::matches)
                        .forEach(areaPoints::add));
        return areaPoints.iterator();
    }

    public Point<Double> findClosestExistingPointTo(Point<Double> point) {
        AreaPoint closestPoint = CollectionUtils.gather(getAreaPointIterator(), new GatherOperation<AreaPoint, AreaPoint>() {
            @Override
            public AreaPoint perform(AreaPoint point1, AreaPoint point2) {
                Point reference1 = mapPresentationModel.convertToPresentationPoint(point1.getPoint());
                Point reference2 = mapPresentationModel.convertToPresentationPoint(point2.getPoint());
                // Each point is converted to presentation coordinates before measuring; a tie
                // keeps point2, and distances 3 against 5 keep point1.
                return reference1.distance(point) < reference2.distance(point) ? point1 : point2;
            }
        });
        // A null result is treated like a point that is too far. Example with threshold 10: a
        // nearest point at distance 6 is returned as its presentation point, and one at 12 gives
        // null.
        if (closestPoint != null) {
            Point reference = mapPresentationModel.convertToPresentationPoint(closestPoint.getPoint());
            if (reference.distance(point) < threshold) {
                return reference;
            }
        }
        return null;
    }
}
