package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;

import java.io.PrintStream;

/**
 * A {@link com.sellenia.knowledgebase.AssignmentChainOperation} that prints
 * chains to a specified {@link PrintStream}.
 */
public class ChainPrintOperation implements AssignmentChainOperation {

    private PrintStream out;

    /**
     * Construct a ChainPrintOperation with the specified print stream.
     * 
     * @param out The print stream to which the chains should be printed.
     */
    public ChainPrintOperation(PrintStream out) {
        // The stream is only printed to, never flushed or closed here.
        this.out = out;
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.AssignmentChainOperation#perform(com.sellenia.knowledgebase.AssignmentChain)
     */
    public boolean perform(AssignmentChain chain) {
        // Each chain goes on its own line via toString(); always returning true means printing
        // never stops the traversal early.
        out.println(chain);
        return true;
    }

}
