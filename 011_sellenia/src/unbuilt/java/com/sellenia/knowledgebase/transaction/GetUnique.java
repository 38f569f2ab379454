package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;
import com.sellenia.knowledgebase.value.UniqueValue;

/**
 * Gets a UniqueValue which has properties defined by
 * specified constraints. If such a value is found, it
 * is returned. Otherwise a new UniqueValue is created,
 * constraints are set as properties, the new UniqueValue
 * is put into itself if a variable for that is given
 * (unique is also a value), a creation event is recorded
 * into transaction and the new UniqueValue is returned.
 */
public class GetUnique implements KnowledgeBaseOperation {
	/**
	 * When constraints are non-null they take precedence, and variable and value are ignored in
	 * perform.
	 */
	protected AssignmentChain constraints;

	protected Variable variable;
	protected Value value;

	protected Variable putSelf;
	protected AssignmentChain setTheseProperties;
	protected boolean persistent;
	/**
	 * Constructor
	 * @param constraints set of properties (pairs of variable-value)
	 * the searched value must have.
	 * @param putSelf put into itself with this variable. <code>null</code>
	 * means that the UniqueValue is not put into itself.
	 * @param persistent create a persistent Unique Value
	 */
	public GetUnique(AssignmentChain constraints, Variable putSelf, boolean persistent) {
		// setTheseProperties stays null, so a newly created value gets only the constraints and
		// the optional self property.
		this.constraints = constraints;
		this.putSelf = putSelf;
		this.persistent = persistent;
	}

	/**
	 * Constructor
	 * @param putSelf put into itself with this variable. <code>null</code>
	 * means that the UniqueValue is not put into itself.
	 * @param variable condition variable
	 * @param value condition value
	 * @param setTheseProperties properties to be added when created new unique value
	 * @param persistent create a persistent Unique Value
	 */
	public GetUnique(Variable variable, Value value, AssignmentChain setTheseProperties, Variable putSelf, boolean persistent) {
		// constraints stays null, so perform searches by this single variable and value pair.
		this.variable = variable;
		this.value = value;
		this.putSelf = putSelf;
		this.setTheseProperties = setTheseProperties;
		this.persistent = persistent;
	}
	/**
	 * Constructor
	 * @param constraints set of properties the searched value must have.
	 * @param setTheseProperties properties to be added when created new unique value
	 * @param putSelf put into itself with this variable, if not <code>null</code>.
	 * @param persistent create a persistent Unique Value
	 */
	public GetUnique(AssignmentChain constraints, AssignmentChain setTheseProperties, Variable putSelf, boolean persistent) {
		this.constraints = constraints; 
		this.putSelf = putSelf;
		this.setTheseProperties = setTheseProperties; 
		this.persistent = persistent;
	}


	/**
	 * @see com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation#perform(
	 * com.sellenia.knowledgebase.KnowledgeBase, 
	 * com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction)
	 */
	public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
		KnowledgeBaseImp kb = (KnowledgeBaseImp) knowledgeBase;
		UniqueValue unique = null;
		// Both branches follow the same steps: find; if absent, create, set the search properties,
		// then the extra properties, then the self property, then record the event.
		if (constraints != null) {
			// Searches a UniqueValue with specified constraints.
			unique = kb.findUnique(constraints);
			// A value that was found is returned unchanged: no properties are added, nothing is
			// put into itself and no event is recorded.
			if (unique == null) {
				//Unique value not found -> must create a new Unique value.
				unique = kb.createUniqueValue(persistent);
				// The search properties are set first, so a later findUnique with the same
				// constraints locates this value.
				kb.setProperties(unique, constraints);
				if (setTheseProperties != null) {
					// The extra properties are applied after the constraints.
					kb.setProperties(unique, setTheseProperties);
				}
				putSelf(unique, kb);
				// Only newly created values produce a UniqueValueCreated event.
				transaction.addEvent(new UniqueValueCreated(unique));
			}
		} else {
			// Enforced only when assertions are enabled.
			assert variable != null && value != null; // Condition variable and value
			                                               // must be defined, if there is
			                                               // no constraint.
			unique = kb.findUnique(variable, value);
			if (unique == null) {
				//Unique value not found -> must create a new Unique value.
				unique = kb.createUniqueValue(persistent);
				kb.setProperty(unique, variable, value);
				if (setTheseProperties != null) {
					kb.setProperties(unique, setTheseProperties);
				}
				putSelf(unique, kb);	
				transaction.addEvent(new UniqueValueCreated(unique));
			}
		}
		// Sets return value.
		transaction.setData(unique);
	}
	/**
	 * Sets the UniqueValue as its own property, if a variable for that is given.
	 * @param unique the UniqueValue
	 * @param kb the knowledge base
	 */
	private void putSelf(UniqueValue unique, KnowledgeBaseImp kb) {
		if (putSelf != null) {
			// Makes the unique a property value of itself; DeleteUniqueValue relies on such
			// self-references to find the facts and groupings to clear.
			kb.setProperty(unique, putSelf, unique);
		}
	}
}
