/*
 * Callback for an outcome, plus a hook that runs the work which applies it.
 */
package com.sellenia.sitesurvey.service.map;

public interface Result<T> {

    void onSuccess(T result);
    
    void onFailure(Exception e);
    
    void executeResult(Runnable resultRunnable);
    
}
