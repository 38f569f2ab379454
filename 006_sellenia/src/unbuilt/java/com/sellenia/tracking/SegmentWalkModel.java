/*
 * Moves a particle along a graph of edges looked up through clock. Each particle's position is its
 * segment id plus an offset counted in parts along that edge. advance picks a speed transition,
 * turns it into a distance by scaling with arg1, and walks that distance. At an edge's end it
 * branches at random among the connected tracks, or it bounces back at a dead end. A change of
 * group scales the distance down at random and clears the stored transition. stepStats gathers the
 * branching counts of every instance.
 */
package com.sellenia.tracking;

import com.sellenia.math.series.Average;

public class SegmentWalkModel extends AbstractSampler2 {

    /**
     * Static, so it is shared by every instance and thread that calls advance.
     */
    public static Average stepStats = new Average();
    
    /**
     * When true, advance returns each particle untouched.
     */
    private boolean bypassed = false;
    private int searchLimit = 6;
    /**
     * Chance per step that the particle's stored transition is dropped, so that chooseTransition
     * starts afresh.
     */
    private double moveThreshold = 0.2;
    private double fallbackFactor = 0.2;
    
    public SegmentWalkModel(ParticleStore model, PositionSink searchMap,
            TransitionTable[] models, ModelTable rtWalkClock) {
        super(model, searchMap, models, rtWalkClock);
    }

    public PooledNode advance(PooledNode particle, double arg1, AlgorithmState aState) {
        if (bypassed) return particle;
        
        ScanSample sample = (ScanSample) particle;
        TransitionTable spd = this.channelTables[particle.getGroup()];
        
        short currentSpeed = sample.segment;
        int distance = sample.offset;
        short sptIndex = sample.transition;     
        short tempIndex = sptIndex;  
        if (aState.nextDouble() < moveThreshold) {
            sptIndex = -1;
        }
        sptIndex = spd.chooseTransition(sptIndex, aState);
        int baseSpeed = spd.getSpeed(sptIndex);
        // The signed part count to travel this step; a negative value moves toward offset 0.
        int pixelSpeed = (int) (baseSpeed * arg1);
        byte weight = pickWeightedIndex(aState);
        boolean newSlot = (weight != particle.getGroup());
        // Switching group shortens the move by a random factor.
        if (newSlot) pixelSpeed *= aState.nextDouble();
        int stepCount = 0;
        RailView current = clock.getById(currentSpeed);
        int lastPixelSpeed = pixelSpeed;
        while (pixelSpeed != 0) {
            if (Math.abs(pixelSpeed) > Math.abs(lastPixelSpeed)) {
                System.err.println("Distance increased from " + lastPixelSpeed + " to " +  pixelSpeed + " during moving?");
            }
            lastPixelSpeed = pixelSpeed; 
            // The move overruns the edge end, so the distance still to cover is reduced by the
            // parts up to the end. For example, offset 8 on a 10-part edge with 5 to go leaves 3
            // for the next edge.
            if (distance + pixelSpeed >= current.getPartCount()) {
                // move forward to next edge
                pixelSpeed -= (current.getPartCount() - distance);
                SpeedDirection[] turns = current.getTracks(Direction.FORWARD);
                // With no tracks listed, cycleStart is 0 and equals the length, which leads into
                // the dead-end branch.
                int cycleStart = turns.length > 0 ? aState.nextInt(turns.length) : 0;
                if (turns == null || cycleStart == turns.length) {
                    RailView nextEdge = current;
                    // dead end: bounce back
                    stepCount++;
                    distance = nextEdge.getPartCount() - 1;
                    baseSpeed = - baseSpeed;
                    pixelSpeed = - pixelSpeed;
                } else {
                    // Counts the alternatives not taken at this junction into stepStats.
                    stepCount += (turns.length - 1);
                    SpeedDirection exp = turns[cycleStart];
                    current = clock.getById(exp.speed);
                    
                    // Entering the next edge at its far end means walking it backwards, so both
                    // speeds change sign.
                    if (exp.direction == Direction.FORWARD) {
                        distance = current.getPartCount() - 1;
                        baseSpeed = - baseSpeed;
                        pixelSpeed = - pixelSpeed;
                    } else {
                        distance = 0;
                    }
                }
            } else if (distance + pixelSpeed < 0) {
                // move backward to the edge
                pixelSpeed += distance;
                SpeedDirection[] turns = current.getTracks(Direction.BACKWARD);
                int cycleStart = turns.length > 0 ? aState.nextInt(turns.length) : 0;
                if (turns == null || cycleStart == turns.length) {
                    // dead end: bounce back
                    stepCount++;
                    distance = 0;
                    baseSpeed = - baseSpeed;
                    pixelSpeed = - pixelSpeed;
                } else {
                    stepCount += (turns.length - 1);
                    SpeedDirection exp = turns[cycleStart];
                    current = clock.getById(exp.speed);
                    // Mirrors the forward case: entering at the near end flips direction, and
                    // entering at the far end keeps it.
                    if (exp.direction == Direction.FORWARD) {
                        distance = current.getPartCount() - 1;
                    } else {
                        distance = 0;
                        baseSpeed = - baseSpeed;
                        pixelSpeed = - pixelSpeed;
                    }                 
                }
            } else {
                // still on same edge
                distance += pixelSpeed;
                pixelSpeed = 0;
            }
        }     
        stepStats.update(stepCount);
        // Clamps the final offset into 0 to partCount-1.
        if (distance < 0) distance = 0;
        else if (distance >= current.getPartCount()) {
            distance = current.getPartCount() -1;
        }
        if (newSlot) {
            sample.transition = -1;
            sample.setSlot(weight);
        } else sample.transition = spd.encodeTransition(sptIndex, (short) baseSpeed);
        // Stores the final edge's rail type as the segment, which the next advance passes to
        // clock.getById.
        sample.segment = current.getRailType();
        sample.offset = distance;
        return particle;
    }

}
