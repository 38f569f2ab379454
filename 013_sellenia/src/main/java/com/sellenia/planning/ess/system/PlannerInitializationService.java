/*
 * Declares an initialization step that can be interrupted, and a check of whether it has happened.
 */
package com.sellenia.planning.ess.system;

public interface PlannerInitializationService {

    void initialize(
        ) throws InterruptedException;
  
    boolean isInitialized();

}
