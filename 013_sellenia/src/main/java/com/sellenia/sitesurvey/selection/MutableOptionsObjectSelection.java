package com.sellenia.sitesurvey.selection;

import java.util.List;

/**
 * A selection whose options can be replaced.
 */
public interface MutableOptionsObjectSelection<T> extends ObjectSelection<T> {

    void setOptions(List<T> newOptions);
}
