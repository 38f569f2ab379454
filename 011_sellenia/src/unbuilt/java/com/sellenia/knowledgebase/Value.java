/*
 * A multi-dimensional value that declares its own equality and can produce a copy.
 */
package com.sellenia.knowledgebase;

public interface Value extends MultiDimensional {

    boolean equals(Object other);

    Value createCopy();
}
