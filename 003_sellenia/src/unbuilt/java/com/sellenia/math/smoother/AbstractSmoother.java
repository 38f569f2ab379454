package com.sellenia.math.smoother;

import com.sellenia.util.text.LineParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Parent class for smoothing logic, that does the reading and writing
 * to file. Implements the <code>smooth</code> method. Children
 * only need to implement the one method <code>getValue</code>.
 */
public abstract class AbstractSmoother implements Smoother {
    
    /**
     * Observations in file order. start and end are the times on the first and last lines read, so
     * the loop in printToFile expects ascending times.
     */
    ArrayList<Observation> data = new ArrayList<Observation>();
    
    long start = 0;
    long end = 0;
    
    protected static class Observation {
        public final long time;
        public final double signal;
        
        public Observation(long time, double signal) {
            this.time = time;
            this.signal = signal;
        }
    }
    
    /**
     * Each line holds a long time and then a double signal. A bad number or a missing column
     * throws out of this method. An IOException is only printed, and the lines read before it are
     * kept.
     */
    private void readData(File file) {
        try {
            LineParser lineParser = new LineParser(file);
            String[] nextLine = new String[0];
            boolean isFirst = true;
            while ((nextLine = lineParser.nextStringArray()) != null) {
                if (nextLine == null) {
                    continue;
                }
                long time = Long.parseLong(nextLine[0]);
                if (isFirst) {
                    isFirst = false;
                    start = time;
                }
                end = time;
                double signal =  Double.parseDouble(nextLine[1]);
                data.add(new Observation(time, signal));
            }
        }
        catch (IOException x) {
            System.out.println("IOException in reading file " + file);
        }
    }
    
    /**
     * Estimate value at given time. Done using the above loaded data.
     * @param  time the moment where a signal estimate is return
     * @return the signal value estimated at <code>time</code>.
     */
    protected abstract double getValue(long time);
    
    /**
     * Samples from start to end inclusive. With start 1000, end 2500 and step 500, it samples
     * 1000, 1500, 2000 and 2500. timeStep must be positive or the loop never ends. NaN estimates
     * are left out, so the output can have gaps.
     */
    private void printToFile(long timeStep, File outputFile) {
        try {
            PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
            for (long t = start; t <= end ; t += timeStep) {
                double val = getValue(t);
                if (!Double.isNaN(val)) {
                    out.println("" + t + "\t" + val);
                }
            }
            out.flush();
            out.close();
        }
        catch (IOException x) {
            System.out.println("IOException in reading file " + outputFile);
        }
    }

    
    /**
     * Smooths the values in <code>input</code> and stores them to <code>output</code>.
     * <code>timeStep</code> gives the time interval between data points
     * in smoothed file.
     * @param timeStep  in milliseconds how often one point should be present
     * @param input  input file format: time<TAB>value
     * @param output where to write the results
     *
     */
    public void smooth(long timeStep, File input, File output) {
        // Clearing prevents a second call from mixing in the previous file. With an empty input,
        // start and end keep their values from the previous call.
        data.clear();
        readData(input);
        printToFile(timeStep, output);
    }    
}
