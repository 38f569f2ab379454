/*
 * Base for text exporters: subclasses get the platform line separator and a full-style date-time
 * formatter in the default locale, and configure does nothing unless overridden.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

import java.text.DateFormat;

public abstract class AbstractTextExporter {
    public static final String NEWLINE = System.getProperty("line.separator");
    protected DateFormat dateFormat;

    public AbstractTextExporter() {
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
    }

    public void configure(ObjectFactoryService factoryService) {
    }

}
