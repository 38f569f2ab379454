/*
 * Reverts a group of undoable operations by calling undo on each in turn against the knowledge
 * base.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;

import java.util.List;

public class UndoOperation implements KnowledgeBaseOperation {
	
	private UndoableKnowledgeBaseOperation[] operations;
	
	public UndoOperation(List undoables) {
		// The list is copied into an array here, so later list changes don't affect this
		// operation; an element of another type makes toArray throw ArrayStoreException.
		operations = (UndoableKnowledgeBaseOperation[]) undoables.toArray(
				new UndoableKnowledgeBaseOperation[undoables.size()]);
	}
	
	public void perform(KnowledgeBase knowledgeBase,
			KnowledgeBaseTransaction transaction) {
		// Undo runs in list order, first element first; an empty list does nothing.
		for (int i = 0; i < operations.length; i++) {
			operations[i].undo(knowledgeBase);
		}
	}
}
