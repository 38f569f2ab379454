/*
 * Maps Term keys to String values, stored in one array of TermIndexEntry objects. The array is
 * sorted by key only when a lookup first needs it, and get, remove and containsKey then find a key
 * by binary search over that order. remove builds a new array without the found entry and keeps
 * the order, so the sorted flag stays valid. Any constructor that takes an array keeps that same
 * array, so the first lookup reorders the caller's array in place. entrySet gives a new TreeSet of
 * wrappers each call, and setValue on a wrapper writes through to the stored entry.
 */
package com.sellenia.term;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TermIndex implements Map {
  private static TermIndexEntry[] NO_ENTRIES = new TermIndexEntry[0];
  /**
   * All instances start with this one shared empty array, which is never written to because remove
   * and clear replace the array instead of changing it.
   */
  private TermIndexEntry[] entries = NO_ENTRIES;

  /**
   * Starts false for every instance, including ones built from arrays, so the first getIndex sorts
   * whatever it was given; only getIndex sets it.
   */
  private transient boolean sorted = false;

  public TermIndex() {
  }

  public TermIndex(TermIndexEntry[] entries) {
    // Keeps the given array rather than a copy; the first lookup sorts it in place.
    this.entries = entries;
  }

  public TermIndex(Collection propColl) {
    this.entries = (TermIndexEntry[]) propColl.toArray(new TermIndexEntry[propColl.size()]);
  }

  public TermIndexEntry[] getProperties() {
    return entries;
  }

  public int size() {
    return entries.length;
  }

  public TermIndexEntry get(int index) {
    return entries[index];
  }

  public String get(Term key) {
    int index = getIndex(key);
    return (index >= 0 ? entries[index].getValue() : null);
  }

  /**
   * Returns null both when the key is absent and when the stored value is null.
   */
  public String remove(Term key) {
    int index = getIndex(key);
    if (index < 0)
      return null;

    String value = entries[index].getValue();

    // The new array is exactly one shorter; e.g. with three entries and index 1, the loop copies
    // entries 0 and 2 into slots 0 and 1.
    TermIndexEntry[] newProps = new TermIndexEntry[entries.length - 1];

    for (int i = 0, j = 0; j < entries.length; ++j)
      if (j != index)
        newProps[i++] = entries[j];
    entries = newProps;
    return value;
  }

  public int getIndex(Term key) {
    if (!sorted) {
      // Orders by Term.compareTo, i.e. by the signed short ID, which the binary search below
      // depends on.
      Arrays.sort(entries);
      sorted = true;
    }

    int low = 0;
    int high = entries.length - 1;

    while (low <= high) {
      int mid = (low + high) >> 1;
      TermIndexEntry midVal = entries[mid];
      // With several entries sharing one key, the result is whichever match the search reaches
      // first, not necessarily the lowest index.
      int cmp = midVal.getKey().compareTo(key);

      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -1; // key not found
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append('{');
    for (int i = 0; i < entries.length; ++i) {
      if (i > 0)
        buf.append(',');
      buf.append(entries[i]);
    }
    buf.append('}');
    return buf.toString();
  }

  // --------------------------------------------------------
  // Implementation of the java.util.Map interface
  // --------------------------------------------------------

  static class MapEntryWrapper implements Map.Entry, Comparable {
    /**
     * Wraps the stored entry itself, so setValue on it changes this index.
     */
    TermIndexEntry entry;

    public MapEntryWrapper(TermIndexEntry entry) {
      this.entry = entry;
    }

    public Object getKey() {
      return entry.getKey();
    }

    public Object getValue() {
      return entry.getValue();
    }

    public Object setValue(Object value) {
      if (!(value instanceof String))
        throw new IllegalArgumentException("Only String accepted as values");
      return entry.setValue((String) value);
    }

    public int compareTo(Object obj) {
      // Orders by key only, so when the TreeSet in entrySet gets two entries with equal keys it
      // keeps the first one added.
      return entry.compareTo(((MapEntryWrapper) obj).entry);
    }
  }

  public void clear() {
    this.entries = new TermIndexEntry[0];
  }

  public boolean isEmpty() {
    return (entries == null || entries.length == 0);
  }

  public boolean containsKey(Object key) {
    // Looks up by value, so a key stored with a null value reports false.
    return get(key) != null;
  }

  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Collection values() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public void putAll(Map t) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Set entrySet() {
    if (isEmpty())
      return Collections.EMPTY_SET;

    // Built again on each call; removing from this set does not remove anything from the index.
    TreeSet set = new TreeSet();
    for (int i = 0; i < entries.length; ++i)
      set.add(new MapEntryWrapper(entries[i]));
    return set;
  }

  public Set keySet() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Object get(Object key) {
    return (key instanceof Term ? get((Term) key) : null);
  }

  public Object remove(Object key) {
    return (key instanceof Term ? remove((Term) key) : null);
  }

  public Object put(Object key, Object value) {
    if (!(key instanceof Term))
      throw new IllegalArgumentException("Only Term instances accepted as a key");
    if (!(value instanceof String))
      throw new IllegalArgumentException("Only String accepted as a value");

    throw new UnsupportedOperationException("Not yet implemented");
  }
}
