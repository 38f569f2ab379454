package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.value.UniqueValue;

import java.util.Iterator;
import java.util.Map;

/**
 * Deletes a UniqueValue from the knowledge base.
 */
public class DeleteUniqueValue implements KnowledgeBaseOperation {
	protected UniqueValue unique;
	/**
	 * @return the UniqueValue to be deleted.
	 */
	public UniqueValue getUniqueValue() {
		return unique;
	}
	/**
	 * Constructor
	 * @param unique UniqueValue to be deleted.
	 */
	public DeleteUniqueValue(UniqueValue unique) {
		this.unique = unique;
	}
	/**
	 * Removes the facts which assign the UniqueValue
	 * into the variable.
	 * @param variable variable whose facts are removed.
	 * @param knowledgeBase to be removed from.
	 */
	protected void deleteFacts(
        Variable variable,
		KnowledgeBase knowledgeBase) {
		// Removes the single chain that assigns this unique value to the given variable.
		knowledgeBase.remove(new AssignmentChain(variable, unique));
	}

	/**
	 * Performs the deletion of the UniqueValue, its facts,
	 * its grouping memberships and its properties.
	 * 
	 * @param knowledgeBase to be deleted from UniqueValue.
	 * @param transaction the current transaction.
	 */
	public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
		// The properties must be read before removeProperties at the end, which discards them.
		Map props = knowledgeBase.getProperties(unique);

		Iterator iter = props.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			Variable var = (Variable) e.getKey();
			
			Value val = (Value) e.getValue();
			// Only properties that point back at the unique itself (for example, those set by
			// GetUnique's putSelf) lead to deleting facts and group memberships.
			if (val.equals(unique)) {
				// also all facts which assign UniqueValue 
				// into a variable are deleted.
				deleteFacts(var, knowledgeBase);
				
				// Excludes Unique value from those
				// value groups where it belongs to.
				Map groupings =  knowledgeBase.getGroupings();
				// Every grouping is scanned, and the value is excluded only from those bound to
				// the matching variable.
				Iterator gIter = groupings.values().iterator();
				while (gIter.hasNext()) {
					ValueGrouping grouping = (ValueGrouping) gIter.next();
					if (grouping.getVariable().equals(var)) {
						grouping.doExcludeValue(unique);
					}
				}
			}
		}
		// Removes the properties of the deleted
		// UniqueValue itself.
		knowledgeBase.removeProperties(unique);
	}
}
