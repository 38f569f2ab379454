/*
 * Keeps the list of property listeners for a unique value manager and fans property events out to
 * them, leaving storage, lookup and printing of unique properties to subclasses. A subclass
 * changes a property and then calls firePropertyAdded, firePropertyChanged or firePropertyRemoved.
 * Each of these hands the event to every registered listener in registration order. Every access
 * to the listener list, including the fan-out loops, synchronizes on the list itself, so
 * registration and firing from different threads take turns. getListeners gives other code, such
 * as a notification buffer, a snapshot array of the listeners at that moment.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.UniqueValueManager;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class for classes that implement the unique value manager.
 * This class can also be used to implement a wrapper for a unique value
 * manager.
 **/
public abstract class AbstractUniqueValueManager implements UniqueValueManager {
    
    /*-------------------------------------------------------------------------
     * Instance fields   
     *------------------------------------------------------------------------*/
    
    protected List              listeners = new LinkedList();
    
    /*-------------------------------------------------------------------------
     * Implementation of UniqueValueManager-methods
     *------------------------------------------------------------------------*/
    
    public void addPropertyListener(PropertyListener listener) {
        // The list object itself is the lock, shared with the fire methods and getListeners; a
        // listener added while another thread is firing waits until that fan-out ends.
        synchronized (listeners) {
            // There is no duplicate check, so registering the same listener twice makes it receive
            // each event twice.
            listeners.add(listener);
        }
    }
    
    public void removePropertyListener(PropertyListener listener) {
        synchronized (listeners) {
            // LinkedList.remove drops only the first equal entry, so a listener registered twice
            // still gets each event once after one removal; removing an unregistered listener does
            // nothing.
            listeners.remove(listener);
        }
    }
    
    public void firePropertyAdded(UniqueValue unique,
            Variable variable,
            Value value){
        // The lock is held while every listener runs, so a slow listener delays all registration
        // and firing on this manager.
        synchronized (listeners) {
            // The iterator is fail-fast: a listener that adds or removes listeners from inside its
            // callback, on the same thread, makes the next call to next throw
            // ConcurrentModificationException.
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                PropertyListener listener = (PropertyListener) i.next();
                // An exception thrown by a listener ends the loop, so listeners after it do not
                // get this event.
                listener.propertyAdded(unique, variable, value);
            }
        }
    }
    
    public void firePropertyRemoved(UniqueValue unique,
            Variable variable,
            Value  value){
        synchronized (listeners) {
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                PropertyListener listener = (PropertyListener) i.next();
                listener.propertyRemoved(unique, variable, value);
            }
        }
    }

    /**
     * Returns a fresh array copied under the lock; later registrations or removals do not change
     * it, and an empty list gives an empty array.
     */
    public PropertyListener[] getListeners() {
        synchronized (listeners) {
            return (PropertyListener[]) listeners.toArray(new PropertyListener[0]);
        }
    }

    public void firePropertyChanged(UniqueValue unique,
            Variable   variable,
            Value      oldValue,
            Value      newValue){
        // Follows the same locking and ordering rules as the add and remove fan-outs; both values
        // are forwarded as given, and no comparison is done here.
        synchronized (listeners) {
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                PropertyListener listener = (PropertyListener) i.next();
                listener.propertyChanged(unique, variable, oldValue, newValue);
            }
        }
    }
    
    /*-------------------------------------------------------------------------
     * Abstract-methods to be implemented by subclasses
     *------------------------------------------------------------------------*/

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#createUniqueValue(boolean)
     */
    public abstract UniqueValue createUniqueValue(boolean persistent);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#setProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public abstract void setProperty(UniqueValue unique, Variable variable, Value value);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#setProperties(com.sellenia.knowledgebase.value.UniqueValue, AssignmentChain)
     */
    public abstract void setProperties(UniqueValue unique, AssignmentChain assignments);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#removeProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable)
     */
    public abstract boolean removeProperty(UniqueValue unique, Variable variable);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#removeProperties(com.sellenia.knowledgebase.value.UniqueValue)
     */
    public abstract boolean removeProperties(UniqueValue unique);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#getProperty(com.sellenia.knowledgebase.value.UniqueValue, Variable)
     */
    public abstract Value getProperty(UniqueValue unique, Variable variable);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#getProperties(com.sellenia.knowledgebase.value.UniqueValue)
     */
    public abstract Map getProperties(UniqueValue unique);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#findUnique(Variable, Value)
     */
    public abstract UniqueValue findUnique(Variable variable, Value value);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#findUnique(AssignmentChain)
     */
    public abstract UniqueValue findUnique(AssignmentChain constraints);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#forEachUnique(ValueOperation)
     */
    public abstract boolean forEachUnique(ValueOperation oper);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#printUniqueProperties(java.io.PrintStream)
     */
    public abstract void printUniqueProperties(PrintStream out);

    /**
     * @see com.sellenia.knowledgebase.UniqueValueManager#printUniqueProperties(com.sellenia.knowledgebase.value.UniqueValue, java.io.PrintStream)
     */
    public abstract void printUniqueProperties(UniqueValue unique, PrintStream out);
}
