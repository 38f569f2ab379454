/*
 * Supplies handlers for MetaTypeFactory to register; a null list registers nothing.
 */
package com.sellenia.dump.meta;

import java.util.List;

public interface MetaTypeLoader {

    public List<MetaDataElementHandler> loadTypes();
        
}
