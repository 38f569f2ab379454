/*
 * Keeps the properties of unique values in memory as a map from each unique to its own map from
 * variable to value, and reports every change to the listeners kept by the base class. A change
 * compares the new value with the one it replaces to choose an added event, a changed event or no
 * event. Removals fire one removed event per dropped value. Lookups scan all uniques and match
 * either a single property or a chain of assignments, returning the first hit in hash map order.
 * Every method except the two print methods synchronizes on the outer map, and events fire while
 * that lock is held.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.Assignment;
import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements UniqueValueManager that stores the properties of unique
 * values into memory.
 */
public class DefaultUniqueValueManager extends AbstractUniqueValueManager {
    
    /**************************************************************************
     * fields
     **************************************************************************/
    private Map            uniqueProperties;
    /**
     * Persistent ids count up from 1; see createUniqueValue.
     */
    private int            nextPersistentUniqueID    = 0;
    /**
     * Non-persistent ids count down from -1, so the two kinds do not share a number while neither
     * counter overflows.
     */
    private int            nextNonPersistentUniqueID = 0;    
    
    /**************************************************************************
     * constructors
     **************************************************************************/
    public DefaultUniqueValueManager() {
        // Maps each unique to its property map; this map is also the lock for every synchronized
        // method here.
        uniqueProperties = new HashMap();
    }

