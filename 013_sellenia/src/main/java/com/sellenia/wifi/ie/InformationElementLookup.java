/*
 * Indexes elements by their concrete runtime class, keeping at most one element per class in an
 * unmodifiable map. Callers fetch an element by passing its class and get null when it is absent.
 * createOverridingLookup copies an existing index and swaps in replacements of the same class.
 * Equality, hashing and string form all come from the map.
 */
package com.sellenia.wifi.ie;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InformationElementLookup {

    private final Map<Class<? extends InformationElement>, InformationElement> lookup;

    public static InformationElementLookup createOverridingLookup(
            InformationElementLookup original,
            Set<InformationElement> override) {

        Map<Class<? extends InformationElement>, InformationElement> ies = new HashMap<Class<? extends InformationElement>, InformationElement>();
        // Original entries go in first so that an override of the same class replaces them: {A1,
        // B1} with override {A2} yields {A2, B1}.
        for (InformationElement ie : original.lookup.values()) {
            ies.put(ie.getClass(), ie);
        }

        for (InformationElement ie : override) {
            ies.put(ie.getClass(), ie);
        }

        return new InformationElementLookup(new HashSet<InformationElement>(ies.values()));
    }

    public InformationElementLookup(Set<InformationElement> informationElements) {
        lookup = Collections.unmodifiableMap(createLookup(informationElements));
    }

    private static Map<Class<? extends InformationElement>, InformationElement> createLookup(
            Set<InformationElement> informationElements) {

        Map<Class<? extends InformationElement>, InformationElement> result = new HashMap<Class<? extends InformationElement>, InformationElement>();

        for (InformationElement each : informationElements) {
            // If the set holds two elements of one class, the one iterated last wins.
            result.put(each.getClass(), each);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends InformationElement> T getInformationElement(
            Class<T> klass,
            Map<Class<? extends InformationElement>, InformationElement> lookup) {

        InformationElement result = lookup.get(klass);
        if (result != null) {
            // Keys are exact classes from getClass(), so the cast cannot fail, and asking for a
            // superclass finds nothing even when a subclass instance is stored.
            return klass.cast(result);
        }

        return null;
    }

    public <T extends InformationElement> T getInformationElement(
            Class<T> klass) {

        return getInformationElement(klass, lookup);
    }

    public Collection<InformationElement> getAllInformationElements() {
        return Collections.unmodifiableCollection(lookup.values());
    }

    @Override
    public int hashCode() {

        return lookup.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires the same runtime class, so a subclass never equals this type.
        if (obj.getClass() != getClass()) {
            return false;
        }

        InformationElementLookup that = (InformationElementLookup) obj;

        return that.lookup.equals(this.lookup);
    }

    @Override
    public String toString() {

        return String.format("%s<%s>", getClass().getSimpleName(), lookup);
    }
}
