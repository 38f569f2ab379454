package com.sellenia.client.gps;

import org.apache.log4j.Logger;

/**
 * All GPS logging goes under one logger name, so it can be switched on as a whole.
 */
public final class GpsLogger {

    public static final String NAME = "gps";

    private GpsLogger() {
    }

    public static Logger subLogger(Class<?> clazz) {
        return Logger.getLogger(NAME + "." + clazz.getName());
    }
}
