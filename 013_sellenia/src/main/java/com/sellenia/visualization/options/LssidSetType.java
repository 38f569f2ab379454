/*
 * Option value that holds a set of UUIDs. Equality, hashing and text form all come from the set's
 * contents.
 */
package com.sellenia.visualization.options;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LssidSetType extends NonParseableVisualizationVariableType {
    public static class LssidSetValue extends NonParseableVisualizationVariableValue {
        private Set<UUID> idSet;

        public LssidSetValue(Set<UUID> idSet) {
            // Keeps the caller's set by reference, and get returns that same reference.
            this.idSet = idSet;
        }

        public Set<UUID> get() {
            return idSet;
        }

        @Override
        public int hashCode() {
            return idSet.hashCode();
        }

        /**
         * Equal only to another LssidSetValue of the same class whose set is equal. Two distinct
         * sets with the same UUIDs compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            LssidSetValue that = (LssidSetValue) obj;
            return this.idSet.equals(that.idSet);
        }

        @Override
        public String toString() {
            return Arrays.toString(idSet.toArray(new UUID[0]));
        }
    }

    /**
     * Instance shared by every use of EMPTY.
     */
    public static final LssidSetValue EMPTY = new LssidSetValue(new HashSet<>());
}
