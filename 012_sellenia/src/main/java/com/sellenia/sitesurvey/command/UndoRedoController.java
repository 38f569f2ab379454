/*
 * Keeps one flag that switches undo and redo on or off, and tells listeners registered through
 * UpdateSupport when the flag changes.
 */
package com.sellenia.sitesurvey.command;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class UndoRedoController
{
    private boolean enabled = true;
    private UpdateSupport updateSupport = new UpdateSupport();
    
    
    public void setUndoRedoEnabled(boolean enabled)
    {
        // Only a real change fires an update, so repeated calls with the same value notify no one.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateSupport.stateUpdated();
        }
    }
    
    
    public boolean isEnabled()
    {
        return enabled;
    }

    
    public void addListener(UpdateListener listener)
    {
        updateSupport.addUpdateListener(listener);
    }
}
