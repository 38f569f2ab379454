/*
 * Names the download pool's threads CloudDownloadExecutor_1, CloudDownloadExecutor_2 and so on,
 * counting from one per factory.
 */
package com.sellenia.sitesurvey.project;

import java.util.concurrent.ThreadFactory;

class DownloadThreadFactory implements ThreadFactory {
    int count = 1;

    DownloadThreadFactory(DefaultCloudService cloudService) {

    }

    @Override public Thread newThread(Runnable r) {
        Thread rval = new Thread(r, "CloudDownloadExecutor_" + count);
        ++count;
        return rval;
    }
}
