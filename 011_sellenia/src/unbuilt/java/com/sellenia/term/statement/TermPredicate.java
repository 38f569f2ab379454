/*
 * Tests one term of a TermMap against a filter. It holds when any value stored under the term
 * passes.
 */
package com.sellenia.term.statement;

import com.sellenia.term.Term;
import com.sellenia.term.TermMap;
import com.sellenia.util.filter.PredicateFilter;
import com.sellenia.util.filter.PredicateTypes;

public class TermPredicate implements TermStatement {

   private Term term;
   private PredicateFilter filter;

   public TermPredicate(Term term, PredicateFilter filter) {
      this.term = term;
      this.filter = filter;
   }

   /**
    * getAll may return several values for the term; the first accepted one settles the result, and
    * no values at all means false.
    */
   public boolean evaluate(TermMap termMap) {
      Object[] candidates = termMap.getAll(term);
      for (int i = 0; i < candidates.length; i++) {
         if (filter.accept(candidates[i])) {
            return true;
         }
      }
      return false;
   }

   public Term getTerm() {
      return term;
   }

   public PredicateFilter getFilter() {
      return filter;
   }

   /**
    * The operator text is looked up by the filter's predicate type, used as an index into
    * PredicateTypes.predicateStrings, and placed between the term and the filter's value.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("(");
      buf.append(term);
      buf.append(PredicateTypes.predicateStrings[filter.getPredicateType()]);
      buf.append(filter.getValue());
      buf.append(")");
      return buf.toString();
   }

}
