/*
 * Logical OR over conjunctions. Together with TermConjunction and TermPredicate it forms an OR of
 * ANDs of predicates, and the whole expression is evaluated against one TermMap.
 */
package com.sellenia.term.statement;

import com.sellenia.term.TermMap;

public class TermDisjunction implements TermStatement {

   private final static TermConjunction[] NO_CONJUNCTIONS = {};
   private TermConjunction[] conjunctions;

   public TermDisjunction() {
      conjunctions = NO_CONJUNCTIONS;
   }

   public TermDisjunction(TermConjunction[] conjunctions) {
      this.conjunctions = conjunctions != null
                          ? conjunctions
                          : NO_CONJUNCTIONS;
   }

   public boolean evaluate(TermMap termMap) {
      // The explicit check is needed, because the loop would otherwise fall through to false with
      // nothing to test.
      if (conjunctions.length == 0) {
         // Empty disjunctions are always true
         return true;
      }
      // Returns as soon as one conjunction holds; e.g. with conjunctions false, true, false, the
      // third is never evaluated.
      for (int i = 0; i < conjunctions.length; i++) {
         if (conjunctions[i].evaluate(termMap)) {
            return true;
         }
      }
      return false;
   }

   public TermConjunction[] getConjunctions() {
      return conjunctions;
   }

   /**
    * Joins conjunctions with '|' inside an extra pair of parentheses, e.g. "(((a=1))|((b=2)))".
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("(");
      for (int i = 0; i < conjunctions.length; i++) {
         if (i > 0) {
            buf.append('|');
         }
         buf.append(conjunctions[i].toString());
      }
      buf.append(")");
      return buf.toString();
   }

}
