package com.sellenia.support;

import java.util.Collection;

public interface MapCallback<T> {

        /**
         * Handles the successful completion of some action.
         */
        public void onSuccess(Collection<T> resultCollection);
        
        /**
         * Handles a fail of some action.
         */
        public void onFailure(Exception e);

        /**
         * How and when the runnable is executed is left to the implementation.
         */
        public void executeResult(Runnable runner);
    }
