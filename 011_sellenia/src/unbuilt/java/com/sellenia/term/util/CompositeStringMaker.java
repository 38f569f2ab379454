/*
 * Concatenates the strings of child makers, in the order they were added, into one string per
 * TermMap.
 */
package com.sellenia.term.util;

import com.sellenia.term.TermMap;

import java.util.ArrayList;

public class CompositeStringMaker implements StringMaker {

   /**
    * Holds StringMaker instances; getString casts each element when it reads it.
    */
   private ArrayList children = new ArrayList();

   public CompositeStringMaker() {
   }

   public void addChild(StringMaker strMaker) {
      children.add(strMaker);
   }

   public int getChildCount() {
      return children.size();
   }

   /**
    * A single null child result makes the whole result null, so a missing part never yields a
    * partial string; with no children the result is "".
    */
   public String getString(TermMap index) {
      StringBuffer buf = new StringBuffer(17);
      for (int i = 0; i < children.size(); i++) {
         String str = ((StringMaker) children.get(i)).getString(index);
         if (str == null) {
            return null;
         }
         buf.append(str);
      }
      return buf.toString();
   }

   /**
    * Shows the structure, e.g. "'id-'+[term]".
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < children.size(); i++) {
         if (i > 0) {
            buf.append('+');
         }
         buf.append(children.get(i));
      }
      return buf.toString();
   }

}
