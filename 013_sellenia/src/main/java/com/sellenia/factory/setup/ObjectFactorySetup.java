/*
 * Contract for a collection of named, typed parameters: the full list, lookups by class and by
 * name, and output of the configuration to a stream, to files or to a logger.
 */
package com.sellenia.factory.setup;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.apache.log4j.Logger;

public interface ObjectFactorySetup {
    public List<FactoryParameter> getParameters();
    public List<FactoryParameter> getParametersByType(Class type);
    public FactoryParameter getParameterByName(String parameterName);

    public void printConfiguration(PrintStream out);
    public void printDetailedInfo(File outputDir);
    public void logConfiguration(Logger logger);

}
