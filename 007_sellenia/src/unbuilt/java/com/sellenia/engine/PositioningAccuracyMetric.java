/*
 * Scores positioning accuracy over a list of observations: each valid sample earns less the more
 * neighbouring cells overlap it, and the mean is weighted by the configured significance. setModel
 * must run before computeAccuracy because it supplies the distance model. The status methods
 * always report false and the change callbacks do nothing.
 */
package com.sellenia.engine;

public class PositioningAccuracyMetric extends AccuracyMetricBase implements ReportableModel {

    private PlanningContext model;
    private DistanceModel distanceModel;
    private AccuracySettings settings;
    
    public PositioningAccuracyMetric(AccuracySettings accuracySettings) {
        super(accuracySettings);
        this.settings = accuracySettings;
    }
    
    @Override
    public void onMapChanged(long mapId) {
    }

    @Override
    public void onFloorChanged(long childMapId) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    /**
     * Averages over the valid samples a score of 1 / (1 + overlap), where
     * overlap grows with the number of distinct, strong enough neighbouring cells.
     */
    @Override
    public double computeAccuracy(ObservationList samples) {
        double total = 0;
        int size = samples.size();
        
        for (int x = 0; x < size; x++) {
            if (!samples.isValid(x)) {
                continue;
            }
            
            long time = samples.getTimestamp(x);
            double overlap = 0.0;
            ChannelInfo info = samples.getMeasurement(x);
            Measurement[] cells = samples.getSamples(x);
            
            for (int y = 0; y < cells.length; y++) {
                int sourceId = cells[y].getSourceId();
                // Each cell's source id indexes back into the observation list; a cell whose entry
                // has this sample's timestamp is skipped.
                if (time == samples.getTimestamp(sourceId)) {
                    continue;
                }
                ChannelInfo cInfo = samples.getMeasurement(sourceId);
                // Cells at a distance of 0.01 or less, or at an undefined distance, add nothing to
                // the overlap.
                if (!(distanceModel.getDistance(info, cInfo) > 0.01)) {
                    continue;
                }
                double level = cells[y].signalLevel;
                double rssi = samples.getRssi(sourceId);
                // Example: rssi -60 gives threshold -80, so a level of -55 adds 1, -70 adds 0.2
                // and -85 adds nothing.
                double threshold = rssi - 20.0;
                if (level >= rssi) {
                    overlap += 1.0;
                } else if (level >= threshold) {
                    overlap += 0.2;
                }
            }
            
            total += 1.0 / (1.0 + overlap);
        }
        
        // Invalid samples still count in the divisor: four samples with one invalid and three
        // scores of 1 give 0.75, and an empty list gives 0/0, which is NaN.
        total = normalize(total, size);
        
        return settings.criteriaSignificance * total;
        
    }
    
    private double normalize(double value, int count) {
        return value / count;
    }
    
    @Override
    public void setModel(PlanningContext model) {
        this.model = model;
        this.distanceModel = model.getDistanceModel();
    }
}
