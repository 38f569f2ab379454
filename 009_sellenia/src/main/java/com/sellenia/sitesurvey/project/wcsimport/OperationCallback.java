package com.sellenia.sitesurvey.project.wcsimport;

/**
 * A general callback interface for all {@link Scraper} operations
 */
public interface OperationCallback {

    /**
     * Notifies the operation start.
     */
    public abstract void onStart();

    /**
     * Notifies the operation cancellation.
     */
    public abstract void onCancel();

    /**
     * Notifies that there was <code>throwable</code> thrown during operation.
     */
    public abstract void onFail(Throwable throwable);
}
