package com.sellenia.ui.util;

import com.sellenia.sitesurvey.project.Check;

import java.util.function.Consumer;

/**
 * Check that will always suggest that it is ok to proceed.
 */
class AllowCheck implements Check {

    private AllowCheck() { }

    public static final AllowCheck INSTANCE = new AllowCheck();

    @Override
    public void allowsToProceed(Consumer<Boolean> consumer) {
        // Always answers true, so saving proceeds without any confirmation step.
        consumer.accept(Boolean.TRUE);
    }
}
