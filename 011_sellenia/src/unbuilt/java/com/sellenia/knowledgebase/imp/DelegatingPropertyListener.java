/*
 * Forwards each property event it receives to the fire methods of another manager, so that
 * manager's listeners get events raised elsewhere. A wrapper can register this listener with an
 * inner manager for that purpose. It keeps no state beyond the target manager and neither filters
 * nor changes events.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

/**
 * Forwards unique property events to the listeners of an abstract unique
 * value manager.
 */
public class DelegatingPropertyListener implements PropertyListener {

    /**
     * The target manager; its listener list receives every forwarded event.
     */
    private AbstractUniqueValueManager delegate;
    
    public DelegatingPropertyListener(AbstractUniqueValueManager delegate) {
        this.delegate = delegate;
    }
    
    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyAdded(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public void propertyAdded(UniqueValue unique, Variable variable, Value value) {
        // Runs the target's fan-out under that manager's listener lock, on the caller's thread.
        delegate.firePropertyAdded(unique, variable, value);
    }

    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyChanged(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value, Value)
     */
    public void propertyChanged(
                    UniqueValue unique, 
                    Variable variable, 
                    Value oldValue, 
                    Value newValue) {
        delegate.firePropertyChanged(unique, variable, oldValue, newValue);
    }

    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyRemoved(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public void propertyRemoved(UniqueValue unique, Variable variable, Value value) {
        delegate.firePropertyRemoved(unique, variable, value);
    }

}
