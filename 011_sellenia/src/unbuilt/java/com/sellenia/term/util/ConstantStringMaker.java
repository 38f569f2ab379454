/*
 * Yields the same fixed string for every TermMap, for use as a literal part inside composite
 * makers.
 */
package com.sellenia.term.util;

import com.sellenia.term.TermMap;

public class ConstantStringMaker implements StringMaker {

   private String str;

   public ConstantStringMaker(String str) {
      this.str = str;
   }

   public String getString(TermMap index) {
      return str;
   }

   public String toString() {
      return "'" + str + "'";
   }

}
