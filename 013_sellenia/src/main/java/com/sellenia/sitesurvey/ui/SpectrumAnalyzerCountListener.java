/*
 * Keeps a JavaFX integer property equal to the number of connected spectrum analyzers. The
 * property is set from the initial device list, then adjusted by one for each connect or
 * disconnect event.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.accesspoint.ApplicationStarter;

import java.util.Collection;

import javafx.beans.property.IntegerProperty;

public class SpectrumAnalyzerCountListener implements ConnectedGenericDeviceListener<SpectrumAnalyzer> {

    final IntegerProperty connectedSpectrumAnalyzerCount;
    final ApplicationStarter applicationStarter;

    public SpectrumAnalyzerCountListener(ApplicationStarter applicationStarter,
                                         IntegerProperty connectedSpectrumAnalyzerCount) {
        this.applicationStarter = applicationStarter;
        this.connectedSpectrumAnalyzerCount = connectedSpectrumAnalyzerCount;
    }

    @Override
    public void initialMeasurementDevices(Collection<SpectrumAnalyzer> initialDevices) {
        // Sets an absolute starting value. Counts from earlier events are replaced, not added to.
        connectedSpectrumAnalyzerCount.set(initialDevices.size());
    }

    @Override
    public void measurementDeviceDisconnected(SpectrumAnalyzer device) {
        // Reads and then writes the current value. For example, an initial list of 2 followed by
        // one connect and one disconnect gives 2, then 3, then 2.
        connectedSpectrumAnalyzerCount.set(connectedSpectrumAnalyzerCount.get() - 1);
    }

    @Override
    public void measurementDeviceConnected(SpectrumAnalyzer device) {
        // Each connect adds exactly one, whichever device it is.
        connectedSpectrumAnalyzerCount.set(connectedSpectrumAnalyzerCount.get() + 1);
    }

}
