/*
 * Reacts to map changes by dropping the share calculator's cached context and forwarding the
 * notification to the calculator's own update listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class MapChangeListener2 implements UpdateListener
{
    final RequirementShareCalculator owner;


    MapChangeListener2( RequirementShareCalculator requirementShareCalculator )
    {
        this.owner = requirementShareCalculator;
    }


    @Override
    public void stateUpdated()
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }
}
