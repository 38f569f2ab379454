/*
 * Iterates a delimited text file row by row, returning each line split into fields. initialize
 * must be called first: it opens a LineParser, which skips blank and comment lines, and reads one
 * line ahead, so hasNext only checks whether that buffered line exists. The main method reads
 * tab-separated rows, bins five columns into CompactHistogram instances and writes both the raw
 * values and the histograms to files through a PrintStreamPool.
 */
package com.sellenia.util.text;

import com.sellenia.math.CompactHistogram;

import java.io.PrintStream;
import java.util.Iterator;

public class DataReader implements Iterator<String[]> {

    LineParser parser = null;
    char delimiter;
    /**
     * Turns false when opening or reading fails; next then returns null.
     */
    boolean isOk = false;
    String nextLine = null;


    public void initialize(String fileName, char delimiter) {
        try {
            this.parser = new LineParser(fileName);
            this.delimiter = delimiter;
            this.nextLine = this.parser.nextLine();
            this.isOk = true;
        } catch (Exception e) {
            System.err.println("Can not open file "+fileName);
            this.isOk = false;
        }
    }

    public boolean hasNext() {
        return (this.nextLine != null);
    }

    public String[] next() {

        // Returns null instead of throwing NoSuchElementException when nothing is left or a read
        // has failed.
        if (!(this.isOk && this.nextLine != null)) {
            return null;
        } 

        String currentLine = this.nextLine;
            
        if (this.parser != null) {
            try {
                this.nextLine = this.parser.nextLine();
            } catch (Exception e) {
                // nextLine keeps the line just returned, so hasNext can still report true while
                // later next calls return null.
                this.isOk = false;
            }
        }
                 
        String[] foo = TextUtil.parseSeparated(currentLine, delimiter);
        
        return foo;    
    }

    public void remove() {

    }

    public static void main(String[] args) {
        DataReader reader = new DataReader();
        reader.initialize("C:\\6_Research\\6.3_Analysis\\models\\siteone\\DEBUG_RESULTS_FOR_MODEL_Siteone7.esx_WITH__BUILD_10758_USING_TESTCASE_REGULAR.TXT", '\t');
        int count = 0;
        // Belief, Radius, Probability, Evidence, Continuity
        int[] indices = { 15,  16, 17, 18, 19 };
        CompactHistogram[] histo = new CompactHistogram[indices.length];
        for (int i = 0; i < histo.length; i++)
            histo[i] = new CompactHistogram();
        PrintStreamPool pool = new PrintStreamPool("C:\\Test");
        PrintStream stream = pool.getOutput("plot");
        // The first row is read before the loop and is neither counted nor binned, so only the
        // rows after it contribute.
        String[] nextLine = reader.next();
        while (reader.hasNext()) {
            nextLine = reader.next();
            count++;
            for (int i = 0; i < indices.length; i++) {
                String s = nextLine[indices[i]];
                // The cast truncates toward zero to pick an integer bin, e.g. 2.9 goes to bin 2
                // and -0.5 to bin 0.
                int value = (int)Double.parseDouble(s);
                histo[i].add(value, 1.0);               
                stream.print(s + "\t");
            }
            stream.println("");
        }
        stream.close();
        PrintStream belief = pool.getOutput("be");
        PrintStream radius = pool.getOutput("ra");

        PrintStream probability = pool.getOutput("pr");
        PrintStream evidence = pool.getOutput("ev");
        PrintStream continuity = pool.getOutput("co");

        dumpHisto(belief, histo[0]);
        dumpHisto(radius, histo[1]);
        dumpHisto(probability, histo[2]);
        dumpHisto(evidence, histo[3]);
        dumpHisto(continuity, histo[4]);

        belief.close();
        probability.close();
        radius.close();
        evidence.close();
        continuity.close();
    }


    public static void dumpHisto(PrintStream stream, CompactHistogram histo) {
    	// Writes one "value<TAB>bin" line for each integer from getFirstValue up to but excluding
    	// getLastValue.
    	for (int i = histo.getFirstValue(); i < histo.getLastValue(); i++) {
    		double fr = histo.getBin(i);
    		stream.println(i+"\t"+fr);
    	}
    }

}
