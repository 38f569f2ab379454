package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.TupleOperation;
import com.sellenia.knowledgebase.Value;

/**
 * This class implements a {@link TupleOperation} that is used to find
 * whether there exists a tuple that is specified by the value and an index
 * of the value.
 */
public class TupleFinder implements TupleOperation {

    /** The Tuple found. **/
    private Tuple found = null;
    /** The searched index. **/
    private int index;
    /** The searched value. **/
    private Value value;
    
    /**
     * Checks whether there exists a Tuple in kbView that has the value value
     * in it's index.
     * 
     * @param kbView The view that possibly contains the searched Tuple.
     * @param index The index inside the Tuples in question.
     * @param value The value that is searched for as a Tuple's value at the
     * index index.
     * @return The Tuple that has the value at the index. Returns null if no
     * such Tuple exists in the view.
     */
    public synchronized Tuple findTuple(KnowledgeBaseView kbView, int index, Value value) {
        // The fields carry the query into perform. The method is synchronized so concurrent
        // searches on one instance cannot overwrite each other's index, value or result.
        this.index = index;
        this.value = value;
        found = null;
        kbView.forEachTuple(this);
        return found;
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.TupleOperation#perform(com.sellenia.knowledgebase.Tuple)
     */
    public boolean perform(Tuple tuple) {
        if (found != null)
            // One has been found, the rest of the loops are unnecessary.
            // Abort calling.
            return false;
        // The tuple's value is the receiver of equals; only the first match in forEachTuple order
        // is returned.
        if (tuple.getValue(index).equals(value)) {
            // A Tuple answering to the request has been found.
            // Remember it and abort calling.
            found = tuple;
            return false;
        }
        // The searched Tuple wasn't found yet. Continue looping though the
        // list.
        return true;
    }

}
