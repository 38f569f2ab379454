/*
 * Prints a knowledge base view as tab-separated text on a print stream, either one line per tuple
 * or a header of variables followed by value rows.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.TupleOperation;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * Knowledgebase related utility methods
 */
public class KnowledgeBaseUtils {

    public static void printView(KnowledgeBaseView kbView, PrintStream out) {
        for (Iterator iter = kbView.getTuples().iterator(); iter.hasNext();)
            printTuple((Tuple) iter.next(), kbView, out);
    }

    /**
     * Writes the view's variables as a header line, then one line of values per tuple visited by
     * forEachTuple; perform returns true, so no tuple is skipped.
     */
    public static void printValues(KnowledgeBaseView kbView, final PrintStream out) {
        Variable[] vars = kbView.getVariables();
        final int d = vars.length;
        for (int i = 0; i < d; i++) {
            if (i > 0)
                out.print("\t");
            out.print(vars[i]);
        }
        out.println();

        kbView.forEachTuple(new TupleOperation() {
            public boolean perform(Tuple tuple) {
                for (int i = 0; i < tuple.size(); i++) {
                    Value val = tuple.getValue(i);
                    if (i > 0)
                        out.print("\t");
                    out.print(val);
                }
                out.println();
                return true;
            }

        });
    }

    /**
     * Prints a tuple's string values tab-separated on one line; a tuple with zero or fewer
     * dimensions prints nothing, not even a line break.
     */
    public static void printTuple(Tuple tuple, KnowledgeBaseView kbView, PrintStream out) {
        int dimensions = tuple.getDimensions();
        if (dimensions <= 0)
            return;
        out.print(tuple.getStringValue(0));
        for (int i = 1; i < dimensions; i++) {
            out.print("\t" + tuple.getStringValue(i));
        }
        out.println();
    }

}
