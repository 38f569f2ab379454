/*
 * Upper-cases the string made by a wrapped StringMaker, passing null through unchanged.
 */
package com.sellenia.term.util;

import com.sellenia.term.TermMap;

public class UpperCaseStringMaker implements StringMaker {

   private StringMaker strMaker;

   public UpperCaseStringMaker(StringMaker strMaker) {
      this.strMaker = strMaker;
   }

   public String getString(TermMap index) {
      String str = strMaker.getString(index);
      if (str != null) {
         // String.toUpperCase uses the default locale, so the output can vary with the platform
         // locale.
         str = str.toUpperCase();
      }
      return str;
   }

   public String toString() {
      return "uppercase(" + strMaker + ")";
   }

}
