/*
 * Acts as both a sink and a source: each pushed Scanning goes to every registered sink in the
 * order they were added. The plain list allows one sink to be added, and therefore called, twice.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.ArrayList;
import java.util.List;

public class DefaultScanningSource implements ScanningSink, ScanningSource {

    private List<ScanningSink> sinks = new ArrayList<>();

    @Override
    public void push(final Scanning scanning) {
        for (ScanningSink sink : sinks) {
            sink.push(scanning);
        }
    }

    @Override
    public void addSink(final ScanningSink scanningSink) {
        sinks.add(scanningSink);
    }

    @Override
    public void removeSink(final ScanningSink scanningSink) {
        sinks.remove(scanningSink);
    }
    
}
