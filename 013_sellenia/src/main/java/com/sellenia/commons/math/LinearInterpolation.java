package com.sellenia.commons.math;

/**
 * Interpolates a value between the begin and end points.
 */
public class LinearInterpolation {
    
    /** The value when completely at the beginning. */
    private final double begin;
    
    /** The value when completely at the end. */
    private final double end;
    
    /** Constructs the interpolation with the begin and end points.  
     * 
     * @param begin The value when completely at the beginning of the range.
     * @param end The value when completely at the end of the range.
     */
    public LinearInterpolation(double begin, double end) {
        this.begin = begin;
        this.end = end;
    }
    
    /** Returns the interpolation of the value in [0, 1]. 
     *
     * @param d The ratio in [0, 1]
     * @return The linear interpolation of the value.
     */
    public double interpolate(double d) {
        // Inputs are clamped, so anything at or below 0 gives begin and anything at or above 1
        // gives end. With begin 10 and end 20, 0.25 gives 12.5.
        if (d <= 0) {
            return begin;
        }
        if (d >= 1) {
            return end;
        }
        return begin + d * (end - begin);
    }
    
    /** Returns the ratio of a value in the range. 
     * 
     * @param value A value between the begin and end.
     * @return The ratio of the value between [0, 1].
     */
    public double ratio(double value) {
        // An empty range returns 0 instead of dividing by zero. The result is not clamped: with
        // begin 10 and end 20, 15 gives 0.5 and 25 gives 1.5.
        if (begin == end) {
            return 0;
        }
        return (value - begin) / (end - begin);
    }
    
}
