/*
 * A view whose tuples are supplied directly through public addTuple overloads; the single-argument
 * form adds without notifying listeners.
 */
package com.sellenia.knowledgebase.view;

import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

public class FixedKnowledgeBaseView extends AbstractKnowledgeBaseView {

    public FixedKnowledgeBaseView(Variable[] variables) {
        this(variables, null);
    }

    public FixedKnowledgeBaseView(Variable[] variables, ValueDomain[] domains) {
        super(variables, domains);
    }

    public Tuple addTuple (Value[] values) {
        return super.addTuple(values, false);
    }

    public TupleImp addTuple(Value[] values, boolean notify) {
        return super.addTuple(values, notify);
    }

	public void freeze () {
	}

	/**
	 * Writes the value straight into the tuple; the cast throws ClassCastException for a tuple
	 * that is not a TupleImp.
	 */
	public void requestChange (Tuple tuple, int index, Value newValue) {
		((TupleImp)tuple).setInternalValue(index, newValue);
	}
}
