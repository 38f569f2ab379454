/*
 * Asynchronous shutdown step that reports completion by running the callback.
 */
package com.sellenia.sitesurvey.exit;

public interface ApplicationExitCommand {

    void exit(Runnable done);
}
