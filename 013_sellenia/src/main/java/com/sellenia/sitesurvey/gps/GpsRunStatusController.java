package com.sellenia.sitesurvey.gps;

import com.sellenia.commons.event.UpdateListener;

/**
 * Starts and stops the GPS receiver and tells whether it runs and whether a device is installed.
 */
public interface GpsRunStatusController {

    void start();

    void stop();

    boolean isRunning();

    boolean isInstalled();

    void addStatusListener(UpdateListener statusListener);
}