    public DefaultUniqueValueManager(KnowledgeBaseImp knowledgeBase) {
        uniqueProperties = new HashMap();
    }

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#createUniqueValue(boolean)
     */
    public UniqueValue createUniqueValue(boolean persistent) {
        // Locking keeps two threads from getting the same id. Creating an id does not add the
        // unique to the store; it appears only once a property is set or getProperties is called.
        synchronized (uniqueProperties) {
            // Pre-increment and pre-decrement give a first persistent id of 1, then 2, and a first
            // non-persistent id of -1, then -2.
            if (persistent)
                return new UniqueValue(++nextPersistentUniqueID);
            else
                return new UniqueValue(--nextNonPersistentUniqueID);
        }
    }

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#setProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public void setProperty(UniqueValue unique, Variable variable, Value value) {
        synchronized (uniqueProperties) {
            // getProperties creates an empty map for an unseen unique, so setting a property
            // registers it.
            Map props = getProperties(unique);
            // put returns the replaced value, or null when the variable had none.
            Value oldValue = (Value)props.put(variable, value);
            if (oldValue != null) {
                // Writing an equal value fires nothing: setting colour red over red is silent,
                // while red over blue fires a change with old value blue and new value red.
                if (!oldValue.equals(value))
                    firePropertyChanged(unique, variable, oldValue, value);
            } else {
                // A value set for the first time fires an added event, not a change.
                firePropertyAdded(unique, variable, value);
            }
        }
    }
    
    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#setProperties(com.sellenia.knowledgebase.value.UniqueValue, AssignmentChain)
     */
    public void setProperties(UniqueValue unique, AssignmentChain assignments) {
        synchronized (uniqueProperties) {
            Map props = getProperties(unique);
            // Each assignment in the chain is applied in turn and fires its own event; a null
            // chain changes nothing but still registers the unique through getProperties.
            for (AssignmentChain chain = assignments; chain != null; chain = chain.getNext()) {
		        Assignment assignment = chain.getAssignment();
		        Value      newValue   = assignment.getValue();
		        // Assignments with a null value are skipped; they neither store nor remove the
		        // variable.
		        if (newValue != null) {
	                Value      oldValue   = (Value)props.put(assignment.getVariable(), assignment.getValue());
	                if (oldValue != null) {
	                    if (!oldValue.equals(newValue))
	                        firePropertyChanged(unique, assignment.getVariable(), oldValue, newValue);
	                } else {
	                    firePropertyAdded(unique, assignment.getVariable(), newValue);
	                }
		        }
            }
        }
    }
    
    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#removeProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable)
     */
    public boolean removeProperty(UniqueValue unique, Variable variable) {
        synchronized (uniqueProperties) {
            // Looked up directly rather than through getProperties, so removing from an unknown
            // unique does not create an empty entry.
            Map props = (Map)uniqueProperties.get(unique);
            if (props != null) {
                Value value = (Value)props.remove(variable);
                // Returns true only when a value was actually removed.
                if (value != null) {
                    firePropertyRemoved(unique, variable, value);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#removeProperties(com.sellenia.knowledgebase.value.UniqueValue)
     */
    public boolean removeProperties(UniqueValue unique) {
        synchronized (uniqueProperties) {
            Map props = (Map)uniqueProperties.get(unique);
            if (props != null) {
                // Every stored property gets its own removed event before the unique is dropped;
                // listeners run while the entries are still in the store.
                for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry e   = (Map.Entry)iter.next();
                    Variable  var = (Variable)e.getKey();                    
                    Value     val = (Value)e.getValue();
                    firePropertyRemoved(unique, var, val);
                }
                // Drops the unique itself, so hasUnique returns false afterwards.
                uniqueProperties.remove(unique);
                // Returns true even when the unique had an empty property map, such as one created
                // only by getProperty.
                return true;
            }
            return false;
        }
    }

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#getProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable)
     */
    public Value getProperty(UniqueValue unique, Variable variable) {
        synchronized (uniqueProperties) {
            // Goes through getProperties, so asking about an unknown unique registers it with an
            // empty map and returns null.
            Map props = getProperties(unique);
            return (Value)props.get(variable);
        }
    }
    
    public boolean hasUnique(UniqueValue unique){
    	synchronized(uniqueProperties){
    		// Also true for uniques whose property map is empty.
    		return uniqueProperties.containsKey(unique);
    	}
    }

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#getProperties(com.sellenia.knowledgebase.value.UniqueValue)
     */
    public Map getProperties(UniqueValue unique) {
        synchronized (uniqueProperties) {
            // Returns the live inner map, not a copy; changes a caller makes to it fire none of
            // the events that setProperty fires.
            Map props = (Map)uniqueProperties.get(unique);
            if (props == null) {
                props = new HashMap();
                uniqueProperties.put(unique, props);
            }
            return props;
        }
    }
    
    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#forEachUnique(ValueOperation)
     */
    public boolean forEachUnique(ValueOperation oper) {
        synchronized (uniqueProperties) {
            // Iterates over a copy of the outer map so the operation may add or remove uniques
            // without breaking the loop; the lock is reentrant for the same thread.
            for (Iterator i = new HashMap(uniqueProperties).keySet().iterator(); i.hasNext();) {
                // Stops at the first false and reports false; an empty store returns true.
                if (!oper.perform((Value)i.next()))
                    return false;
            }
            return true;
        }
    }
    
    /**
     * Find the unique with given property
     * 
     * @param propVar variable that must be bound for the unique
     * @return unique who has given property, <code>null</code> if not found
     */
    public UniqueValue findUnique(Variable propVar) {
        // A null value means any bound value matches.
        return findUnique(propVar, null);
    }
    
    /**
     * Find the unique with given property and value
     * 
     * @param propVar property to look for
     * @param propVal value of the property
     * @return unique who has given property and value, <code>null</code> if 
     *  not found
     */
    public UniqueValue findUnique(Variable propVar, Value propVal) {
        synchronized (uniqueProperties) {
            // Checked only when assertions are enabled.
            assert(propVar != null);
            for(Iterator iter = uniqueProperties.entrySet().iterator();iter.hasNext();){
                Map.Entry e     = (Map.Entry)iter.next();
                Map       props = (Map)e.getValue();
                Value     val   = (Value)props.get(propVar);
                // A variable with no stored value never matches; with propVal null, any stored
                // value matches. When several uniques match, hash map order decides which one is
                // returned.
                if (val != null && (propVal == null || val.equals(propVal)))
                    return (UniqueValue)e.getKey();
            }
            return null;
        }
    }
    
    /**
     * Find the one unique who matches given set of properties
     * 
     * @param constraints
     * @return unique matching the given constraints, null is returned if the
     *         unique is not found
     */
    public UniqueValue findUnique(AssignmentChain constraints) {
        synchronized (uniqueProperties) {
            for(Iterator iter = uniqueProperties.entrySet().iterator();iter.hasNext();){
                Map.Entry e     = (Map.Entry)iter.next();
                Map       props = (Map)e.getValue();   
                // A null constraint chain matches every unique, so the first unique in map order
                // is returned.
                if(matchProperties(constraints, props))
                    return (UniqueValue)e.getKey();
            }
            return null;
        }
    }
    
    /**
     * Finds all unique who matches given set of properties
     * 
     * @param constraints
     * @param oper operation to be called for every unique found
     * @return <code>true</code> if all uniques are found, <code>false</code> 
     *         if operation aborted
     */
    public boolean forEachUnique(AssignmentChain constraints, ValueOperation oper) {
        synchronized (uniqueProperties) {
            // Copying the outer map lets the operation change the store; the inner property maps
            // are not copied.
            for(Iterator iter = new HashMap(uniqueProperties).entrySet().iterator();iter.hasNext();){
                Map.Entry e     = (Map.Entry)iter.next();
                Map       props = (Map)e.getValue();   
                if(matchProperties(constraints, props)) {
                    // Returns false at the first operation call that returns false.
                    if (!oper.perform((Value)e.getKey()))
                        return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Help method to match properties to given constraints.
     * 
     * @param constraints
     * @param props
     * @return true, if given constraints are valid for given properties
     */
    private boolean matchProperties(AssignmentChain constraints, Map props) {
        for (AssignmentChain chain = constraints; chain != null; chain = chain.getNext()) {
            Assignment assignment = chain.getAssignment();
            Variable var     = assignment.getVariable();               
            Value    val     = assignment.getValue();
            Value    propVal = (Value)props.get(var);
            // Worked example: constraints size=10 and colour=null match a unique with size 10 and
            // colour red, but not one with size 12 or one with no colour.
            if(
                    propVal == null 
                    || (val != null && !propVal.equals(val)))
                return false;
        }
        // Reached when every assignment passed, including the case of an empty chain.
        return true;
    }
    
    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#printUniqueProperties(java.io.PrintStream)
     */
    public void printUniqueProperties(PrintStream out) {
        // Unlike the other methods, this one is not synchronized.
        for (Iterator iter = uniqueProperties.keySet().iterator(); iter.hasNext();){
            UniqueValue unique = (UniqueValue)iter.next();
            printUniqueProperties(unique, out);
        }
    }
    
    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#printUniqueProperties(com.sellenia.knowledgebase.value.UniqueValue, java.io.PrintStream)
     */
    public void printUniqueProperties(UniqueValue unique, PrintStream out) {
        out.println("UNIQUE: " + unique);
        // Uses getProperties, so printing an unknown unique adds it with an empty map and prints
        // only its header line.
        Map props = getProperties(unique);
        for (Iterator iter = props.entrySet().iterator(); iter.hasNext();){
            Map.Entry e = (Map.Entry)iter.next();
            Variable variable = (Variable)e.getKey();
            Value    value    = (Value)e.getValue();
            out.println("\t" + variable + " = " + value);
        }
    }
}
