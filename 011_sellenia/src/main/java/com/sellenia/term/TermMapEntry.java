/*
 * Pairs a Term key with an arbitrary value. Hashing and ordering use only the key. Equality needs
 * equal keys and equal values, and array values are compared element by element. toString prints
 * byte-array values as hex.
 */
package com.sellenia.term;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TermMapEntry implements Comparable {

   /**
    * Compared and hashed on its own, without the value.
    */
   private Term key;
   private Object value;

   public TermMapEntry() {
   }

   public TermMapEntry(Term key, Object value) {
      this.key = key;
      this.value = value;
   }

   public TermMapEntry(TermMapEntry entry) {
      this(entry.key, entry.value);
   }

   public Term getKey() {
      return key;
   }

   public Object getValue() {
      return value;
   }

   /**
    * Hashing only the key stays consistent with equals, because equal entries always have equal
    * keys.
    */
   public int hashCode() {
      return key.hashCode();
   }

   public boolean equals(Object obj) {
      if (!(obj instanceof TermMapEntry)) {
         return false;
      }
      TermMapEntry e = (TermMapEntry) obj;
      if (!key.equals(e.key)) {
         return false;
      }
      // The value's runtime class decides the comparison; with plain equals, two arrays with the
      // same contents would not match.
      if (value.getClass().isArray()) {
         // Arrays cannot be compared with equals
         return new EqualsBuilder()
               .append(value, e.value).isEquals();
      } else {
         return value.equals(e.value);
      }
   }

   public int compareTo(Object o) {
      // Casts without checking the type, so passing anything other than a TermMapEntry throws
      // ClassCastException.
      return key.compareTo(((TermMapEntry) o).key);
   }

   public String toString() {
      if (value instanceof byte[]) {
         StringBuffer buf = new StringBuffer();
         buf.append(key);
         buf.append("=");
         byte[] bytes = (byte[]) value;
         for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two lowercase hex digits, high nibble first; masking with 0xf drops
            // the sign bits, so byte -1 gives "f" and "f", printed as "ff".
            buf.append(Integer.toHexString((bytes[i] >> 4) & 0xf) + Integer.toHexString(bytes[i] & 0xf));
         }
         return buf.toString();
      } else {
         return key + "=" + value;
      }
   }

   public Object setValue(Object newValue) {
      Object oldValue = value;
      value = newValue;
      return oldValue;
   }

}
