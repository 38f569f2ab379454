package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.survey.image.InputStreamFactory;

/**
 * Asynchronous callback for {@link Scraper#downloadFloor(ScrapedFloor, DownloadCallback)}.
 * <p/>
 * Only one of the
 * <ul>
 * <li>{@link OperationCallback#onStart()}
 * <li>{@link DownloadCallback#onSuccess(InputStreamFactory)} 
 * <li>{@link OperationCallback#onCancel()}
 * <li>{@link OperationCallback#onFail(Throwable)}.
 * </ul>
 * methods
 */
public interface DownloadCallback extends OperationCallback {
    /**
     * Called with a factory for reading the downloaded floor's data once the download succeeds.
     */
    public abstract void onSuccess(InputStreamFactory factory);
}
