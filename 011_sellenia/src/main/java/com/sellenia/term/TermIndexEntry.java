/*
 * A key and String value pair that is ordered only by key, while equality needs both key and value
 * to match. hashCode uses the key alone, which fits with equals because equal entries have equal
 * keys. The value can be replaced after construction, and the key cannot.
 */
package com.sellenia.term;

/**
 * A {@link Term}/String pair, used as an entry of a {@link TermIndex}.
 */
public class TermIndexEntry implements Comparable {
  private Term key;
  private String value;

  /**
   * Leaves key null, so hashCode, equals and compareTo throw NullPointerException until a key is
   * set.
   */
  public TermIndexEntry() {
  }

  public TermIndexEntry(Term key, String value) {
    this.key = key;
    this.value = value;
  }

  public Term getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public int hashCode() {
    return key.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TermIndexEntry))
      return false;
    TermIndexEntry e = (TermIndexEntry) obj;
    return key.equals(e.key) && value.equals(e.value);
  }

  public int compareTo(Object obj) {
    return key.compareTo(((TermIndexEntry) obj).key);
  }

  public String toString() {
    return key + "=" + value;
  }

  /**
   * Returns the previous value so that Map.Entry.setValue can return it.
   */
  public String setValue(String newValue) {
    String oldValue = value;
    value = newValue;
    return oldValue;
  }
}
