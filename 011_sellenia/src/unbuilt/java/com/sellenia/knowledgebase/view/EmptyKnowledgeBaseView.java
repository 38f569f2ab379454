/*
 * Implements the view interface with no tuples and no effects: listener, sort, freeze and change
 * calls do nothing, and queries return empty, zero, true or null. Only getVariables and
 * getVariableIndex use the optional variables array.
 */
package com.sellenia.knowledgebase.view;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewListener;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.TupleOperation;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

import java.util.Collections;
import java.util.List;

public class EmptyKnowledgeBaseView implements KnowledgeBaseView {

	private Variable[] variables;
	/**
	 * The shared instance has no variables, so getVariables returns null and getVariableIndex
	 * returns -1.
	 */
	public static final EmptyKnowledgeBaseView instance = new EmptyKnowledgeBaseView();

	public EmptyKnowledgeBaseView() {
	}
	
	public EmptyKnowledgeBaseView(Variable [] variables) {
		this.variables = variables;
	}
	
	public void addListener (KnowledgeBaseViewListener listener) {
	}

    public void addListenerUnsafe (KnowledgeBaseViewListener listener) {
    }

	public void removeListener (KnowledgeBaseViewListener listener) {
	}
	
	public Variable[] getVariables () {
		return variables;
	}

	public List getTuples () {
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Returns true because op is never run, matching what the list-backed view returns for an
	 * empty list.
	 */
	public boolean forEachTuple (TupleOperation op) {
		return true;
	}
	
	public int size () {
		return 0;
	}

	public void sort (int column) {}

	public boolean isColumnEditable (int index) {
		return false;
	}
	
	public int getVariableIndex(Variable var) {
		if (variables != null) {
			for (int i = 0; i < variables.length; i++) {
				if (variables[i].equals(var)) return i;
			}
		}
		return -1;
	}

    /**
     * Returns null even when variables were given.
     */
    public Variable getVariable(String name) {
        return null;
    }

    public ValueDomain getValueDomain (int index) {
        return null;
    }

    public ValueDomain getTupleValueDomain(int index) {
        return null;
	}

	public void freeze () {
	}

	public void requestChange(Tuple theTuple, int i, Value newValue) {
	}

}
