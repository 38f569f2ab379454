/*
 * Lets ScanningSink objects be registered with and removed from a source.
 */
package com.sellenia.sitesurvey.scanning;

public interface ScanningSource {

    void addSink(ScanningSink sink);
    
    void removeSink(ScanningSink sink);

}
