/*
 * Passes scanning results to the default scanning source on the application's executor, so the
 * thread that produces a result does not wait for the source to process it.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.accesspoint.ApplicationStarter;

public class AsyncScanningSink implements ScanningSink {

    final DefaultScanningSource source;
    final ApplicationStarter applicationStarter;

    public AsyncScanningSink(ApplicationStarter applicationStarter,
                             DefaultScanningSource source) {
        this.applicationStarter = applicationStarter;
        this.source = source;
    }

    @Override
    public void push(Scanning result) {
        // Only the task is queued here. When and in what order results reach the source depends on
        // the executor.
        applicationStarter.executor.execute(() -> source.push(result));
    }

}
