/*
 * Represents a duration that is not known as a Duration of zero seconds, with INSTANCE as a shared
 * value.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeUnit;

public class UnknownDuration extends Duration {
    private static final long serialVersionUID = 1L;
    public static final Duration INSTANCE = new UnknownDuration();
    
    public UnknownDuration() {
        super(0L, TimeUnit.second);
    }
}
