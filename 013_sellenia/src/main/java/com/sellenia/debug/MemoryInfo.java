package com.sellenia.debug;

import java.io.PrintStream;

public class MemoryInfo {

    /**
     * Constructor
     */
    public MemoryInfo() {
    }

    /**
     * Converts the given byte count to kilobytes, rounded to the nearest.
     * @param aFreeMemory the byte count
     * @return the count in kilobytes
     */
    public static long convertToKiloBytes(long aFreeMemory) {
        // Divides as a double and then rounds half up. For example, 1536 bytes gives 2 and 1535
        // gives 1.
        long freeMemoryInKB = Math.round(aFreeMemory / 1024.0);
        return freeMemoryInKB;
    }

    /**
     * Writes to System.out. Each figure is read separately, so the three values may not match one
     * another.
     */
    public static void dumpMemoryInfo() {
        PrintStream ps = System.out;

        long freeMemory = Runtime.getRuntime().freeMemory();
        ps.println("Free memory: "+convertToKiloBytes(freeMemory)+"kb");

        ps.println("Max memory: "+convertToKiloBytes(Runtime.getRuntime()
                .maxMemory())+"kb");
        ps.println("Total memory: "+convertToKiloBytes(Runtime.getRuntime()
                .totalMemory())+"kb");
    }
}
