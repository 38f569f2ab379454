/*
 * Supplies an empty Optional typed to this class for callers that need one.
 */
package com.sellenia.accesspoint;

import java.util.Optional;

public class EmptyOptionalHolder {

    private static final boolean emptyOptional = false;

    public static Optional<EmptyOptionalHolder> getEmptyOptional() {
        return Optional.empty();
    }

}
