/*
 * Keeps a survey route as route points ordered by timestamp in a SortedList, whose adapter lets
 * points be found by TimePoint. Time lookups find the nearest point or the edge around a moment,
 * and positionAt uses that edge to interpolate a position. The route can be split, cut by map,
 * copied onto other maps and measured. Relocating or disabling a point replaces it in place with a
 * new point carrying the same timestamp, so the order holds. Each replacement adds an undoable to
 * the current AtomicOperation and notifies the event context.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.collections.list.SortedList;
import com.sellenia.commons.collections.list.SortedList.Choice;
import com.sellenia.commons.collections.list.ToComparableAdapter;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Length;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class Route implements Iterable<RoutePoint> {

    /**
     * Shared empty route built by the private constructor; split(int) hands it back as the second
     * half when the index is out of range.
     */
    public static final Route EMPTY = new Route();

    private final SortedList<RoutePoint, TimePoint> sortedList;
    
    /**
     * Starts as the null context, so partUpdated calls are harmless until setEventContext supplies
     * a real one; copies and sub-routes start with it again.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;

    public Route(List<RoutePoint> routePoints) {
        // The comparator orders points by time, and the adapter exposes each point's timestamp so
        // indexOfElement can search with a bare TimePoint.
        this.sortedList = new SortedList<>(
                routePoints, 
                new RoutePointByTimeComparator(),
                new ToComparableAdapter<RoutePoint, TimePoint>() {
                    @Override
                    public TimePoint toComparable(RoutePoint t) {
                        return t.getTimestamp();
                    }
                }, 
                true);        
    }    

    private Route() {
        this(emptyListOfRoutePoints());
    }
    
    /**
     * An empty route is never within any interval; otherwise both the first and the last timestamp
     * must lie in the interval.
     */
    public boolean isWithin(TimeInterval interval) {
        if (isEmpty()) {
            return false;
        }
        return interval.includes(startTime()) && interval.includes(endTime());
    }
    
    /**
     * For an empty route both ends are the same instant and both are open, so the interval
     * contains no time point and covers no non-empty interval.
     */
    public TimeInterval getTimeInterval() {
        if (isEmpty()) {
            TimePoint time = TimePoint.from(0);
            return new TimeInterval(time, false, time, false);
        }
        return TimeInterval.closed(startTime(), endTime());
    }

    private TimePoint startTime() {
        return start().getTimestamp();
    }
    
    private TimePoint endTime() {
        return end().getTimestamp();
    }

    public RoutePoint start() {
        return sortedList.first();
    }
    
    public RoutePoint end() {
        return sortedList.last();
    }

    public boolean isEmpty() {
        return sortedList.isEmpty();
    }
    
    public int getRoutePointCount() {
        return sortedList.size();
    }
    
    public Iterator<RoutePoint> routePointIterator() {
        return sortedList.iterator();
    }    
    
    /**
     * Fills a new ArrayList from the sorted iterator, so the list is in time order; the cast
     * relies on addAll returning the collection it was given.
     */
    public List<RoutePoint> listRoutePoints() {
        return (List<RoutePoint>) CollectionUtils.addAll(
                new ArrayList<>(getRoutePointCount()), routePointIterator()
        );
    }
    
    public Stream<RoutePoint> stream() {
        return sortedList.stream();
    }
    
    /**
     * Builds every edge up front from the pairs forEachPair passes in; RouteEdge rejects a pair
     * with equal timestamps, so such a pair makes this method throw.
     */
    public Iterator<RouteEdge> edgeIterator() {
        final List<RouteEdge> edges = new LinkedList<>();  
        PairClosure<RoutePoint> pairToSegment = new PairClosure<RoutePoint>() {
            @Override
            public void execute(RoutePoint first, RoutePoint second) {
                edges.add(new RouteEdge(first, second));
            }            
        };
        sortedList.forEachPair(pairToSegment);
        return edges.iterator();
    }  
    
    public RoutePoint findRoutePointAtTimeOrBefore(TimePoint timePoint) {
        return findRoutePointByTime(timePoint, Choice.PREVIOUS);
    }
    
    public RoutePoint findRoutePointAtTimeOrAfter(TimePoint timePoint) {
        return findRoutePointByTime(timePoint, Choice.NEXT);
    }
    
    /**
     * Unlike getRoutePointAt, an index outside the list gives null here rather than
     * NullRoutePoint.
     */
    private RoutePoint findRoutePointByTime(TimePoint timePoint, Choice choice) {
        int index = sortedList.indexOfElement(timePoint, choice);
        if (sortedList.indexWithinLimits(index)) {
            return getRoutePointAt(index);
        } else {
            return null;
        }
    } 

    /**
     * Returns null for an empty route; times before the start or after the end get the first or
     * last edge, so positionAtSnapToEdge can clamp to the route's ends.
     */
    public RouteEdge findRouteEdgeByTime(TimePoint timePoint) {
        if (getRoutePointCount() == 0) {
            return null;
        } else if (timePoint.isBefore(startTime())) {
            return firstEdge();
        } else if (timePoint.isAfter(endTime())) {
            return lastEdge();
        } else {
            // Index of the point at or before the time; if that point is the last one, no edge
            // starts there, so the last edge is used.
            int i = sortedList.indexOfElement(timePoint, Choice.PREVIOUS);
            if (i < 0) {
                return firstEdge();
            } else if (i >= sortedList.indexOfLastElement()) {
                return lastEdge();
            } else {                
                RouteEdge edge = edgeStartingFromRoutePointAtIndex(i);
                // Skips forward over edges with a disabled end, compared by identity with the
                // NullPosition singleton, but never past the last edge. With points 0 to 4 and
                // point 2 disabled, a time at point 1 moves from edge 1-2 to 2-3 to 3-4 and stops
                // there whatever its ends hold.
                while (
                        (edge.getBegin().getPosition() == NullPosition.INSTANCE 
                          || edge.getEnd().getPosition() == NullPosition.INSTANCE) 
                          && i < sortedList.indexOfLastElement() - 1) {
                    i += 1;
                    edge = edgeStartingFromRoutePointAtIndex(i);
                }
                return edge;
            }
        }
    }
    
    private RouteEdge firstEdge() {
        return edgeStartingFromRoutePointAtIndex(0);
    }
    
    private RouteEdge lastEdge() {
        // The last edge runs from the second-last point to the last one.
        return edgeStartingFromRoutePointAtIndex(sortedList.indexOfLastElement() - 1);
    }

    private RouteEdge edgeStartingFromRoutePointAtIndex(int index) {
        // getRoutePointAt supplies NullRoutePoint for an index outside the list, so an
        // out-of-range index yields an edge with that point rather than an index error.
        return new RouteEdge(getRoutePointAt(index), getRoutePointAt(index + 1));
    }
    
    /**
     * Outside the route's time span the answer is false. Otherwise the point at or before the time
     * must be on the map, and so must the next point unless the time falls exactly on the earlier
     * point's timestamp.
     */
    public boolean isRouteOnMap(Map map, TimePoint timePoint) {
        if (timePoint.isBefore(startTime())) {
            return false;
        } else if (timePoint.isAfter(endTime())) {
            return false;
        } else {
            int index = sortedList.indexOfElement(timePoint, Choice.PREVIOUS);
            RoutePoint rp1 = getRoutePointAt(index);
            if (map.includes(rp1.getPosition()) 
                    && (timePoint.equals(rp1.getTimestamp()) || map.includes(getRoutePointAt(index + 1).getPosition()))) {
                return true;
            } else {
                return false;
            }
        }
    }      
    
    /**
     * Empty routes have no position; otherwise the edge chosen by findRouteEdgeByTime clamps times
     * outside the route to its first or last point.
     */
    public Position positionAt(TimePoint pointOfTime) {
        if (isEmpty()) {
            return NullPosition.INSTANCE;
        } else {
            return findRouteEdgeByTime(pointOfTime).positionAtSnapToEdge(pointOfTime);
        }        
    }
    
    /**
     * An index outside the list gives NullRoutePoint rather than an exception.
     */
    public RoutePoint getRoutePointAt(int index) {
        if (sortedList.indexWithinLimits(index)) {
            return sortedList.getElementAt(index);
        } else {
            return NullRoutePoint.INSTANCE;
        }
    }
    
    /**
     * Looks up the point's index and follows the rules of split(int) for it.
     */
    public List<Route> split(RoutePoint splitRoutePoint) {
        return split(indexOf(splitRoutePoint));
    }

    public int indexOf(RoutePoint routePoint) {
        return sortedList.indexOf(routePoint);
    }
    
    /**
     * Always returns two routes. For a valid index the second half begins with the point at that
     * index: five points split at 2 give points 0 and 1, then points 2 to 4. Index 0 gives an
     * empty first route, and any other index gives this route followed by EMPTY.
     */
    public List<Route> split(int index) {
        List<Route> result = new LinkedList<>();
        if (index >= 0 && getRoutePointCount() > index) {
            result.add(subRoute(0, index));
            result.add(subRoute(index, getRoutePointCount()));
        } else {
            result.add(this);
            result.add(EMPTY);            
        }
        return result;
    }

    public Route subRoute(int start, int end) {
        return new Route(sortedList.subList(start, end));
    }    
    
    /**
     * After disabling the point, a neighbour that is still enabled is disabled too when it would
     * be left alone. That is when the point beyond it is already disabled, or when the neighbour
     * is the first or last point. With points 0 to 5 and point 1 disabled, disabling 3 also
     * disables 2.
     */
    public void disableRoutePoint(int index) {
        disableJustRoutePoint(index);
        int routePointCount = getRoutePointCount();
        if (index > 1) {
            RoutePoint routePoint = getRoutePointAt(index - 1);
            RoutePoint previousRoutePoint = getRoutePointAt(index - 2);
            if (routePoint.isEnabled() && !previousRoutePoint.isEnabled()) {
                disableJustRoutePoint(index - 1);
            }
        } else if (index == 1) {
            RoutePoint routePoint = getRoutePointAt(index - 1);
            if (routePoint.isEnabled()) {
                disableJustRoutePoint(index - 1);
            }
        }
        if (index < routePointCount - 2) {
            RoutePoint routePoint = getRoutePointAt(index + 1);
            RoutePoint nextRoutePoint = getRoutePointAt(index + 2);
            if (routePoint.isEnabled() && !nextRoutePoint.isEnabled()) {
                disableJustRoutePoint(index + 1);
            }
        } else if (index < routePointCount - 1) {
            RoutePoint routePoint = getRoutePointAt(index + 1);
            if (routePoint.isEnabled()) {
                disableJustRoutePoint(index + 1);
            }            
        }
    }
    
    /**
     * Disabling is relocation to the NullPosition singleton, the instance findRouteEdgeByTime
     * checks by identity; it can be undone like any relocation.
     */
    private void disableJustRoutePoint(int routePointIndex) {
        relocateRoutePoint(routePointIndex, NullPosition.INSTANCE);
    }

    public void relocateRoutePoint(final int routePointIndex, Position newPosition) {
        final RoutePoint originalRoutePoint = sortedList.getElementAt(routePointIndex);
        // The replacement keeps the original timestamp, so replacing at the same index leaves the
        // time order intact.
        final RoutePoint newRoutePoint = new DefaultRoutePoint(newPosition, originalRoutePoint.getTimestamp());
        sortedList.replaceElementAt(routePointIndex, newRoutePoint);
        registerRoutePointRelocationUndoable(routePointIndex, originalRoutePoint, newRoutePoint);
        eventContext.partUpdated();
    }

    /**
     * The undoable holds the index, not the point, so undo and redo assume the point still sits at
     * that index when they run.
     */
    private void registerRoutePointRelocationUndoable(final int routePointIndex, final RoutePoint originalRoutePoint,
            final RoutePoint newRoutePoint) {
        AtomicOperation.current().addUndoable(new Undoable() {

            @Override
            public void undo() {
                sortedList.replaceElementAt(routePointIndex, originalRoutePoint);
                eventContext.partUpdated();
            }

            @Override
            public void redo() {
                sortedList.replaceElementAt(routePointIndex, newRoutePoint);
                eventContext.partUpdated();
            }
        });
    }
    
    public boolean includesUnknownPositions(TimeInterval timeInterval) {
        // A span not fully covered by the route's times counts as unknown, which includes any
        // non-empty span on an empty route.
        if (!getTimeInterval().covers(timeInterval)) {
            return true;
        }
        // Scans from the point at or before the span's start to the point at or after its end,
        // both included, so points just outside the span also count.
        int firstIndex = sortedList.indexOfElement(timeInterval.start(), Choice.PREVIOUS);
        int lastIndex = sortedList.indexOfElement(timeInterval.end(), Choice.NEXT);
        for (int i = firstIndex; i <= lastIndex; i++) {
            RoutePoint routePoint = sortedList.getElementAt(i);
            if (routePoint.getPosition().isUnknown()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Points on a null map are ignored, so an empty route or one made only of such points passes
     * for any set of maps.
     */
    public boolean isWithinMaps(Set<Map> maps) {
        for (RoutePoint each : listRoutePointsExcludingOnesOnNullMap()) {
            if (!maps.contains(each.getPosition().getMap())) {
                return false;
            }
        }
        return true;
    }
    
    private List<RoutePoint> listRoutePointsExcludingOnesOnNullMap() {
        List<RoutePoint> result = new ArrayList<>();
        for (RoutePoint each : sortedList.elements()) {
            if (!each.getPosition().getMap().isNull()) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * Equality and hash depend only on the points; the event context plays no part, and the
     * exact-class check keeps subclasses unequal to this class.
     */
    @Override
    public int hashCode() {
        return sortedList.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Route that = (Route) obj;
        return that.sortedList.equals(this.sortedList);
    }

    @Override
    public String toString() {
        return "Route<" + sortedList.toString() + ">";
    }
    
    private static List<RoutePoint> emptyListOfRoutePoints() {
        return Collections.<RoutePoint>emptyList();
    }

    /**
     * Both the nearest point at or before the time and the nearest at or after must exist and have
     * known positions, so any time outside the route is unknown.
     */
    public boolean isKnownAt(TimePoint timePoint) {
        RoutePoint before = findRoutePointAtTimeOrBefore(timePoint);
        RoutePoint after = findRoutePointAtTimeOrAfter(timePoint);
        boolean beforePointUnknown = before == null 
                || before.getPosition().isUnknown(); 
        boolean afterPointUnknown = after == null
                || after.getPosition().isUnknown();
        return !beforePointUnknown && !afterPointUnknown;
    }

    /**
     * Every point whose timestamp lies in the interval is disabled; disableRoutePoint may also
     * disable neighbours, including ones outside the interval.
     */
    public void disableInterval(TimeInterval timeInterval) {
        int i = 0;
        while (i < getRoutePointCount()) {
            RoutePoint routePoint = getRoutePointAt(i);
            if (timeInterval.includes(routePoint.getTimestamp())) {
                disableRoutePoint(i);
            }
            i += 1;
        }        
    }

    /**
     * Each position is recreated at the same point on its map's copy, keeping timestamps; a
     * position whose map has no entry in the table becomes NullPosition.
     */
    public Route copyOnMaps(java.util.Map<Map, Map> originalToCopyMaps) {
        ArrayList<RoutePoint> routePoints = new ArrayList<>();
        for (int i = 0; i < sortedList.size(); i++) {
            RoutePoint routePoint = sortedList.getElementAt(i);
            Position originalPosition = routePoint.getPosition();
            Map newMap = originalToCopyMaps.get(originalPosition.getMap());
            Position positionCopy = newMap == null ? NullPosition.INSTANCE : newMap.createPosition(originalPosition.getPoint());
            routePoints.add(new DefaultRoutePoint(positionCopy, routePoint.getTimestamp()));
        }
        return new Route(routePoints);
    }

    public void setEventContext(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    /**
     * Fewer than two points give zero length; otherwise all points must share one map, or this
     * throws IllegalStateException.
     */
    public Length length() {
        if (getRoutePointCount() <= 1) {
            return Length.metres(0);
        }
        if (!isOnOneMap()) {
            throw new IllegalStateException("Can't calculate length between maps");
        }

        // Sums the straight-line distances between consecutive points in time order.
        Length result = Length.metres(0);
        RoutePoint previous = null;
        Iterator<RoutePoint> iterator = sortedList.iterator();
        if (iterator.hasNext()) {
            previous = iterator.next();
            while (iterator.hasNext()) {
                RoutePoint next = iterator.next();
                Length distanceTo = previous.getPosition().distanceTo(next.getPosition());
                result = result.plus(distanceTo);
                previous = next;
            }
        }
        return result;
    }

    public boolean isOnOneMap() {
        // Compares every point's map, by equals, with the first point's map.
        Map map = sortedList.getElementAt(0).getPosition().getMap();
        for (RoutePoint each : sortedList.elements()) {
            if (!each.getPosition().getMap().equals(map)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each map's points keep their time order, since the scan follows the sorted list. Points on
     * other maps in between are dropped, so one map's route can jump across a gap.
     */
    public java.util.Map<Map, Route> routesByMap() {
        // Group route points by map
        java.util.Map<Map, List<RoutePoint>> routePoints = new HashMap<>();
        for (RoutePoint each : sortedList.elements()) {
            Map map = each.getPosition().getMap();
            if (routePoints.containsKey(map)) {
                routePoints.get(map).add(each);
            } else {
                List<RoutePoint> points = new ArrayList<>();
                points.add(each);
                routePoints.put(map, points);
            }
        }
        // Create routes
        java.util.Map<Map, Route> result = new HashMap<>();
        for (java.util.Map.Entry<Map, List<RoutePoint>> each : routePoints.entrySet()) {
            result.put(each.getKey(), new Route(each.getValue()));
        }
        return result;
    }

    @Override
    public Iterator<RoutePoint> iterator() {
        return routePointIterator();
    }
}
