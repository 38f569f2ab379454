/*
 * Reads a two-column time series from a file and writes a resampled, smoothed series to another
 * file, leaving the smoothing rule to subclasses through getValue. smooth clears data, reads the
 * input, then steps t from start to end by timeStep. Each non-NaN getValue(t) is written as a
 * tab-separated line. Subclasses read the shared data list in getValue; it holds rows in file
 * order.
 */
package com.sellenia.math.smoother;

import com.sellenia.util.text.LineParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Abstract implementation of the smoother interface that is used by
 * {@link MovingAverage} and {@link MovingMaximum}.
 */
public abstract class AbstractSmoother implements Smoother
{
    /**
     * Observations in the order read from the file; package-private so subclasses scan it
     * directly.
     */
    final ArrayList<Observation> data;
    long start;
    long end;

    protected static class Observation
    {
        public final long time;
        public final double signal;
        
        public Observation(final long time, final double signal)
        {
            this.time = time;
            this.signal = signal;
        }
    }
    
    public AbstractSmoother()
    {
        data = new ArrayList<Observation>();
        start = 0;
        end = 0;
    }

    private void readData(final File file)
    {
        try {
            final LineParser lineParser = new LineParser(file);
            String[] nextLine = new String[0];
            boolean isFirst = true;
            long time;
            double signal;
            
            while ((nextLine = lineParser.nextStringArray()) != null)
            {
                // Column 0 is parsed as a long time and column 1 as a double signal. A short row
                // or non-numeric text throws a runtime exception that the IOException handler does
                // not catch.
                time = Long.parseLong(nextLine[0]);
                if (isFirst) {
                    isFirst = false;
                    // start takes the first row's time, and end is overwritten on every row, so it
                    // ends as the last row's time whether or not rows are sorted.
                    start = time;
                }
                end = time;
                signal = Double.parseDouble(nextLine[1]);
                data.add(new Observation(time, signal));
            }
        } catch (IOException x)
        {
            // Only a message is printed. Rows read before the failure stay in data, and smooth
            // goes on to write output from them.
            System.out.println("IOException in reading file " + file);
        }
        
    }
    
    protected abstract double getValue(final long time);
    
    private void printToFile(final long timeStep, final File outputFile)
    {
        try {
            final PrintStream out = 
                new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
            // With start 0, end 10 and timeStep 3, samples are taken at t = 0, 3, 6 and 9. A
            // timeStep of zero or less never advances past end.
            for (long t = start; t <= end; t += timeStep) {
                final double val = getValue(t);
                // NaN results write no line, leaving gaps in the output.
                if (!Double.isNaN(val)) {
                    out.println(t + "\t" + val);
                }
            }
            out.flush();
            out.close();
        } catch (IOException x) {
            System.out.println("IOException in writing file " + outputFile);
        }
    }
    
    public void smooth(final long timeStep, final File input, final File output)
    {
        // Clearing first keeps a repeated call from mixing in rows from earlier input.
        data.clear();
        readData(input);
        printToFile(timeStep, output);
    }
}
