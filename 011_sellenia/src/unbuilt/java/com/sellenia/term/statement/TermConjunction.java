/*
 * Logical AND over term predicates, each tested against the same TermMap.
 */
package com.sellenia.term.statement;

import com.sellenia.term.TermMap;

public class TermConjunction implements TermStatement {

   /**
    * Shared empty array, so predicates is never null and loops need no null check.
    */
   private final static TermPredicate[] NO_PREDICATES = {};
   private TermPredicate[] predicates;

   public TermConjunction() {
      predicates = NO_PREDICATES;
   }

   public TermConjunction(TermPredicate[] predicates) {
      this.predicates = predicates != null
                        ? predicates
                        : NO_PREDICATES;
   }

   public TermPredicate[] getPredicates() {
      return predicates;
   }

   /**
    * Stops at the first false predicate; with no predicates the loop never runs and the result is
    * true.
    */
   public boolean evaluate(TermMap termMap) {
      for (int i = 0; i < predicates.length; i++) {
         if (!predicates[i].evaluate(termMap)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Renders as predicates joined by '&' inside parentheses, e.g. "((a=1)&(b=2))"; an empty
    * conjunction renders "()".
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("(");
      for (int i = 0; i < predicates.length; i++) {
         if (i > 0) {
            buf.append('&');
         }
         buf.append(predicates[i].toString());
      }
      buf.append(")");
      return buf.toString();
   }

}
