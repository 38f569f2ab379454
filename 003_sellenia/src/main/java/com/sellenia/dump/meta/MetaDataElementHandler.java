package com.sellenia.dump.meta;

import java.nio.ByteBuffer;

/**
 * Converts one element type to and from its binary form in a meta-data dump.
 */
public interface MetaDataElementHandler{

    Object deserialize(int type, int size, ByteBuffer buffer);
    void   serialize(ByteBuffer buffer, Object object);
    
    /** Returns the size of the element as it is written to
        meta-data dump.
     */
    int    getSize();
    int    getType();

    String getVisibleName();
    String getVisibleValue(Object object);

}
