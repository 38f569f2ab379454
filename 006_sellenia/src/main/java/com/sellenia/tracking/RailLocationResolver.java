package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.modelservice.MapPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This implementation of ContextLocator locates a target along rail
 * segments. Segments from the recent history, and their neighbours, are
 * searched first; otherwise all segments on the target's map are searched.
 * A segment's width code widens the distance within which a match is
 * accepted.
 * 
 */
public class RailLocationResolver implements ContextLocator {
	// State information
	boolean built = false;
	
	// Configuration variables;
	int searchDepth = 2;
	/**
	 * Lower bound of the acceptance radius, in the same units as distanceToSegment.
	 */
	double acceptanceThreshold = 0.5;

	// Data structures initially from the input.
	HashMap listsByMap = new HashMap();
	HashMap localToGlobalIds;
	HashMap mapsById;
	HashMap segmentsById;

	// Diagnostic counters
	public int fallbackSearches = 0;
	/**
	 * Incremented once per searchSegment and searchAllSegments call.
	 */
	public int segmentSearches = 0;
	
	private final static Logger logger = Logger
	.getLogger("com.sellenia.topology.solver");


	/**
	 * Must be set before locate, since every segment lookup goes through this map.
	 */
	public void setLocalToGlobalIds(HashMap lookupIds) {
	    this.localToGlobalIds = lookupIds;
	}
	
	/**
	 * This method prepares the indexed representation of the RailView objects
	 * for use in later calls to locate().
	 * 
	 * @param mapsById
	 * @param segmentsById
	 */
	public void indexSegments(HashMap mapsById, HashMap segmentsById) {
		this.mapsById = mapsById;
		this.segmentsById = segmentsById;
		// Each segment is listed under its start map and, if different, also under its end map.
		// This lets a segment spanning two maps be found from either one.
		for (Iterator segVals = segmentsById.entrySet().iterator(); segVals
				.hasNext();) {
			Map.Entry me = (Map.Entry) segVals.next();
			RailView seg = (RailView) me.getValue();
			LinkedList list = (LinkedList) listsByMap.get(seg
					.getStartMapPoint().getMapId());
			if (list == null) {
				list = new LinkedList();
				listsByMap.put(seg.getStartMapPoint().getMapId(), list);
			}
			list.add(seg);
			if (seg.getEndMapPoint().getMapId() != seg.getStartMapPoint()
					.getMapId()) {
				list = (LinkedList) listsByMap.get(seg.getEndMapPoint()
						.getMapId());
				if (list == null) {
					list = new LinkedList();
					listsByMap.put(seg.getEndMapPoint().getMapId(), list);
				}
				list.add(seg);
			}
		}
	}


	/**
	 * The context must be a RecentHistory. The matched segment moves to the front of the history.
	 * The flag is set when the distance is inside the segment's width; for example, width code 100
	 * means distance below 0.5.
	 */
	public RailPosition locate(MapPoint point, LocationContext history) {
		final RecentHistory encoder = (RecentHistory) history;
		SignalReading scratch = new SignalReading();
		SignalReading candidate = null;
		// The loop stops at the first history segment that yields a candidate.
		for (Iterator histEntries = encoder.iterator(); candidate == null && histEntries.hasNext();) {			
			final RailView seg = (RailView) histEntries.next();
			candidate = searchSegment(seg, point, searchDepth, scratch);
		}
		if (candidate == null) {
			candidate = searchAllSegments(point, scratch);
		}
		if (candidate == null) {
			return null;
		}
		else {
			final RailView seg = (RailView) segmentsById.get(localToGlobalIds.get(candidate.getChannel()));
			encoder.moveToFront(seg);
			encoder.setValue(candidate.getValue());
			encoder.setFlag(candidate.getValue() * 200.0 < seg
					.getWidthCode2());
			return new RailPosition(candidate.getChannel(), candidate.getSourceId());
		}
	}

