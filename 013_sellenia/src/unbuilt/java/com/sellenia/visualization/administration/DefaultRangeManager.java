/*
 * Keeps range listeners in a ConcurrentlyModifiableCollection. setRange walks every element with
 * an object built from this manager, the type ID and the ranges. addListener and removeListener
 * change that collection directly.
 */
package com.sellenia.visualization.administration;

import com.sellenia.util.collections.ConcurrentlyModifiableCollection;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.Range;
import com.sellenia.x.Dl;

import org.apache.log4j.Logger;

public class DefaultRangeManager implements RangeManager {

    public Logger logger = Logger.getLogger("com.sellenia.visualization.administration");

    private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();

    public DefaultRangeManager() {
    }

    @Override
    public void setRange(String typeId, final Range[] ranges) {
        // The ranges array is passed on as is; this method makes no copy.
        listeners.forEachElement(new Dl(this, typeId, ranges));
    }

    @Override
    public void addListener(GeneralRangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(GeneralRangeListener listener) {
        listeners.remove(listener);
    }
}
