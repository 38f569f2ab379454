/*
 * Contract for components that supply an iterator over areas for a map index, plus an area count.
 */
package com.sellenia.engine;

import java.util.Iterator;

public interface AreaSource extends AccuracyAnalysisController {

    public Iterator areaIterator(final long mapIndex);
    
    int areaCount();

}
