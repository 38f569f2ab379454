/*
 * Moves one sample over a time step through rails and zones, returning either the same rail sample
 * with a new rail and offset or a zone record that replaces it. A sample lying exactly on a
 * radio-map point may first stay where it is or hop along a graph edge. Otherwise a speed drawn
 * from the chain's TransitionTable becomes a signed step in rail parts, which either shifts the
 * offset or lets the radio map walk the point graph. Rail samples and zone records live in two
 * pools in state.zones, and allocateState converts one into the other. The main path then tags the
 * result with the chain index and, on a known point, that point's stamp and a visited mark.
 */
package com.sellenia.tracking;

import com.sellenia.math.series.Average;

public class RailMovementModel extends AbstractSampler2 {
    Analyzer analyzer;

    public static Average speedAverage = new Average();

    private boolean halted = false;

    /**
     * Index into state.zones of the pool that allocateState releases rail samples to.
     */
    private byte recycleSlot = 0;

    /**
     * Index into state.zones of the pool that zone records are allocated from; it is also stored
     * as each new record's slot.
     */
    private byte allocSlot = 1;

    private boolean debugEnabled = false;

    private boolean traceEnabled = false;

    private ModelParameters navConfig;

    public RailMovementModel(ParticleStore store, Analyzer analyzer,
            PositionSink sink, TransitionTable[] channelTables,
            ModelTable radioMap, ModelParameters navConfig) {
        super(store, sink, channelTables, radioMap);
        this.analyzer = analyzer;
        this.navConfig = navConfig;
    }