	private double distanceToSegment(final MapPoint point,
			final RailView seg, SignalReading scratch) {
		final MapPoint p1 = seg.getStartMapPoint();
		final MapPoint p2 = seg.getEndMapPoint();
		// NaN means no match possible. Comparisons against NaN are false, so callers never accept
		// it.
		if (p1 == null || p2 == null || point == null) {
			return Double.NaN;
		}
		if (point.getMapId() != p1.getMapId()
				&& point.getMapId() != p2.getMapId()) {
			return Double.NaN;
		}
		else {
			// When a segment spans two maps, a point on only one of those maps snaps to that
			// endpoint, at part 0 or partCount.
			if (point.getMapId() == p1.getMapId()
					&& p1.getMapId() != p2.getMapId()) {
				scratch.set(0, seg.getRailType());
				return GeometryUtil.mapDistance(point, p1);
			}
			else {
				if (point.getMapId() == p2.getMapId()
						&& p1.getMapId() != p2.getMapId()) {
					scratch.set(seg.getPartCount(), seg.getRailType());
					return GeometryUtil.mapDistance(point, p2);
				}
				else {
					// On a single map the point is projected onto the edge. The part index is
					// truncated; for example, partCount 10 at proportion 0.37 gives part 3. The
					// distance is divided by the scale of p1's map entry.
					final Edge edge = new Edge(GeometryUtil
							.toGeometryPoint(p1), GeometryUtil
							.toGeometryPoint(p2));
					Point target = GeometryUtil.toGeometryPoint(point);
					Point nearby = edge.nearestPoint(target);
					double prop = relativePosition(GeometryUtil
							.toGeometryPoint(p1), GeometryUtil
							.toGeometryPoint(p2), nearby);
					scratch.set((int) (seg.getPartCount() * prop), seg.getRailType());
					return nearby.distance(target)
							/ ((AccessPointEntry) mapsById.get(p1
									.getMapId())).getScale();
				}
			}
		}
	}

	private double relativePosition(final Point start,
			final Point end, final Point between) {
		final double dse = start.distance(end);
		final double dsb = start.distance(between);
		double answer = dsb / dse;
		// Rounding can push a point at the far end slightly past 1; this snaps it back to exactly
		// 1.
		if (Math.abs(answer - 1.0) <= 1e-08) {
			answer = 1.0;
		}
		if (answer > 1 && logger.isDebugEnabled()) {
			logger
					.debug("Internal error @ RailLocationResolver.relativePosition(Point,Point,Point)");
			logger.debug("dist(start,end)=" + dse + " , dist(start,between)="
					+ dsb + " proportion=" + answer);
			return Double.NaN;
		}
		return answer;
	}

	/**
	 * This method performs a geographic search of the segment index, starting
	 * from a given segment. If the initial segment is a hit, then extra work is
	 * performed to check whether the target might be closer to one of segments
	 * adjacent to the given one.
	 * 
	 * @param seg
	 *            the segment to start from
	 * @param point
	 *            the target location
	 * @param depth
	 *            how many connections away neighbouring segments are searched
	 * @param scratch
	 *            receives the position found on a segment
	 */
	private SignalReading searchSegment(final RailView seg,
			final MapPoint point, final int depth, SignalReading scratch) {
		int trackId = -1;
		int segId = -1;
		segmentSearches++;
		double distance = distanceToSegment(point, seg, scratch);
		// The radius is the larger of acceptanceThreshold and widthCode/200. For example, width
		// code 300 gives 1.5, while width code 50 falls back to 0.5.
		double hit = (double) seg.getWidthCode2() / (double) 200;
		if (distance <= Math.max(this.acceptanceThreshold, hit)) {
			segId = scratch.getSourceId();
			return refineCandidate(point, scratch.getChannel(), segId, distance, scratch);
		}
		else {
			// Collected into a set so a segment reached along several paths is tried only once.
			final TreeSet found = new TreeSet();
			collectNeighbours(depth, seg, found);
			for (Iterator segIter = found.iterator(); segIter.hasNext();) {
				Object next = segIter.next();
				if (!(next instanceof RailView)) {
					continue;
				}
				final RailView segment = (RailView) next;
				distance = distanceToSegment(point, segment, scratch);
				hit = (double) segment.getWidthCode2() / (double) 200;
				if (!Double.isNaN(distance)
						&& distance < Math.max(this.acceptanceThreshold, hit)) {
					segId = scratch.getSourceId();
					return refineCandidate(point, scratch.getChannel(), segId, distance, scratch);
				}
			}
		}
		return null;
	}

