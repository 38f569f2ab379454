package com.sellenia.sitesurvey.project.wcsimport;

import java.util.List;

/**
 * Asynchronous callback for {@link Scraper#listFloors(ListFloorsCallback)}.
 * <p/>
 * Only one of the
 * <ul>
 * <li>{@link OperationCallback#onStart()}
 * <li>{@link ListFloorsCallback#onSuccess(List)}
 * <li>{@link OperationCallback#onCancel()}
 * <li>{@link OperationCallback#onFail(Throwable)}.
 * </ul>
 * methods
 */
public interface ListFloorsCallback extends OperationCallback {
    /**
     * Called with every floor found across all sites and buildings once listing succeeds.
     */
    public abstract void onSuccess(List<ScrapedFloor> floors);
}
