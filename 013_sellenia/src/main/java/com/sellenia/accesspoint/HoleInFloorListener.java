package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Every addition, removal and update clears the share cache and notifies listeners. The one
 * exception is a single update of an incomplete hole.
 */
class HoleInFloorListener implements RepositoryListener<HoleInFloor>
{
    final RequirementShareCalculator owner;


    HoleInFloorListener( RequirementShareCalculator requirementShareCalculator )
    {
        this.owner = requirementShareCalculator;
    }


    public void elementsRemoved( List<HoleInFloor> holeInFloors )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void elementsAdded( List<HoleInFloor> holeInFloors )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleUpdate( HoleInFloor holeInFloor, String printMsg )
    {
        if( !holeInFloor.isCompleted() )
        {
            // incomplete holes do not trigger an update
            return;
        }
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleRemoval( HoleInFloor holeInFloor )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleAddition( HoleInFloor holeInFloor )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    @Override
    public void elementsUpdated( List<HoleInFloor> holeInFloors, String printMsg )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    @Override
    public void elementUpdated(HoleInFloor element, String name )
    {
        // The element must be a HoleInFloor, or the cast throws ClassCastException.
        handleUpdate( element, name );
    }


    @Override
    public void elementRemoved(HoleInFloor element )
    {
        handleRemoval( element );
    }


    @Override
    public void elementAdded(HoleInFloor element )
    {
        handleAddition( element );
    }
}
