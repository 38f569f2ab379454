/*
 * Defines a variable set only by the program that holds a set of UUIDs. Values compare and hash by
 * set contents, so two values with the same ids are equal whatever Set implementation each uses.
 */
package com.sellenia.visualization.options;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A set of ids chosen by the program (e.g. the selected interferers).
 */
public class UuidSetType extends NonParseableVisualizationVariableType {

    public static class UuidSetValue extends NonParseableVisualizationVariableValue {
        private final Set<UUID> idSet;

        public UuidSetValue(Set<UUID> idSet) {
            this.idSet = idSet;
        }

        public Set<UUID> get() {
            return idSet;
        }

        @Override
        public int hashCode() {
            return idSet.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass().equals(getClass()) && ((UuidSetValue) obj).idSet.equals(idSet);
        }

        @Override
        public String toString() {
            // Lists the ids in the set's iteration order, which a HashSet does not fix, so equal
            // values can print, and give option strings, in different orders.
            return Arrays.toString(idSet.toArray(new UUID[0]));
        }
    }

    public static final UuidSetValue EMPTY = new UuidSetValue(new HashSet<>());
}
