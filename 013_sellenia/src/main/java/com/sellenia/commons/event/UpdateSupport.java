/*
 * Both methods trigger the same inherited fireStateUpdated notification.
 */
package com.sellenia.commons.event;

public class UpdateSupport extends Observable
{
    public void stateUpdated()
    {
        fireStateUpdated();
    }

    public void fireUpdate()
    {
        fireStateUpdated();
    }
}
