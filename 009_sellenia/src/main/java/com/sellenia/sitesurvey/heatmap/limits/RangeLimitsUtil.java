package com.sellenia.sitesurvey.heatmap.limits;

import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

abstract class RangeLimitsUtil {

    /**
     * Returns the integer value that follows the given floating, positive value.
     * E.g. for 1.0f, 2.0f is returned, for 1.1f 2 is returned.
     */
    public static int nextInteger(double x) {
        // The result is always strictly greater than x, so range() excludes start. For example,
        // -1.5 gives -1.
        return (int) Math.floor(x + 1.0);
    }

    /**
     * Returns the integer value that precedes the given floating, positive value.
     * E.g. for 1.0f, 0.0f is returned, for 1.1f 1 is returned.
     */
    public static int prevInteger(double x) {
        // The result is always strictly less than x, so range() excludes end.
        return (int) Math.ceil(x - 1.0);
    }

    /**
     * Generates an ascending, linear sequence of equidistant values.
     * @param start the exclusive lower bound of the generated values
     * @param end the exclusive upper bound of the generated values
     * @param distance the difference of two consecutive values
     * @param xAxis the position the values are aligned to
     * @return an ascending DoubleStream of the values strictly between start and end
     */
    public static DoubleStream range(double start, double end, double distance, double xAxis) {
        if (start >= end || distance <= 0) {
            return DoubleStream.empty();
        }
        // For example, start 0, end 10, distance 5 gives indices 1 to 1, so only 5 is produced.
        int startIndex = nextInteger((start - xAxis) / distance);
        int endIndex = prevInteger((end - xAxis) / distance);
        return IntStream.range(startIndex, endIndex + 1).mapToDouble(index -> xAxis + index * distance);
    }

    public static DoubleStream range(double start, double end, double distance) {
        return range(start, end, distance, 0);
    }

}
