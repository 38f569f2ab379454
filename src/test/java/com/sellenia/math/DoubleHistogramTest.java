/*
 * Checks DoubleHistogram statistics with weighted samples, and the lines it prints with one line
 * per bin.
 */
package com.sellenia.math;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DoubleHistogramTest {

    @Test
    public void weightedSamplesGiveTheirStatisticsAndBins() {
        // The bins are 2 wide.
        DoubleHistogram histogram = new DoubleHistogram(2);
        histogram.addSample(1);
        histogram.addSample(3);
        // Weight 2 counts 7.9 twice, so the count is 4 and the average is (1 + 3 + 15.8) / 4 =
        // 4.95.
        histogram.addSample(7.9, 2);
        assertEquals(4, histogram.getSampleCount(), 1e-9);
        assertEquals((1 + 3 + 2 * 7.9) / 4, histogram.getAverage(), 1e-9);
        assertEquals(1, histogram.getMinimum(), 1e-9);
        assertEquals(7.9, histogram.getMaximum(), 1e-9);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        histogram.printToStream(new PrintStream(out, true));
        // 1, 3 and 7.9 fall in bins 0, 1 and 3, whose bounds contain them; bin 2 is printed empty
        String[] lines = out.toString().trim().split("\\R");
        assertEquals(4, lines.length);
        // Each line holds the bin's lower bound, upper bound, weight and centre.
        assertEquals("4.0\t6.0\t0.0\t5.0", lines[2]);
        assertEquals("6.0\t8.0\t2.0\t7.0", lines[3]);
    }

    @Test
    public void varianceIsThatOfTheWholePopulation() {
        DoubleHistogram histogram = new DoubleHistogram(1);
        histogram.addSample(1);
        histogram.addSample(3);
        // The mean is 2 and each sample lies 1 away, so the population variance is (1 + 1) / 2 =
        // 1, where the sample variance would give 2.
        assertEquals(1, histogram.getVariance(), 1e-9);
        assertEquals(1, histogram.getStandardDeviation(), 1e-9);
    }
}
