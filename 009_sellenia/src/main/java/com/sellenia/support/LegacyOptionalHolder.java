/*
 * Supplies an always-empty Optional of this type through a static factory.
 */
package com.sellenia.support;

import java.util.Optional;

public class LegacyOptionalHolder {

    public static Optional<LegacyOptionalHolder> empty(){
        return Optional.empty();
    }

    private static final boolean disabled = false;
}
