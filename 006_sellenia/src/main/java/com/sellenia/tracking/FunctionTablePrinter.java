/*
 * Prints a function sampled from min up to max in steps of step, one tab-separated x and y pair
 * per line.
 */
package com.sellenia.tracking;

import java.io.PrintStream;

public class FunctionTablePrinter {
    public static void printTable(WeightFunction2 fn, double min, double max, double step, PrintStream output) {
        for (double x = min; x <= max; x+=step) {
            double y = fn.apply(x);
            output.println(x + "\t" + y);
        }
    }
}