	private void collectNeighbours(final int depth,
			final RailView segment, final TreeSet segments) {
		// Depth counts the remaining hops. Depth 2 collects direct neighbours and their
		// neighbours.
		if (depth == 0) {
			return;
		}
		Direction[] dirType = Direction.copyValues();
		for (int j = 0; j < dirType.length; j++) {
			final Direction dir = dirType[j];
			SpeedDirection[] neighbours = segment
					.getTracks(dir);
			for (int s = 0; s < neighbours.length; s++) {
			    // The connection's speed field is used as a short local id and mapped to a global
			    // id before the lookup.
			    short localId = neighbours[s].speed;
			    long uniqueId = ((Long) localToGlobalIds.get(localId)).longValue();
				RailView nextSegment = (RailView) segmentsById
						.get(uniqueId);
				segments.add(nextSegment);
				collectNeighbours(depth - 1, nextSegment, segments);
			}
		}
	}

	/**
	 * Search all segments on the map of the target for the best match. The
	 * search is stopped early at the first segment that is close enough.
	 * 
	 * @param point
	 *            the target location
	 * @param scratch
	 *            receives the position found on a segment
	 */
	private SignalReading searchAllSegments(final MapPoint point, SignalReading scratch) {
		int segId = -1;
		fallbackSearches++;
		if (point == null) {
			return null;
		}
		// Only segments indexed under the point's map are searched. An unindexed map yields null.
		final LinkedList segs = (LinkedList) listsByMap.get(point.getMapId());
		if (segs == null) {
			return null;
		}
		Iterator segIter = segs.iterator();
		double bestDistance = Double.NaN;
		int counter = 0;
		RailView segment = null;
		while (segIter.hasNext()) {
			counter++;
			final RailView seg = (RailView) segIter.next();
			final double distance = distanceToSegment(point, seg, scratch);
			// The first non-NaN distance is always taken, and later ones only when strictly
			// closer. The first segment within its radius returns at once, refined.
			if (!Double.isNaN(distance)
					&& (segment == null || distance < bestDistance)) {
				segId = scratch.getSourceId();
				bestDistance = distance;
				segment = seg;
				final double hit = (double) segment.getWidthCode2() / (double) 200;
				if (distance < Math.max(this.acceptanceThreshold, hit)) {
					return refineCandidate(point, seg.getRailType(), segId, distance, scratch);
				}
			}
		}
		if (segment == null) {
			return null;
		}
		else {
			// If nothing was within its radius, the closest segment is returned unrefined.
			return new SignalReading(segId, segment.getRailType(), bestDistance);
		}
	}


	/**
	 * Initially found match must be refined by looking at distances of
	 * neighboring tracks. If a better match is found, it is returned. Otherwise
	 * the input parameters are returned. This method applies the connectivity
	 * info stored in SpeedDirection objects which produces a "snap" effect.
	 * 
	 * @param point
	 *            the target location
	 * @param trackId
	 *            the original track-ID
	 * @param segId
	 *            the original segment-ID
	 * @param bestDistance
	 *            distance to the original segment
	 */
	private  SignalReading refineCandidate(final MapPoint point,
			short trackId, int segId, double bestDistance, SignalReading scratch) {
		// Only the direct backward and forward connections are examined. A neighbour wins only
		// when strictly closer, so NaN distances never replace the match.
		final RailView seg0 = (RailView) segmentsById.get(localToGlobalIds.get(trackId));
		for (int pass = 0; pass <= 1; pass++) {
			SpeedDirection[] neighbours = seg0
					.getTracks(pass == 0 ? Direction.BACKWARD : Direction.FORWARD);
			for (int j = 0; j < neighbours.length; j++) {
				RailView s = (RailView) segmentsById.get(localToGlobalIds.get(neighbours[j].speed));
				double d = distanceToSegment(point, s, scratch);
				if (d < bestDistance) {
					bestDistance = d;
					// Read scratch right away, because the next distanceToSegment call overwrites
					// it.
					trackId = scratch.getChannel();
					segId = scratch.getSourceId();
				}
			}
		}
		return new SignalReading(segId, trackId, bestDistance);
	}


	public LocationContext getContext() {
		// locate relies on receiving the RecentHistory type created here.
		return new RecentHistory(2);
	}

}
