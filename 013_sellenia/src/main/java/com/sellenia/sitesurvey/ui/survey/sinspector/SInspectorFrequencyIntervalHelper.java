/*
 * Maps frequencies from a list of intervals onto one relative axis from 0 to 1 and back, with the
 * gaps between intervals collapsed. Each interval gets a share of the axis proportional to its
 * length, in list order. The constructor precomputes bounds, sizes, relative sizes and relative
 * starts into parallel arrays, which getRelativePosition scans. getFrequencyFromRelativePosition
 * walks the interval list instead. Equality depends only on the interval list.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.NullFrequency;

import java.util.ArrayList;
import java.util.List;

public class SInspectorFrequencyIntervalHelper {
    
    private final List<FrequencyInterval> intervals;
    
    private final double totalWidth;
    
    /**
     * Relative start of each interval whose offset is nonzero, which is where one share ends and
     * the next begins; e.g. lengths 100 and 300 give [0.25].
     */
    private final List<Double> gapLocationsRel = new ArrayList<>(); 
    
    // helpers to avoid work in a loop
    private final double[] limits;
    private final double[] sizes;
    private final double[] sizesRel;
    private final double[] positionRel;
    
    public SInspectorFrequencyIntervalHelper(List<FrequencyInterval> frequencyIntervals) {
        
        this.intervals = new ArrayList<>(frequencyIntervals);
        
        Frequency accWidth = Frequency.hertz(0);
        for (FrequencyInterval interval : frequencyIntervals) {
            accWidth = accWidth.plus(interval.length());
        }
        this.totalWidth = accWidth.getValue();
        
        // helper arrays
        this.limits = new double[frequencyIntervals.size() << 1];
        this.sizes = new double[frequencyIntervals.size()];
        this.sizesRel = new double[frequencyIntervals.size()];
        this.positionRel = new double[frequencyIntervals.size()];

        int index = 0;
        
        double acc = 0d;
        for (FrequencyInterval interval : frequencyIntervals) {
            // limits interleaves bounds: slot 2i holds interval i's low and slot 2i+1 its high.
            // For 2400..2500 and 5100..5400 this gives 2400, 2500, 5100, 5400; sizes 100 and 300;
            // sizesRel 0.25 and 0.75; positionRel 0 and 0.25.
            limits[index << 1] = interval.low().getValue();
            limits[(index << 1) + 1] = interval.high().getValue();
            sizes[index] = interval.length().getValue();
            sizesRel[index] = interval.length().divideBy(accWidth);
            positionRel[index] = acc; 
            index++;
            
            if (acc != 0) {
                gapLocationsRel.add(acc);
            }
            acc += interval.length().divideBy(accWidth);
        }
        
    }
    
    public double getRelativePosition(Frequency frequency) {
        return getRelativePosition(frequency.getValue());
    }
    
    public double getRelativePosition(double frequency) {
        
        // Below the first low or above the last high the result is NaN. With an empty list, limits
        // has no slots and this index throws ArrayIndexOutOfBoundsException.
        if (frequency < limits[0]) {
            return Double.NaN;
        }
        if (frequency > limits[limits.length-1]) {
            return Double.NaN;
        }
        // Scans in list order, which assumes ascending intervals. E.g. 2450 gives 0.125. A
        // frequency in the gap, such as 3000, snaps to the next interval's start, 0.25. 5250 gives
        // 0.25 + 150/300 * 0.75 = 0.625.
        for (int i = 0; i < sizes.length; i++) {
            if (frequency <= limits[i << 1]) {
                return positionRel[i];
            }
            if (frequency <= limits[(i << 1) + 1]) {
                return positionRel[i] + ((frequency - limits[i << 1]) / sizes[i] * sizesRel[i]);
            }
        }
        return 1d;
        
    }
    
    public Frequency getFrequencyFromRelativePosition(double relPosition) {
        
        // Out-of-range positions yield NullFrequency rather than null.
        if (relPosition < 0.0 || relPosition > 1.0) {
            return NullFrequency.INSTANCE;
        }
        
        double relAcc = 0;
        for (FrequencyInterval interval : intervals) {
            // Inverse of getRelativePosition; e.g. 0.625 passes the first share of 0.25, then
            // lands 0.375/0.75 of the way into 300, giving 5100 + 150 = 5250. At a shared boundary
            // the earlier interval wins, so 0.25 maps to 2500.
            double lengthRel = interval.length().getValue() / totalWidth;
            if (relPosition <= relAcc + lengthRel) {
                return interval.low().plus(Frequency.hertz((relPosition - relAcc) / lengthRel * interval.length().getValue()));
            }
            relAcc += lengthRel;
        }
        
        return NullFrequency.INSTANCE;
        
    }
    
    public double length() {
        return totalWidth;
    }

    public List<Double> getGapLocationsRel() {
        return gapLocationsRel;
    }

    /**
     * @return the copy of the intervals given into the constructor. 
     */
    public List<FrequencyInterval> getIntervals() {
        return intervals;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equals use only the interval list, since the arrays and total width are derived
        // from it.
        result = prime * result + ((intervals == null) ? 0 : intervals.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SInspectorFrequencyIntervalHelper other = (SInspectorFrequencyIntervalHelper) obj;
        if (intervals == null) {
            if (other.intervals != null) {
                return false;
            }
        } else if (!intervals.equals(other.intervals)) {
            return false;
        }
        return true;
    }
    
    

}
