/*
 * Base for samplers that seed particles from a sample grid. Each slot of the AlgorithmState gets
 * an equal share of the desired count. A grid entry is resolved through radioMap to an Anchor, and
 * its tracking profile supplies each new sample's segment and offset. Subclasses inherit the
 * tables and the clock passed to the constructor.
 */
package com.sellenia.tracking;

public abstract class AbstractSampler2 extends AbstractParticleSelector {
    protected PositionSink sampleGrid;
    protected ParticleStore radioMap;
    protected ModelTable clock;
    protected TransitionTable[] channelTables;

    public AbstractSampler2(ParticleStore radioMap, PositionSink sampleGrid,
            TransitionTable[] channelTables, ModelTable clock) {
        super();
        this.radioMap = radioMap;
        this.sampleGrid = sampleGrid;
        this.channelTables = channelTables;
        this.clock = clock;
    }

    public int generateSamples(int poolMin, int poolMax, int desiredSampleCount,
            boolean noReplace, AlgorithmState aState) {
        EstimateMarker marker = MarkerFactory.forState(aState);
        int producedSamples = 0;
        double sumWeights = 0;
        int slots = aState.getSlotCount();
        // Target number of samples per slot. For example, 100 desired over 4 slots gives 25.
        double sampleRate = ((double) desiredSampleCount) / slots;

        for (int slot = 0; slot < slots; slot++) {
            if (producedSamples >= desiredSampleCount) {
                break;
            }
            byte targetSlotId = (byte) aState.slotOf(slot);
            int mapCount = sampleGrid.getCount(slot, marker);
            // When replacement is off and a slot has no more entries than its share, every entry
            // is taken once and keeps its own Anchor weight.
            if (noReplace && sampleRate >= mapCount) {
                for (int hashIdx = 0; hashIdx < mapCount; hashIdx++) {
                    if (producedSamples >= desiredSampleCount) {
                        break;
                    }
                    int bucket = sampleGrid.getIndex(slot, hashIdx, marker);
                    Anchor tgt = radioMap.getPool(bucket);
                    RailPosition wi = tgt.getTrackingProfile();
                    ScanSample sample = (ScanSample) spawnParticle(poolMin, poolMax,
                            targetSlotId, aState);
                    if (sample != null) {
                        sample.segment = wi.segment;
                        sample.offset = wi.offset;
                        sample.transition = -1;
                        sample.setScore(tgt.getWeight());
                        producedSamples++;
                    }
                }
            } else {
                // Systematic sampling: the stride is entries per sample, and the start is a random
                // point within the first stride. For example, 10 entries and a rate of 40 give a
                // stride of 0.25.
                double expReplace = mapCount / sampleRate;
                double counter = aState.nextDouble() * expReplace;
                while (counter < mapCount) {
                    if (producedSamples >= desiredSampleCount) {
                        break;
                    }
                    int bucket = (int) counter;
                    // to use each slot given the expected number of samples
                    double itemPlacement = bucket + 1 - counter;
                    int draws = 1;
                    if (itemPlacement > expReplace) {
                        int freeSpots = (int) (itemPlacement / expReplace);
                        draws += freeSpots;
                        counter += freeSpots * expReplace;
                    }
                    // Merged draws are capped by the inherited maxSearchSteps.
                    if (draws > maxSearchSteps) {
                        draws = maxSearchSteps;
                    }
                    int hashIdx = sampleGrid.getIndex(slot, bucket, marker);
                    Anchor tgt = radioMap.getPool(hashIdx);
                    RailPosition wi = tgt.getTrackingProfile();
                    int sampleSet = draws;
                    while (sampleSet > 0) {
                        ScanSample sample = (ScanSample) spawnParticle(poolMin, poolMax,
                                targetSlotId, aState);
                        if (sample == null) {
                            break;
                        }
                        sample.segment = wi.segment;
                        sample.offset = wi.offset;
                        sample.transition = -1;
                        // With no elapsed time one particle carries every merged draw as its
                        // score. Otherwise each particle carries at most the inherited
                        // sampleCount, and more particles are spawned for the rest.
                        int weight = sampleSet;
                        if (aState.getElapsed() > 0) {
                            weight = Math.min(sampleCount, sampleSet);
                        }
                        sample.setScore((short) weight);
                        sampleSet -= weight;
                        // The count grows by weight, so the total can reach desiredSampleCount
                        // with fewer particles.
                        producedSamples += weight;
                    }
                    counter += expReplace;
                }
            }
        }
        return producedSamples;
    }
}
