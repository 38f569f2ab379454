/*
 * Maps frequencies inside a list of intervals onto one continuous 0..1 scale that leaves out the
 * gaps between them, and maps scale positions back to frequencies. The constructor precomputes
 * each interval's bounds, its width, its share of the total width and its starting position on the
 * scale. getRelativePosition reads these arrays, while getFrequencyFromRelativePosition recomputes
 * the shares from the interval list. The intervals are expected in ascending, non-overlapping
 * order, because the first low and the last high serve as the outer bounds.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.NullFrequency;

import java.util.ArrayList;
import java.util.List;

public class InspectorFrequencyIntervalHelper {
    
    private final List<FrequencyInterval> intervals;
    private final List<Double> gapLocationsRel = new ArrayList<Double>();
    
    /**
     * The low and high of interval i are stored at indices 2i and 2i+1.
     */
    private final double[] limits;
    private final double[] sizes;
    private final double[] sizesRel;
    private final double[] positionRel;
    
    /**
     * Sum of the interval lengths only; the gaps between intervals add nothing.
     */
    private final double totalWidth;
    
    public InspectorFrequencyIntervalHelper(List<FrequencyInterval> intervals) {
        this.intervals = new ArrayList<>(intervals);
        Frequency totalDistance = Frequency.hertz(0.0);
        
        for(FrequencyInterval intv : intervals) {
            totalDistance = totalDistance.plus(intv.length());
        }
        
        this.totalWidth = totalDistance.getValue(); 
        
        this.limits = new double[intervals.size() << 1];
        this.sizes = new double[intervals.size()];
        this.sizesRel = new double[intervals.size()];
        this.positionRel = new double[intervals.size()];
        
        int ctr = 0;
        double currentPositionRel = 0;
        for(FrequencyInterval intv : intervals) {
            this.limits[ctr<<1] = intv.low().getValue();
            this.limits[(ctr<<1)+1] = intv.high().getValue();
            this.sizes[ctr] = intv.length().getValue();
            // Example with intervals 100–200 and 500–700: the total width is 300, the shares are
            // 1/3 and 2/3, the start positions are 0 and 1/3, and 1/3 is recorded as the one gap
            // location.
            this.sizesRel[ctr] = intv.length().divideBy(totalDistance);
            this.positionRel[ctr] = currentPositionRel;
            
            // The first interval starts at position 0 and is skipped, so only the starts of later
            // intervals count as gaps.
            if(currentPositionRel!=0) {
                gapLocationsRel.add(Double.valueOf(currentPositionRel));
            }
            
            currentPositionRel += intv.length().divideBy(totalDistance);
      
            ctr++;
        }
    }
    
    public double getRelativePosition(Frequency frequency) {
        return getRelativePosition(frequency.getValue());
    }
    
    public double getRelativePosition(double frequency) {
        return getRelativePosition(frequency, true);
    }
    
    /**
     * Returns NaN below the first low or above the last high; otherwise it walks the intervals in
     * order. A frequency at or before an interval's low lies in the gap ahead of that interval: it
     * gets the interval's start position, or NaN when returnGapFront is false. A frequency up to
     * the interval's high is interpolated within the interval's share. With the example intervals,
     * 300 gives 1/3 (or NaN), and 600 gives 1/3 + (100/200)·(2/3) = 2/3. A frequency exactly at a
     * low also takes the gap branch.
     */
    public double getRelativePosition(double frequency, boolean returnGapFront) {
        if(frequency<this.limits[0]) {
            // Spectrums can contain data that is outside all intervals
            return Double.NaN;
        }
        if(frequency>this.limits[this.limits.length-1]) {
            // Spectrums can contain data that is outside all intervals
            return Double.NaN;
        }
        
        for(int i=0; i<this.sizes.length; i++) {
            if(frequency<=this.limits[i<<1]) {
                if(returnGapFront) {
                    // Frequency is at or before the start of current interval, i.e.
                    // - it is inside a gap 
                    // - but we should give the gap starting position
                    return this.positionRel[i];
                } 
                return Double.NaN;
            } else if(frequency<=this.limits[(i<<1)+1]) {
                // Return position inside current interval
                return this.positionRel[i] + ((frequency-this.limits[i<<1])/this.sizes[i])*this.sizesRel[i];
            }
        }
        // End
        return 1d;
    }
    
    /**
     * Returns NullFrequency.INSTANCE outside 0..1. Otherwise it adds up interval shares until the
     * position falls within one, then interpolates inside it. With the example intervals, 2/3
     * passes the first share (1/3) and lands halfway into the second, giving 500 + 0.5·200 = 600.
     * A position exactly on a share boundary goes to the earlier interval and maps to its high.
     */
    public Frequency getFrequencyFromRelativePosition(double relPos) {
        
        if (relPos < 0 || relPos > 1) {
            return NullFrequency.INSTANCE;
        }
        
        double start = 0;
        for (FrequencyInterval intvl : intervals) {
            final double iSizeRel = intvl.length().getValue() / totalWidth;
            if (relPos <= start+iSizeRel) {
                return intvl.low().plus(Frequency.hertz(((relPos-start)/iSizeRel)*intvl.length().getValue()));
            } else {
                start += iSizeRel;
            }
        }
        return NullFrequency.INSTANCE;
    }

    /**
     * Width of the intervals without gaps, in the units of Frequency.getValue.
     */
    public double length() {
        return this.totalWidth;
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Double> getGapLocationsRel() {
        return this.gapLocationsRel;
    }
    
    public List<FrequencyInterval> getIntervals() {
        return intervals;
    }

    /**
     * Only the interval list counts; every other field is derived from it in the constructor.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((intervals == null) ? 0 : intervals.hashCode());
        return result;
    }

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
        InspectorFrequencyIntervalHelper other = (InspectorFrequencyIntervalHelper) obj;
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
