package com.sellenia.sitesurvey.project.wcsimport;

/**
 * Asynchronous callback for {@link Scraper#login(String, String, String, LoginCallback)}.
 * <p/>
 * Only one of the
 * <ul>
 * <li>{@link OperationCallback#onStart()}
 * <li>{@link LoginCallback#onSuccess()}
 * <li>{@link LoginCallback#onFailedCredentials()} 
 * <li>{@link OperationCallback#onCancel()}
 * <li>{@link OperationCallback#onFail(Throwable)}.
 * </ul>
 * methods
 */
public interface LoginCallback extends OperationCallback {
    /**
     * Called when the server accepted the login.
     */
    public abstract void onSuccess();

    /**
     * Called when the credentials were rejected, separately from onFail, which reports errors
     * thrown during the operation.
     */
    public abstract void onFailedCredentials();
}
