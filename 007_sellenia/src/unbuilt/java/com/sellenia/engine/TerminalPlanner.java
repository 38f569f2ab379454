/*
 * Groups the test points of each floor by which planning sources cover them. For each floor,
 * markCoverage marks every point-source pair whose strength reaches the threshold in a MarkerGrid.
 * groupTestPoints then collects points with identical marks into MarkerCounter sets and keeps sets
 * with at least 10 hits. mapPlanningSet records which kept sets each source covers. All results
 * go, keyed by floor id, into a MarkTableHolder that plan rebuilds on each call and
 * getPlanningData returns.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.Floor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TerminalPlanner implements DistributionCalculator {
	static Logger LOGGER = Logger
			.getLogger("com.sellenia.planning.environment");
	
	/**
	 * Set by plan and read by markCoverage, so it holds the value from the latest plan call.
	 */
	private double threshold;

	// results
	private MarkTableHolder planningData;

	public TerminalPlanner(PlaceholderHolder env) {
	}

	public void bindFactoryService(ObjectFactoryService factory) {
	}

	@Override
	public void plan(HashMap planningAps, MapPointSource grid,
			PlanningService service, HashMap paths, double threshold) {
		long timeFrom = System.currentTimeMillis();
		this.threshold = threshold;

		// A new holder for each plan call; one returned earlier by getPlanningData is not changed
		// by later calls.
		planningData = new MarkTableHolder();
		// Holds the same map reference that was passed in, keyed by floor id.
		planningData.weights = planningAps;

		for (Iterator buildingIt = service.getFloorIds().iterator(); buildingIt
				.hasNext();) {
			long buildingId = ((Long) buildingIt.next()).longValue();
			List floorList = service.getFloorList(buildingId);
			for (Iterator floorIt = floorList.iterator(); floorIt.hasNext();) {

				Floor floor = (Floor) floorIt.next();
				List testPointsList = grid.getPoints(floor.getFloorId());
				// Null for a floor with no entry in planningAps.
				List planningSet = (List) planningAps.get(floor.getFloorId());
				// Rows are test points and columns planning sources, in list order: row j is point
				// j, column i is source i.
				MarkerGrid lgPlanningTP = new MarkerGrid(this, floor
						.getFloorId(), testPointsList.size(), planningSet
						.size());
				planningData.intervals.put(floor.getFloorId(), lgPlanningTP);
				planFloor(floor, testPointsList, planningSet, lgPlanningTP,
						(PathLossCache) paths.get(new Long(floor.getFloorId())));
			}
		}
		// log time
		long time = System.currentTimeMillis();
		// Elapsed time covers all floors and is logged only at debug level.
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Terminal based planning. Init time:"
					+ (time - timeFrom) + " ms");
	}

	private void planFloor(Floor floor, List testPointsList,
			List planningSet, MarkerGrid lgPlanningTP, PathLossCache paths) {
		for (int j = 0; j < testPointsList.size(); j++) {
			Position tp = (Position) testPointsList.get(j);
			markCoverage(tp, j, planningSet, paths, lgPlanningTP);
		}

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("TestPoints in floor:" + floor.getFloorId() + " :"
					+ testPointsList.size());
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("PlanningAps in floor:" + floor.getFloorId() + " :"
					+ planningSet.size());

		ArrayList testPointSets = groupTestPoints(testPointsList, planningSet,
				lgPlanningTP);

		// Average points per kept set, e.g. 50 points in 4 sets gives 12.5; with no kept set the
		// result is Infinity, or NaN for zero points.
		double averageValue = (double) testPointsList.size()
				/ (double) testPointSets.size();
		planningData.doubleValues.put(floor.getFloorId(), averageValue);

		if(LOGGER.isDebugEnabled()) LOGGER.debug("Average TPs in set:" + averageValue);
		planningData.markerLists.put(floor.getFloorId(), testPointSets);
		mapPlanningSet(floor.getFloorId(), planningSet, testPointSets);
	}

	/**
	 * Each unmarked point opens a set on its coverage marker, marks itself and absorbs every other
	 * point with the same marks, so each point is taken by the first set that matches it.
	 */
	private ArrayList groupTestPoints(List testPointsList,
			List planningSet, MarkerGrid lgPlanningTP) {
		Marker testpoints = new Marker(testPointsList.size());
		ArrayList testPointSets = new ArrayList();
		int testPointSetID = 0;
		// iterate through testpoints belonging to floor
		for (int j = 0; j < testPointsList.size(); j++) {
			if (!testpoints.hasMark(j)) {
				// open a new set for an unassigned testpoint
				Marker compareMarker = lgPlanningTP.getMarker(j);
				// The id advances for every opened set, kept or dropped, so kept sets' index
				// values can skip numbers.
				MarkerCounter testPointSet = new MarkerCounter(this,
						testPointSetID++, compareMarker);
				testpoints.setMark(j);
				// add all testpoints covered by the same aps
				for (int k = 0; k < testPointsList.size(); k++) {
					if (j == k) {
						continue;
					}
					if (compareMarker.hasSameMarks(lgPlanningTP.getMarker(k))) {
						testPointSet.increment(k);
						testpoints.setMark(k);
					}
				}
				// Sets below 10 hits are dropped, e.g. one with 9, but their points stay marked
				// and join no later set.
				if (testPointSet.hits >= 10) {
					testPointSets.add(testPointSet);
				}

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("TestPointSet:" + testPointSet.index + " has "
							+ testPointSet.hits + " TPs APs in set:"
							+ testPointSet.marker.toString());
				}
			}
		}
		return testPointSets;
	}

	/**
	 * Marks source i for this point when its strength is at least the threshold; a value equal to
	 * the threshold counts as covered.
	 */
	private void markCoverage(Position point, int pointOffset,
			List planningSet, PathLossCache paths, MarkerGrid lgPlanningTP) {
		for (int i = 0; i < planningSet.size(); i++) {
			SignalSource psa = (SignalSource) planningSet.get(i);

			double strength = paths.getSignalStrength(psa.getId(), psa
					.getPosition(), point);
			if (strength >= threshold) {
				lgPlanningTP.setMark(pointOffset, i);
			}
		}
	}

	/**
	 * Builds a sources-by-kept-sets MarkerGroup in which cell (i, j) is marked when kept set j's
	 * marker includes source i.
	 */
	private void mapPlanningSet(long floorId, List planningSet,
			ArrayList testPointSets) {
		MarkerGroup planningSetIntervals = new MarkerGroup(this, floorId,
				planningSet.size(), testPointSets.size());
		planningData.signals.put(floorId,
				planningSetIntervals);

		for (int i = 0; i < planningSet.size(); i++) {
			for (int j = 0; j < testPointSets.size(); j++) {
				MarkerCounter testPointSet = (MarkerCounter) testPointSets
						.get(j);
				// j is the position in testPointSets, which can differ from the set's own index.
				if (testPointSet.marker.hasMark(i)) {
					planningSetIntervals.setMark(i, j);
				}
			}
		}

	}

	@Override
	public PlanningResult getPlanningData() {
		return planningData;
	}

}
