/*
 * Asynchronous gate that reports through a callback whether work may proceed.
 */
package com.sellenia.sitesurvey.project;

import java.util.function.Consumer;

public interface Check {
    void allowsToProceed(Consumer<Boolean> callback);
}
