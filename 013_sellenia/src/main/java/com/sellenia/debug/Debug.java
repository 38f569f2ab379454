/*
 * Static helpers for debug output. They create a debug directory under the working directory on
 * first use, open print streams to files in it, build decimal formats that always use a dot
 * separator, and report JVM memory and garbage collection time on standard error. getPrintStream
 * relies on getDir for the directory.
 */
package com.sellenia.debug;

import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
*  Debugging tools
*/
public class Debug {

    /**
     * Cached after the first getDir call; null until then.
     */
    private static File debugDir = null;

    public static File getDir() {
        if (debugDir == null) {
            debugDir = new File("."+File.separator+"debug");
            // The mkdir result is not checked; if the directory cannot be created, opening a file
            // in it fails and getPrintStream returns System.out instead.
            if (!debugDir.isDirectory())
                debugDir.mkdir();
        }
        return debugDir;
    }

    public static PrintStream getPrintStream(String filename) {
        try {
            return new PrintStream(new FileOutputStream(new File(getDir(),filename)));
        } catch (FileNotFoundException ex) {
            return System.out;
        }
    }

    /**
     * Example: digits 2 gives the pattern "#.##", so 3.14159 prints as "3.14" and 2.0 as "2",
     * because '#' drops trailing zeros; digits 0 or less gives "#", which prints whole numbers
     * only.
     */
    public static DecimalFormat getFormat(int digits) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
                //Luodaan formaatti
        String formatDef = "#";
        if (digits > 0)
            formatDef += ".";
        for (int i=0; i < digits; i++)
            formatDef += "#";
        DecimalFormat format = new DecimalFormat(formatDef);
        format.setDecimalFormatSymbols(symbols);
        return format;
    }
    public static void printMemory(boolean runGC) {
        if (runGC)
            collectGarbage();
        // All figures are bytes divided by 1024; used memory is total minus free.
        double KBYTE = 1024.0;
        DecimalFormat format = TextUtil.getDecimalFormat(1);
        Runtime rt = Runtime.getRuntime();
        System.err.println("Memory Used: "+format.format((rt.totalMemory()-rt.freeMemory())/KBYTE)+
                           "\tTotal: "+format.format(rt.totalMemory()/KBYTE)+
                           "\tFree: "+format.format(rt.freeMemory()/KBYTE)+
                           "\tMax: "+format.format(rt.maxMemory()/KBYTE));
    }

    public static void collectGarbage() {
        Runtime rt = Runtime.getRuntime();
        // This is wall-clock time around the gc call.
        long t1 = System.currentTimeMillis();
        rt.gc();
        long t2 = System.currentTimeMillis();
        System.err.println("Garbage collecting took "+(t2-t1)+" ms");
    }
}
