/*
 * setup() must run first: it builds a PathConverter over the data store and keeps the particle
 * store. forwardMeasurements scans the first count entries of a snapshot and takes only those
 * whose slot is 1, as MeasurementRecords. For each, it resolves frequency and cell index to a map
 * point through the channel's converter and passes that point to the estimator with the entry's
 * weights at the same index.
 */
package com.sellenia.tracking;

/**
 * Forwards the measurement entries of a snapshot, resolved to map points,
 * to an estimator.
**/
public class PathMeasurementForwarder
implements SampleSink {
    PathConverter converter;
    ParticleStore lookup;
    
    @Override
    public void setup(PositioningDataStore source,
            ParticleStore lookup) {
        converter = new PathConverter(source);
        this.lookup = lookup;
    }
    
    @Override
    public void forwardMeasurements(ParticleSnapshot frame, 
    HypothesisEstimator target) {
        for (int i = 0; i < frame.count; i++) {
            // Entries in other slots are not MeasurementRecords for this forwarder and are skipped
            // before the cast.
            if (frame.entries[i].getSlot() == 1) {
                MeasurementRecord current = (MeasurementRecord) frame.entries[i];
                TypedMapPoint location = converter.forMap(current.channel).resolve(
                current.frequency, current.cellIndex);
                int source = lookup.countCell(
                current.channel, current.frequency, current.cellIndex);
                // A negative count from the particle store means no matching source, and the entry
                // is dropped without a sample.
                if (source >= 0) {
                    target.addSample(source, location, frame.weights[i],
                    frame.weightedFirst[i], frame.weightedSecond[i],
                    frame.weightedThird[i]);
                }
            }
        }
    }
}
