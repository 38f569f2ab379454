package com.sellenia.visualization.capacity;

import java.io.PrintStream;

/**
 * An application of a usage profile.
 */
public interface Application {

    ApplicationProfile getApplicationProfile();

    void configToXML(PrintStream out);
}
