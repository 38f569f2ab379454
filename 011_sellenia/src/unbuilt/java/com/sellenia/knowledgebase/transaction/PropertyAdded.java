/*
 * Records that a property was added. perform hands unique, variable and value to each
 * PropertyListener. undo removes that property from the knowledge base again.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.monitor.OperationsPerSecondWatch;

public class PropertyAdded
        extends OrderedNotification implements UndoableKnowledgeBaseOperation {

    private UniqueValue unique;
    private Variable variable;
    private Value value;
    /**
     * Static, so all instances share it; each perform adds one operation per listener notified.
     */
    private static OperationsPerSecondWatch watchDog = new OperationsPerSecondWatch(
            "PropertyAdded/sec", 0, 1000, 1000, 2000);

    public PropertyAdded(UniqueValue unique, Variable variable, Value value) {
        this.unique = unique;
        this.variable = variable;
        this.value = value;
    }

    public void perform(Object listeners) {
        // The argument must be a PropertyListener array, or the cast throws; an empty array
        // notifies nobody and adds zero to the count.
        PropertyListener[] propertyListeners = (PropertyListener[]) listeners;
        watchDog.addOperation(propertyListeners.length);
        for (int i = 0; i < propertyListeners.length; i++) {
            propertyListeners[i].propertyAdded(unique, variable, value);
        }
    }

    public void undo(KnowledgeBase knowledgeBase) {
        // Undoing an add needs only unique and variable; the stored value plays no part.
        knowledgeBase.removeProperty(unique, variable);
    }
}
