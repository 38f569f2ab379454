package com.sellenia.math.smoother;

import java.io.File;

/**
 * Smoothing operator interface.
 */
public interface Smoother
{
    /**
     * Read input from Input file and place output in output file.  It is 
     * expected that this does not make any assumptions about being called
     * only once, and thus overwrites any data it may have contained at all
     * times. 
     * 
     * @param timedelta Any parameter that is being used by the algorithm,
     *                  e.g. the time step used for calculation.
     * @param input The file to read
     * @param output The file to write
     */
    public void smooth(final long timedelta, final File input, final File output);
    
}
