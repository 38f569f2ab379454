package com.sellenia.term;

import com.sellenia.util.NumberUtil;

/**
 * A <code>Term</code> represents something spoken in a vocabulary, such as the
 * identifier of an API function, parameter name or type.
 */
public class Term implements Comparable {
  private short id;

  /**
   * Constructs a term with 0 ID.
   */
  public Term() {
    id = 0;
  }

  /**
   * Constructs a term from the given ID.
   * 
   * @param id
   *          ID of the term.
   */
  public Term(short id) {
    this.id = id;
  }

  /**
   * Constructs a term from the given vocabulary and term ID.
   * 
   * @param vocabularyID
   *          ID of the vocabulary
   * @param termID
   *          ID of the term within the vocabulary
   */
  public Term(short vocabularyID, short termID) {
    // The vocabulary goes in the high byte and the term in the low byte: vocabulary 3 and term
    // 0x2a give id 0x032a.
    id = (short) (vocabularyID << 8 | termID);
  }

  /**
   * Constructs a term from the given vocabulary and term ID.
   * 
   * @param vocabularyID
   *          ID of the vocabulary
   * @param termID
   *          ID of the term within the vocabulary
   */
  public Term(int vocabularyID, int termID) {
    this((short) vocabularyID, (short) termID);
  }

  /**
   * Gets ID of this term.
   */
  public short getID() {
    return id;
  }

  /**
   * Gets ID of the vocabulary this term represents.
   * 
   * @see #getTermID()
   */
  public short getVocabularyID() {
    // Unsigned high byte of the id, 0 to 255.
    return (short) (NumberUtil.toUnsignedInt((byte) (id >> 8)) & 0xff);
  }

  /**
   * Returns term ID within a vocabulary.
   * 
   * @see #getVocabularyID()
   */
  public short getTermID() {
    // Unsigned low byte, 0 to 255, so id 0x01ff yields 255 rather than -1.
    return (short) NumberUtil.toUnsignedInt((byte) (id & 0xff));
  }

  public int hashCode() {
    return id;
  }

  public boolean equals(Object obj) {
    if (obj instanceof Term) {
      Term f = (Term) obj;
      return (f.id == id);
    }
    return false;
  }

  public int compareTo(Object obj) {
    Term f = (Term) obj;
    // Shorts are widened to int, so the difference cannot overflow. Order follows the signed id.
    return id - f.id;
  }

  public String toStringOld() {
    return Integer.toHexString(getVocabularyID()) + ":" + Integer.toHexString(getTermID());
  }

  /**
   * Each byte is written as at most two lowercase hex digits, without a leading zero: vocabulary 9
   * and term 0x1f print "9:1f", and vocabulary 0 prints "0".
   */
  public String toString() {
    StringBuffer buf = new StringBuffer(8);
    short vID = getVocabularyID();
    short tID = getTermID();
    int c1, c2;

    c1 = vID / 16;
    c2 = vID % 16;
    if (c1 < 10) {
      if (c1 != 0) // hide 0 as the first char (i.e., 09 = 9)
        buf.append((char) ('0' + c1));
    } else {
      buf.append((char) ('a' + c1 - 10));
    }
    if (c2 < 10) {
      buf.append((char) ('0' + c2));
    } else {
      buf.append((char) ('a' + c2 - 10));
    }

    buf.append(":");

    c1 = tID / 16;
    c2 = tID % 16;
    if (c1 < 10) {
      if (c1 != 0) // hide 0 as the first char (i.e., 09 = 9)
        buf.append((char) ('0' + c1));
    } else {
      buf.append((char) ('a' + c1 - 10));
    }
    if (c2 < 10) {
      buf.append((char) ('0' + c2));
    } else {
      buf.append((char) ('a' + c2 - 10));
    }

    return buf.toString();
  }

  public static void main(String[] args) {
    // Vocabulary 0 and term 255, printed as "0:ff" by both methods.
    Term t = new Term((short) 255);
    System.out.println(t.toString());
    System.out.println(t.toStringOld());
  }
}
