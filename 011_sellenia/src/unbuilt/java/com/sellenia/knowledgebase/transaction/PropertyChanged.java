/*
 * Records that a property changed from oldValue to newValue. perform passes both values to each
 * PropertyListener. undo writes oldValue back through setProperty.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.monitor.OperationsPerSecondWatch;

public class PropertyChanged
        extends OrderedNotification
        implements UndoableKnowledgeBaseOperation {

    private UniqueValue unique;
    private Variable variable;
    private Value oldValue;
    private Value newValue;
    /**
     * Static, so all instances share it; each perform adds one operation per listener notified.
     */
    private static OperationsPerSecondWatch watchDog = new OperationsPerSecondWatch(
            "PropertyChanged/sec", 0, 1000, 1000, 2000);

    public PropertyChanged(UniqueValue unique, Variable variable,
            Value oldValue, Value newValue) {
        this.unique = unique;
        this.variable = variable;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public void perform(Object listeners) {
        // The argument must be a PropertyListener array, or the cast throws; an empty array
        // notifies nobody and adds zero to the count.
        PropertyListener[] propertyListeners = (PropertyListener[]) listeners;
        watchDog.addOperation(propertyListeners.length);
        for (int i = 0; i < propertyListeners.length; i++) {
            propertyListeners[i].propertyChanged(unique, variable, oldValue,
                    newValue);
        }
    }

    public void undo(KnowledgeBase knowledgeBase) {
        // Only oldValue is needed to revert; newValue is used for listeners alone.
        knowledgeBase.setProperty(unique, variable, oldValue);
    }
}
