/*
 * Adds a rail segment between two rail points and splits it wherever it meets existing rails. For
 * the straight line between the two positions, railSegmentOperationsFor collects the existing rail
 * points lying strictly inside it and the crossings with rail segments on the same map, sorted by
 * distance from the first position. The command from createComand first runs one command per
 * operation, each putting a rail point into a shared collector. It then joins the first point, the
 * collected points and the last point with segment commands for the pairs that
 * CollectionUtils.forEachPairIn yields. Undo reverts the two halves in reverse order.
 */
package com.sellenia.sitesurvey.model.rails.segmentpolicy;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RailSegmentPolicy {

    private final RailModel model;

    public RailSegmentPolicy(RailModel model) {
        this.model = model;
    }

    /**
     * A new command is executed directly and not kept, so this change cannot be undone through it;
     * CommandException is rethrown wrapped in RuntimeException.
     */
    public void addRailSegmentWithSplitTest(RailPoint p1, RailPoint p2) {
        try {
            createComand(p1, p2).execute();
        } catch (CommandException e) {
            throw new RuntimeException(e);
        }
    }

    public Command createComand(final RailPoint p1, final RailPoint p2) {
        return new AbstractCommand() {

            // Both are assigned in execute, so redo and undo require execute to have run first.
            private CompositeCommand part1;
            private CompositeCommand part2;

            @Override
            public void execute() throws CommandException {
                // Collector shared by every point command; each adds the rail point it created or
                // reused, in the order the commands run.
                RailPointCollector sink = new RailPointCollector();
                // Point commands must run before the segment commands are built, because the
                // segments connect the points the collector gathered.
                part1 = new CompositeCommand(createRailPointCommands(sink, p1, p2));
                part1.execute();
                List<RailPoint> relevantRailPoints = new LinkedList<>();
                // Equal positions give no points and an empty chain, so nothing is added;
                // otherwise the chain is p1, then the collected points in the order they were
                // received, then p2.
                if (!p1.getPosition().equals(p2.getPosition())) {
                    relevantRailPoints.add(p1);
                    relevantRailPoints.addAll(sink.allRailPoints());
                    relevantRailPoints.add(p2);
                }
                // Segment commands are created only now, after the splits, so containsRailSegment
                // checks the model as part1 already changed it.
                part2 = new CompositeCommand(createRailSegmentCommands(relevantRailPoints));
                part2.execute();
            }

            @Override
            public void redo() {
                part1.redo();
                part2.redo();
            }

            @Override
            public void undo() {
                // Segments joining the new points are removed before the splits that created those
                // points are reverted.
                part2.undo();
                part1.undo();
            }
        };
    }

    private List<Command> createRailPointCommands(RailPointCollector sink, RailPoint p1, RailPoint p2) {
        // A zero-length line yields no operations, matching the check in execute.
        if (p1.getPosition().equals(p2.getPosition())) {
            return Collections.emptyList();
        }
        List<Command> commands = new LinkedList<>();
        for (RailSegmentOperation operation : railSegmentOperationsFor(p1.getPosition(), p2.getPosition())) {
            commands.add(operation.createCommand(model, sink));
        }
        return commands;
    }

    private List<Command> createRailSegmentCommands(List<RailPoint> allRailPoints) {
        final List<Command> commands = new LinkedList<>();
        // Pairs the model already joins are skipped, so undoing this command never removes a
        // segment that existed before it ran.
        CollectionUtils.forEachPairIn(allRailPoints, new PairClosure<RailPoint>() {

            @Override
            public void execute(RailPoint p1, RailPoint p2) {
                if (model.containsRailSegment(p1, p2)) {
                    return;
                }
                commands.add(new SimpleAddRailSegmentCommand(model, p1, p2));
            }
        });
        return commands;
    }

    public List<RailSegmentOperation> railSegmentOperationsFor(Position p1, Position p2) {
        // Positions on different maps yield no operations, so no existing rail is split.
        if (!p1.hasSameMap(p2)) {
            return Collections.emptyList();
        }
        LineSegment lineSegment = new LineSegment(p1.getPoint(), p2.getPoint());
        List<RailSegmentOperation> operations = new LinkedList<>();
        Map map = p1.getMap();
        // Existing points are appended before intersections; the sort below sets the final order,
        // and equal distances keep this order because Collections.sort is stable.
        appendExistingRailPointOperations(operations, map, lineSegment);
        appendIntersectionRailPointOperations(operations, map, lineSegment);
        sortByDistanceToPosition(operations, p1);
        return operations;
    }

    private void appendIntersectionRailPointOperations(List<RailSegmentOperation> operations, Map map, LineSegment lineSegment) {
        // Every segment in the model is scanned, but only those on the same map are tested for a
        // crossing with the new line.
        Iterator<RailSegment> iter = model.findAllRailSegments();
        while (iter.hasNext()) {
            RailSegment segment = iter.next();
            if (segment.isOnMap(map)) {
                Point<Double> intersectionPoint = segment.intersection(lineSegment);
                // A null result means no crossing; each crossing becomes a split at a new position
                // created on this map.
                if (intersectionPoint != null) {
                    operations.add(new SplitRailSegmentOperation(segment, map.createPosition(intersectionPoint)));
                }
            }
        }
    }

    private void sortByDistanceToPosition(List<RailSegmentOperation> operations, final Position position) {
        Collections.sort(operations, new Comparator<RailSegmentOperation>() {

            @Override
            public int compare(RailSegmentOperation o1, RailSegmentOperation o2) {
                // Distances are boxed to Double for compareTo, so the nearest to p1 comes first,
                // e.g. operations at 5.0 and 2.0 units sort as 2.0 then 5.0.
                Double d1 = o1.distanceTo(position);
                Double d2 = o2.distanceTo(position);
                return d1.compareTo(d2);
            }
        });
    }

    private void appendExistingRailPointOperations(List<RailSegmentOperation> operations, Map map, LineSegment lineSegment) {
        // End points are excluded so that p1 and p2 are not collected, since the chain already
        // starts and ends with them.
        List<RailPoint> existingRailPoints = model.findRailPointsOnSegmentExcludingEndPoints(map, lineSegment);
        for (RailPoint railPoint : existingRailPoints) {
            operations.add(new UseExistingRailPointOperation(railPoint));
        }
    }
}
