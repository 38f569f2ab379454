/*
 * Stand-in for the visualization engine's slot value provider (com.sellenia.x.ai, in no part). The engine's
 * providers are not rebuilt: no provider registers a quantity type.
 */
package com.sellenia.x;

import java.util.Collections;

public class ai implements ax, aw {

    private final ValueStorageType storageType;

    public ai(ValueStorageType storageType) {
        this.storageType = storageType;
    }

    public ay a_4() {
        return provider -> Collections.emptySet();
    }

    @Override
    public void a_2() {
    }
}
