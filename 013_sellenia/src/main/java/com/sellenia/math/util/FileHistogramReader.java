/*
 * Loads a CompactHistogram from a text file with one tab-separated value and count per line. It
 * returns null if the path is not an existing regular file or if any line does not split into
 * exactly two fields. Counts are parsed as doubles and truncated to int. main reads one file and
 * writes the histogram's counts to "hist-counts" through a PrintStreamPool on an output folder.
 */
package com.sellenia.math.util;

import com.sellenia.math.CompactHistogram;
import com.sellenia.util.text.PrintStreamPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class FileHistogramReader {
    
    
    
    public static CompactHistogram read(File histogramCountsFile) throws IOException {
        if (!histogramCountsFile.exists() || !histogramCountsFile.isFile()) {
            return null;
        }
        CompactHistogram histogram = new CompactHistogram();
        boolean first = true;
        try (BufferedReader reader = new BufferedReader(new FileReader(histogramCountsFile))) {
            String line = reader.readLine();
            while (line != null) {
               StringTokenizer tokenizer = new StringTokenizer(line, "\t");
               // The next line is read before the current one is processed, so line == null marks
               // the current line as the last.
               line = reader.readLine();
               if (tokenizer.countTokens() != 2) {
                   return null;
               }
               int value = Integer.parseInt(tokenizer.nextToken());
               // A count such as "2.9" becomes 2.
               int count = (int) Double.parseDouble(tokenizer.nextToken());
               // leading and trailing zero counts are skipped
               if ((first && count == 0) || (line == null && count == 0)) {
                   // Only the very first and very last lines are dropped when zero: counts 0, 0,
                   // 3, 0 keep the second zero.
                   first = false;
                   continue;
               }
               first = false;
               histogram.add(value, count);
            }
            return histogram;
        }
    }
    
    
    /**
     * args[0] is the histogram file and args[1] the output folder. A null result writes nothing,
     * but the pool is still closed.
     */
    public static void main(String[] args) throws IOException {
        File inputFile = new File(args[0]);
        File outputFolder = new File(args[1]);
        PrintStreamPool pool = new PrintStreamPool(outputFolder);
        CompactHistogram histogram = read(inputFile);
        if (histogram != null) {
            histogram.printCounts(pool.getOutput("hist-counts"));
        }
        pool.closeAll();
    }

}
