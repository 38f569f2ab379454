package com.sellenia.visualization.capacity.context;

import java.io.PrintStream;

/**
 * Where a capacity requirement applies, and how it is shared between those places.
 */
public interface RequirementContext {

    RequirementContext copy();

    /**
     * @return order among context kinds (higher first)
     */
    int getPriority();

    void configToXML(PrintStream out);
}
