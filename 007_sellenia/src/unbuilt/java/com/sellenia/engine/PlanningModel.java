package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

import java.util.List;
import java.util.Set;

/**
 * Extends the model service interface with functionality that simplifies
 * planning calculations.
 */
public interface PlanningModel extends ModelService2 {

    /**
     * Builds the tables that the query methods read, so it must run before them.
     */
    public abstract void load(PlanningContext context, ModelService model);

    List getSourcesByMap(long id);

    public abstract List getAllSources();

    /**
     * Retrieve the source cells that are "nearby" to a given Floor
     */
    List getSourcesNearFloor(long buildingId, long floorId);

    /**
     * The IDs are compared as Long values against each source's ID.
     */
    public abstract void markActive(Set activeSourceIds);
    
    public boolean hasBand2_4GHz();

    public boolean hasBand5GHz();

}
