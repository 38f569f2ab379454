/*
 * Maps Term keys to arbitrary values in an array sorted by key only when a lookup needs it. put
 * replaces the value of a key it finds, and otherwise appends at the end and clears the sorted
 * flag, so the next lookup sorts again. Entries given through constructors may repeat a key;
 * getAll, getFirstIndex and getLastIndex widen a binary-search match to the whole run of equal
 * keys. equals sorts both maps and then compares entries pair by pair, while hashCode does not
 * depend on order, so the two agree.
 */
package com.sellenia.term;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TermMap implements Map {
  private static TermMapEntry[] NO_ENTRIES = new TermMapEntry[0];
  /**
   * Shared empty result that getAll returns for a key it cannot find.
   */
  private static Object[] NO_SUCH_OBJECT = new Object[0];
  private TermMapEntry[] entries;

  /**
   * Stays false after construction, and copyFrom and put reset it; remove keeps the order, so it
   * leaves the flag unchanged.
   */
  private transient boolean sorted = false;

  public TermMap() {
    entries = NO_ENTRIES;
  }

  public TermMap(TermMapEntry[] entries) {
    this.entries = entries;
  }

  public TermMap(TermMapEntry[] entriesToCopy, int count) {
    // Copies the first count references only, so count must not be larger than the length of
    // entriesToCopy.
    entries = new TermMapEntry[count];
    for (int i = 0; i < count; ++i)
      entries[i] = entriesToCopy[i];
  }

  public TermMap(Collection propColl) {
    this.entries = (TermMapEntry[]) propColl.toArray(new TermMapEntry[propColl.size()]);
  }

  public TermMap(Map map) {
    copyFrom(map);
  }

  /**
   * Each key must be a Term, or the cast throws ClassCastException; the new array follows the
   * source map's iteration order and is marked unsorted.
   */
  public void copyFrom(Map map) {
    entries = new TermMapEntry[map.size()];
    Iterator iter = map.entrySet().iterator();
    int i = 0;
    while (iter.hasNext()) {
      Entry e = (Entry) iter.next();
      Term term = (Term) e.getKey();
      Object value = e.getValue();

      entries[i] = new TermMapEntry(term, value);
      i++;
    }
    sorted = false;
  }

  public TermMapEntry[] getEntries() {
    return entries;
  }

  public int size() {
    return entries.length;
  }

  public TermMapEntry get(int index) {
    return entries[index];
  }

  public Object get(Term key) {
    int index = getIndex(key);
    return (index >= 0 ? entries[index].getValue() : null);
  }

  /**
   * For keys [1,2,2,2,5] and key 2, the search hits index 2, first moves back to 1, last moves up
   * to 3, and the three values are returned in array order.
   */
  public Object[] getAll(Term key) {
    int index = getIndex(key);
    if (index < 0)
      return NO_SUCH_OBJECT;

    int first = index;
    int last = index;

    while (first > 0 && entries[first - 1].getKey().equals(key))
      --first;

    while (last < entries.length - 1 && entries[last + 1].getKey().equals(key))
      ++last;

    Object found[] = new Object[last - first + 1];
    for (int i = 0; i < found.length; ++i) {
      found[i] = entries[first + i].getValue();
    }

    return found;
  }

  /**
   * When a key repeats, only the one entry found by the binary search is removed.
   */
  public Object remove(Term key) {
    int index = getIndex(key);
    if (index < 0)
      return null;

    Object value = entries[index].getValue();

    TermMapEntry[] newProps = new TermMapEntry[entries.length - 1];

    for (int i = 0, j = 0; j < entries.length; ++j) {
      if (j != index)
        newProps[i++] = entries[j];
    }
    entries = newProps;
    return value;
  }

  public void sort() {
    if (!sorted) {
      Arrays.sort(entries);
      sorted = true;
    }
  }

  public boolean isSorted() {
    return sorted;
  }

  /**
   * Search for key.
   * 
   * @param key
   *          Key to search for
   * @return index of the Term value, or -1 if not found
   */
  public int getIndex(Term key) {
    // Returns early on an empty map, so no sort is done for it.
    if (entries.length == 0)
      return -1;
    sort();

    int low = 0;
    int high = entries.length - 1;

    while (low <= high) {
      int mid = (low + high) >> 1;
      TermMapEntry midVal = entries[mid];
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

  /**
   * Find first instance of key, if multiple terms have the same identifier.
   * 
   * @param key
   *          Key to search for
   * @return index of the first matching Term value, or -1 if not found
   */
  public int getFirstIndex(Term key) {
    int first = getIndex(key);
    // A miss (-1) and a match at index 0 both come back unchanged.
    if (first > 0) {
      while (first > 0 && entries[first - 1].getKey().equals(key))
        --first;
    }

    return first;
  }

  /**
   * Find last instance of key, if multiple terms have the same identifier.
   * 
   * @param key
   *          Key to search for
   * @return index of the last matching Term value, or -1 if not found
   */
  public int getLastIndex(Term key) {
    int last = getIndex(key);
    if (last >= 0) {
      while (last < entries.length - 1 && entries[last + 1].getKey().equals(key))
        ++last;
    }

    return last;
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

  public boolean equals(Object obj) {
    if (!(obj instanceof TermMap)) {
      return false;
    }

    TermMap termMap = (TermMap) obj;

    // size must match
    if (this.size() != termMap.size()) {
      return false;
    }

    // Both maps are reordered in place as a side effect; after sorting, equal maps must hold equal
    // entries at each position.
    this.sort();
    termMap.sort();

    // entries must match
    for (int i = 0; i < entries.length; i++) {
      if (!entries[i].equals(termMap.entries[i])) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    int hashCode = 0;
    for (int i = 0; i < entries.length; i++) {
      // The XOR of one term per entry does not depend on order; e.g. a key hash of 1 with a value
      // hash of 10, plus a key hash of 2 with a value hash of 20, gives 11 ^ 22 = 29.
      hashCode ^= (entries[i].getKey() != null ? entries[i].getKey().hashCode() : 0) + (entries[i].getValue() != null ? entries[i].getValue().hashCode() : 0);
    }
    return hashCode;
  }

  // --------------------------------------------------------
  // Implementation of the java.util.Map interface
  // --------------------------------------------------------

  static class MapEntryWrapper implements Map.Entry, Comparable {
    TermMapEntry entry;

    public MapEntryWrapper(TermMapEntry entry) {
      this.entry = entry;
    }

    public Object getKey() {
      return entry.getKey();
    }

    public Object getValue() {
      return entry.getValue();
    }

    public Object setValue(Object value) {
      // TODO: This should be changed to allow other types
      if (!(value instanceof String))
        throw new IllegalArgumentException("Only String accepted as values");
      return entry.setValue((String) value);
    }

    public int compareTo(Object obj) {
      return entry.compareTo(((MapEntryWrapper) obj).entry);
    }
  }

  public void clear() {
    this.entries = new TermMapEntry[0];
  }

  public boolean isEmpty() {
    return (entries == null || entries.length == 0);
  }

  public boolean containsKey(Object key) {
    return get(key) != null;
  }

  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public Collection values() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  public void putAll(Map map) {
    // HashMap(this) reads entries through entrySet, which keeps only one entry per key; values
    // from map then replace those of equal Term keys before the array is rebuilt and sorted.
    HashMap merged = new HashMap(this);
    merged.putAll(map);
    copyFrom(merged);
    sort();
  }

  public Set entrySet() {
    if (isEmpty())
      return Collections.EMPTY_SET;

    // Wrappers compare by key, so for a repeated key the TreeSet keeps the entry that comes first
    // in the array.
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

  /**
   * Creates a new termmap which contains only entries whose keys are contained
   * in the given terms.
   * 
   * @param terms
   *          Terms to use for filtering
   * @return New termmap with entries filtered out
   */
  public TermMap createFilteredCopy(Terms terms) {
    // An empty filter returns this map unfiltered, and so does a filter that keeps every entry; in
    // both cases nothing is copied.
    if (terms.size() == 0)
      return this;

    int count = 0;
    for (int i = 0; i < this.entries.length; ++i)
      if (terms.contains(entries[i].getKey())) {
        count++;
      }

    if (count == entries.length)
      return this;
    if (count == 0)
      return new TermMap();

    // The first pass counted the matches, so this array is exactly as long as needed; each kept
    // entry is copied, not shared.
    TermMapEntry[] copy = new TermMapEntry[count];
    for (int i = 0, j = 0; i < this.entries.length; ++i)
      if (terms.contains(entries[i].getKey())) {
        copy[j++] = new TermMapEntry(entries[i]);
      }

    return new TermMap(copy);
  }

  public Object put(Object key, Object value) {
    if (!(key instanceof Term))
      throw new IllegalArgumentException("Only Term instances accepted as a key");

    Term termKey = (Term) key;
    // Sorts first if needed; for a repeated key, only the entry found by the search gets the new
    // value, and the old value is returned.
    int index = getIndex(termKey);
    if (index >= 0)
      return entries[index].setValue(value);

    TermMapEntry[] newEntries = new TermMapEntry[entries.length + 1];
    System.arraycopy(entries, 0, newEntries, 0, entries.length);
    newEntries[entries.length] = new TermMapEntry((Term) key, value);
    // For keys [1,3], putting 2 gives [1,3,2] with sorted false, and the next getIndex sorts it to
    // [1,2,3].
    sorted = false;
    entries = newEntries;
    return null;
  }
}
