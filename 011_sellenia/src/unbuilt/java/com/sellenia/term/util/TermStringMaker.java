/*
 * Turns the value stored under one term of a TermMap into text, using that term's field coding.
 */
package com.sellenia.term.util;

import com.sellenia.coding.Coding;
import com.sellenia.coding.FieldCoding;
import com.sellenia.term.Term;
import com.sellenia.term.TermMap;

public class TermStringMaker implements StringMaker {

   private Term term;
   private FieldCoding coding;

   /**
    * Resolves the term's field coding once, at construction, so getString performs no lookup.
    */
   public TermStringMaker(Term term, Coding codings) {
      this.term = term;
      this.coding = codings.getFieldCoding(term);
   }

   public TermStringMaker(Term term, FieldCoding coding) {
      this.term = term;
      this.coding = coding;
   }

   /**
    * A missing value gives null rather than a string; inside a CompositeStringMaker that makes the
    * whole composite null.
    */
   public String getString(TermMap index) {
      Object val = index.get(term);
      return val != null
             ? coding.toString(val)
             : null;
   }

   public String toString() {
      return "[" + term + "]";
   }

}
