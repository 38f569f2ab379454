package com.sellenia.sitesurvey.project;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationDebugCode {

    public static final Logger LOGGER = LoggerFactory.getLogger("AuthDebug");
    public static final boolean includeTrace = false;

    /**
     * This is read once at class load. It is enabled by the sellenia.authentication.verbose system
     * property or by trace logging on this logger.
     */
    public static boolean authDetailsEnabled = Boolean.getBoolean("sellenia.authentication.verbose") || LOGGER.isTraceEnabled();

    public static void logTraceIfEnabled(Supplier<String> supplier) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(supplier.get());
        }
    }

    /**
     * Details are logged at info level, so they appear without trace being enabled.
     */
    public static void logIfDetailsShown(Supplier<String> supplier) {
        if (authDetailsEnabled) {
            LOGGER.info(supplier.get());
        }
    }
}
