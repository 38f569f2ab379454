/*
 * Listens to the coverage-area repository. On any change it clears the share calculator's cached
 * requirement context and notifies the calculator's update listeners, so the next share query
 * recomputes the areas. Every event takes those same two steps, except that a single-element
 * update is ignored while the area is incomplete.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class CoverageAreaListener implements RepositoryListener<CoverageArea>
{
    /**
     * Package access to the calculator is enough for clearCache and for reaching updateSupport.
     */
    final RequirementShareCalculator owner;


    CoverageAreaListener( RequirementShareCalculator requirementShareCalculator )
    {
        this.owner = requirementShareCalculator;
    }


    public void elementsRemoved( List<CoverageArea> coverageAreas )
    {
        // The cache is cleared before notifying, so a listener that queries shares inside
        // stateUpdated sees recomputed values.
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void elementsAdded( List<CoverageArea> coverageAreas )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleUpdate( CoverageArea coverageArea, String printMsg )
    {
        if( !coverageArea.isCompleted() )
        {
            // incomplete areas do not trigger an update
            return;
        }
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleRemoval( CoverageArea coverageArea )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    public void handleAddition( CoverageArea coverageArea )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    /**
     * Bulk updates notify without the completeness check that single updates go through.
     */
    @Override
    public void elementsUpdated( List<CoverageArea> coverageAreas, String string )
    {
        owner.clearCache();
        owner.updateSupport.stateUpdated();
    }


    /**
     * Single-element events are routed to the handle methods, which carry the actual logic.
     */
    @Override
    public void elementUpdated(CoverageArea element, String name )
    {
        handleUpdate( element, name );
    }


    @Override
    public void elementRemoved(CoverageArea element )
    {
        handleRemoval( element );
    }


    @Override
    public void elementAdded(CoverageArea element )
    {
        handleAddition( element );
    }
}
