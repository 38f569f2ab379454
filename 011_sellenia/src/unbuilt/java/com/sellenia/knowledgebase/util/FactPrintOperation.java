package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactOperation;

import java.io.PrintStream;

/**
 * A {@link com.sellenia.knowledgebase.FactOperation} that prints them
 * on a {@link PrintStream}.
 */
public class FactPrintOperation implements FactOperation {

    private PrintStream out;

    public FactPrintOperation(PrintStream out) {
        super();
        this.out = out;
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.FactOperation#perform(com.sellenia.knowledgebase.Fact)
     */
    public boolean perform(Fact fact) {
        // Always returns true, so every fact is printed, one per line via toString().
        out.println(fact);
        return true;
    }

}