    @Override
    public PooledNode advance(PooledNode source, double time, FilterState state) {
        if (this.halted) {
            return source;
        }

        // Each filter state gets one pair buffer, created on first use with the analyzer's
        // capacity and reset before every fill below.
        if (state.userData == null) {
            state.userData = new PointPairBuffer(this.analyzer
                    .getPairCapacity());
        }
        PointPairBuffer pairBuffer = (PointPairBuffer) state.userData;

        ScanSample part = (ScanSample) source;
        // Table of the chain the sample was last moved with; its speed IDs decode the sample's
        // current speed.
        TransitionTable startTable = this.channelTables[source.getGroup()];

        short origSpeed = part.type;

            int railPos = part.railPos;
          
            // A non-negative ID means the rail offset sits exactly on a radio-map point, which
            // gets the special handling below.
            int exactPointId = this.radioMap.countTribe(origSpeed, railPos);

            if (exactPointId >= 0) {
                PointData point = this.radioMap.getPool(exactPointId);

                // Mark an unvisited point and stay on it.
                if (this.navConfig.useOccupiedSlots
                        && !state.visited.hasMark(exactPointId)) {
                    
                    // With occupied slots enabled, the first visit to a point only marks the
                    // point, sets the speed ID to -1 and returns the same sample.
                    state.visited.setMark(exactPointId);
                    part.speed = -1;
                    part.setStamp(point.getStamp());
                    return part;
                }

                // Below the small-move threshold, the sample makes a graph hop instead of a
                // speed-based move.
                if (state.getScale() < navConfig.smallMoveProb) 
                {
                    CellAxis[] edges = point.getEdges();
    
                    // Two extra outcomes beyond the edge count mean staying put: with three edges,
                    // nextIndex(5) returning 3 or 4 takes the else branch.
                    int nextEdge = state.nextIndex(edges.length + 2);
    
                    if (nextEdge < edges.length) {
                        point = edges[nextEdge].target;
                        RailPosition newPos = point.getRailPosition();
    
                        // A rail target replaces the type and offset in place and clears the speed
                        // ID, returning the same node.
                        if (newPos != null) {
                            part.type = newPos.segment;
                            part.railPos = newPos.offset;
                            part.speed = -1;
                            part.setStamp(point.getStamp());
                            return part;
                        }
    
                        // A target with neither a rail nor a zone position drops out of this block
                        // and takes the normal speed-based move.
                        ZoneLocation newLoc = point.getZoneLocation();
    
                        if (newLoc != null) {
                            // Switch tribes..
                            MeasurementRecord altPart = this.allocateState(
                                    part, state);
                            // altPart comes from allocateState, which has already released part,
                            // so only altPart may be used from here on.
                            altPart.channel = newLoc.zone;
                            altPart.frequency = newLoc.column;
                            altPart.cellIndex = newLoc.row;
                            altPart.sourceIndex = -1;
                            altPart.setStamp(point.getStamp());
                            return altPart;
                        }
                    } else {
                        part.setStamp(point.getStamp());
                        return part;
                    }
                }
            }

            short nextSpeed;

            short startSpeed = part.speed;

            short lastSpeed = 0;
            double timeToTurn = 0;
            int proposedStep = 0;
            byte chainIndex = source.getGroup();

            // When scratch C holds a threshold for the current chain and the scale exceeds it, a
            // new chain is drawn; otherwise the sample keeps its group.
            if (state.getScratchC() != null
                    && state.getScale() > state.getScratchC()[chainIndex]) {
                chainIndex = this.pickWeightedIndex(state);
            }

            TransitionTable newTable = this.channelTables[chainIndex];

            // A sample with a speed ID moves at its old speed for the first scale x time of the
            // interval; a speed ID of -1 skips this, so timeToTurn and proposedStep stay 0.
            if (startSpeed >= 0) {
                lastSpeed = startTable.speedValueOf(startSpeed);
                timeToTurn = state.getScale() * time;
                proposedStep = (int) (lastSpeed * timeToTurn);
            }

            // Staying on the same chain lets the next speed depend on the current one, while a new
            // chain draws its speed without it.
            if (chainIndex == source.getGroup()) {
                nextSpeed = newTable.chooseSpeed(startSpeed, state);
            } else {
                nextSpeed = newTable.pickSpeed(state);
            }

            int newSpeed2 = newTable.speedValueOf(nextSpeed);

            boolean reverse = false;

            // The rest of the interval runs at the new speed: time 1.0, scale 0.25, old speed 8
            // and new speed 4 give proposedStep (int)(8x0.25)=2 and intraStep (int)(4x0.75)=3, so
            // movement is 5.
            int intraStep = (int) (newSpeed2 * (time - timeToTurn));

            // The extra drift grows with the state's elapsed value and the time step, and is
            // truncated to whole parts before it is added.
            if (navConfig.distanceDeviationPerSec > 0) {
                intraStep += (int) (state.getElapsed()
                        * navConfig.distanceDeviationPerSec * time);
            }

            int movement = proposedStep + intraStep;

            if (startSpeed >= 0) {
                // Reverse means the sign changed and the old-speed part outweighs the new-speed
                // part: old speed 8, new speed -4 and time 1 give steps 6 and -1 at scale 0.75, so
                // reverse is true, but steps 2 and -3 at scale 0.25, so it is false.
                reverse = (lastSpeed >= 0 && newSpeed2 < 0 || lastSpeed <= 0
                        && newSpeed2 > 0)
                        && Math.abs(proposedStep) > Math.abs(intraStep);
            }

            boolean goalReached = false;

            RailView orig = this.clock.getRail(origSpeed);
            TypedMapPoint startPos = null;
            TypedMapPoint endPos = null;
            int cnt = movement;
            double realDistance = 0;
            double distanceRatio = 1;
            boolean trace = this.traceEnabled;

            // Trace output projects the move as a straight line in the rail's start-to-end
            // direction, one partCount share per part, so that the real stop can later be compared
            // with this estimate.
            if (trace) {
                startPos = orig.getMapPoint(railPos);

                double ex = startPos.getX()
                        + (double) cnt
                        * (orig.getEndMapPoint().getX() - orig.getStartMapPoint()
                                .getX()) / orig.getPartCount();
                double ey = startPos.getY()
                        + (double) cnt
                        * (orig.getEndMapPoint().getY() - orig.getStartMapPoint()
                                .getY()) / orig.getPartCount();
                endPos = new TypedMapPoint(startPos.getMapId(),
                        startPos.type, ex, ey);
                realDistance = startPos.distance(endPos);
                // Map distance per hundred parts of movement, used to scale the stop distance in
                // the trace output below.
                distanceRatio = realDistance * 100 / (double) movement;
                System.err.println("START: " + startPos + " railPos="
                        + railPos + " OldSpeed=" + startSpeed
                        + "/" + startTable.speedValueOf(startSpeed)
                        + " Speed=" + nextSpeed + "/" + newTable.speedValueOf(nextSpeed));
            }

            int movement2 = cnt;

            int targetPos = railPos + movement2;

            boolean zoneFlag = false;
            ZoneLocation zoneState = null;

            // Any target offset outside 0..partCount-1 has to follow the point graph, and a step
            // longer than the analyzer's maximum is first split into two half-interval moves.
            if (targetPos < 0 || targetPos >= orig.getPartCount()) {
                // The move leaves the rail: follow the point graph.
                if (Math.abs(movement2) > this.analyzer.getMaxStep()) {
                    if (this.debugEnabled || trace) {
                        System.err.println("Distance too long (" + movement2
                                + "), time split!");
                    }

                    // A half that still leaves the rail with too long a step is split again. The
                    // second half is advanced by the model for the resulting node's slot, because
                    // the first half may already have turned the sample into a zone record.
                    PooledNode half1 = this.advance(source, time / 2d, state);
                    return state.paths[half1.getSlot()].advance(half1,
                            time / 2d, state);
                }

                
                double distance = state.getScale();
                int range = Math.abs(movement2);
                            
                pairBuffer.reset();
    
                // The radio map walks from the current point by the signed movement, and the
                // callback collects candidate path steps into pairBuffer. An empty buffer means
                // the sample keeps its offset and ends with speed ID -1.
                this.radioMap.addEvent(origSpeed, railPos,
                        (short) movement2, new PathStepCallback(this, distance,
                                pairBuffer, state, range, trace));
    
                if (pairBuffer.size == 0) {
                    goalReached = true;
                } else {
                    // The state's index draw chooses one of the collected steps.
                    int pick = state.nextIndex(pairBuffer.size);
    
                    PathStep pathStep = pairBuffer.entries[pick];
    
                    // A step without a target ends at its from point. An active from point puts
                    // the sample on that point's rail offset, and an inactive one hands it to that
                    // point's zone record; both stop the movement.
                    if (pathStep.to == null) {
                        if (this.radioMap.isActive(pathStep.from.getId())) {
                            if (this.debugEnabled || trace) {
                                System.err.println("Hitting the end of rail");
                            }
    
                            RailPosition currentPos = pathStep.from
                                    .getRailPosition();
                            orig = this.clock.getRail(currentPos.segment);
                            railPos = currentPos.offset;
    
                            goalReached = true;
                        } else {
                            if (this.debugEnabled || trace) {
                                System.err
                                        .println("Hitting the zone wall");
                            }
                            zoneFlag = true;
                            zoneState = this.radioMap.getRecord(pathStep.from
                                    .getId());
                            goalReached = true;
                        }
                    } else {
                        if (this.radioMap.isActive(pathStep.from.getId())) {
                            // From an active point, the edge maps either to a rail bin or, when
                            // getBin gives null, to a zone item; with neither, the move stops.
                            RailPosition currentPos = this.radioMap.getBin(
                                    pathStep.from.getId(),
                                    pathStep.to.getId(), pathStep.edgeIndex);
    
                            if (currentPos == null) {
                                zoneState = this.radioMap.getItem(
                                        pathStep.from.getId(),
                                        pathStep.to.getId(), pathStep.edgeIndex);
    
                                if (zoneState != null) {
                                    if (this.debugEnabled || trace) {
                                        System.err
                                                .println("Moving into a zone");
                                    }
                                    zoneFlag = true;
    
                                    double[] edgeValues = this.radioMap
                                            .getValues(pathStep.from.getId(),
                                                    pathStep.to.getId());
    
                                    // The entry and exit speeds are the edge's two factors times
                                    // the absolute new speed, and both are negated when reversing;
                                    // factors 0.5 and 1.0 with speed -6 give 3 and 6. combine
                                    // turns them into the ID stored later as the record's
                                    // sourceIndex.
                                    int enterSpeed = (int) (edgeValues[0] * Math
                                            .abs(newSpeed2));
                                    int exitSpeed = (int) (edgeValues[1] * Math
                                            .abs(newSpeed2));
    
                                    if (reverse) {
                                        enterSpeed = -enterSpeed;
                                        exitSpeed = -exitSpeed;
                                    }
    
                                    nextSpeed = newTable.combine(
                                            (short) enterSpeed,
                                            (short) exitSpeed);
                                } else {
                                    goalReached = true;
                                }
                            } else {
                                if (this.debugEnabled || trace) {
                                    System.err.println("Moving along rails");
                                }
    
                                // Following a rail edge sets the new offset and rail directly, and
                                // the sign of the speed is then rebuilt from the edge direction.
                                railPos = currentPos.offset;
                                orig = this.clock.getRail(currentPos.segment);
    
                                RailPosition old = pathStep.from.getRailPosition();
    
                                newSpeed2 = Math.abs(newSpeed2);
    
                                // On the same segment, the speed becomes negative when the from-to
                                // slot is BACKWARD. On another segment, it becomes negative when
                                // the to-from slot is FORWARD. A reversing move then flips the
                                // sign once more.
                                if (currentPos.segment == old.segment) {
                                    if (this.radioMap.getSlot(
                                            pathStep.from.getId(),
                                            pathStep.to.getId()) == Direction.BACKWARD) {
                                        newSpeed2 = -newSpeed2;
                                    }
    
                                } else {
                                    if (this.radioMap.getSlot(
                                            pathStep.to.getId(),
                                            pathStep.from.getId()) == Direction.FORWARD) {
                                        newSpeed2 = -newSpeed2;
                                    }
                                }
    
                                if (reverse) {
                                    newSpeed2 = -newSpeed2;
                                }
                            }
                        } else {
                            if (this.debugEnabled || trace) {
                                System.err.println("From slot is in a zone...");
                            }
                            // Starting inside a zone, only a zone item on the edge can be
                            // followed, with entry and exit speeds built as in the active case.
                            zoneState = this.radioMap.getItem(pathStep.from
                                    .getId(), pathStep.to.getId(),
                                    pathStep.edgeIndex);
    
                            if (zoneState != null) {
                                if (this.debugEnabled || trace) {
                                    System.err.println("Moving into a zone");
                                }
                                zoneFlag = true;
    
                                double[] edgeValues = this.radioMap.getValues(
                                        pathStep.from.getId(), pathStep.to
                                                .getId());
    
                                int enterSpeed = (int) (edgeValues[0] * Math
                                        .abs(newSpeed2));
                                int exitSpeed = (int) (edgeValues[1] * Math
                                        .abs(newSpeed2));
    
                                if (reverse) {
                                    enterSpeed = -enterSpeed;
                                    exitSpeed = -exitSpeed;
                                }
    
                                nextSpeed = newTable.combine(
                                        (short) enterSpeed, (short) exitSpeed);
                            } else {
                                goalReached = true;
                            }
                        }
                    }
                }
            } else {
                // Simple rail move
                railPos = targetPos;
                if (this.debugEnabled || trace) {
                    System.err.println("Simple rail move");
                }
            }

            PooledNode destination;
            int pointId;

            // A zone result always uses a freshly allocated record filled from zoneState; part has
            // been released and is not touched again.
            if (zoneFlag) {
                MeasurementRecord zoneNode = allocateState(
                        part, state);
                destination = zoneNode;

                zoneNode.copyFrom(zoneState);

                pointId = this.radioMap.countCell(zoneNode.channel,
                        zoneNode.frequency, zoneNode.cellIndex);

                // A stopped move leaves sourceIndex at -1; otherwise it carries the speed ID
                // combined from the entry and exit speeds.
                if (goalReached) {
                    zoneNode.sourceIndex = -1;
                } else {
                    zoneNode.sourceIndex = nextSpeed;
                }

                if (this.debugEnabled || trace) {
                    System.err.println("Navigating from rail to zone!");
                }
            } else {
                destination = part;

                // Offsets are clamped into the rail, so 53 on a 50-part rail becomes 49 and -2
                // becomes 0.
                if (railPos < 0) {
                    if (this.debugEnabled || trace) {
                        System.err
                                .println("RailPos underflow (" + railPos + ")");
                    }
                    railPos = 0;
                } else if (railPos >= orig.getPartCount()) {
                    if (this.debugEnabled || trace) {
                        System.err.println("RailPos overflow (" + railPos
                                + ") len=" + orig.getPartCount());
                    }
                    railPos = orig.getPartCount() - 1;
                }

                // A stopped sample gets speed ID -1, so the next step skips the old-speed part.
                // Otherwise the ID combines the chosen speed with the signed speed value, which
                // may have been corrected for direction.
                if (goalReached) {
                    part.speed = -1;
                } else {
                    part.speed = newTable.nextSpeed(nextSpeed,
                            (short) newSpeed2);
                }
                // type records the rail now holding the sample, which after a graph move may
                // differ from the starting rail; countTribe uses it together with the offset to
                // find the point.
                part.type = orig.getRailType();
                part.railPos = railPos;

                pointId = this.radioMap.countTribe(part.type,
                        part.railPos);

                if (trace) {
                    TypedMapPoint point = orig.getMapPoint(railPos);
                    // startPos and endPos are set only in the trace block above, so this
                    // comparison runs only with tracing on.
                    if (startPos.type == point.type) {
                        double distance = startPos.distance(point);
                        double distance2 = endPos.distance(point);

                        double evalDistance = distance2 / distanceRatio;

                        System.err.println("STOP: " + point + " railPos="
                                + railPos + " SpeedID=" + part.speed
                                + "/" + newTable.speedValueOf(part.speed));

                        if (distance2 > realDistance) {
                            System.err
                                    .println("Distances: "
                                            + (goalReached ? "STOP! " : "")
                                            + cnt + " -> " + distance
                                            + " (" + distance2 + ") "
                                            + startPos + " " + point + " "
                                            + endPos);
                        }
                    } else {
                        System.err.println("Map change!");
                    }
                }
            }

            // Landing on a known point marks it as visited, which also turns off the
            // stay-on-first-visit case for that point, and copies the point's stamp.
            if (pointId >= 0) {
                state.visited.setMark(pointId);
                PointData point = this.radioMap.getPool(pointId);
                destination.setStamp(point.getStamp());
            }

            // Recording the chain used here makes the next call decode the chosen speed ID with
            // the same table.
            destination.setGroup(chainIndex);
            return destination;
    }

    /**
     * Moves a rail sample into a zone record. The record comes from the allocSlot pool, copies the
     * sample's depth cap, type, mark, group, parent and score, and gets allocSlot as its slot, so
     * that state.paths[slot] later picks the matching model. The sample is then released to the
     * recycleSlot pool, so callers must not use it afterwards.
     */
    MeasurementRecord allocateState(ScanSample part, FilterState state) {
        MeasurementRecord res = (MeasurementRecord) state.zones[this.allocSlot]
                .allocate();

        res.setDepthCap(part.getDepth());
        res.setType(part.getType());
        res.setMark(part.getMark());
        res.setSlotAndGroup(this.allocSlot, part.getGroup());
        res.setParent(part.getParent());
        res.setScore(part.getScore());

        state.zones[this.recycleSlot].release(part);

        return res;
    }
}
