package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

/**
 * Represents a polygon-like model object for which {@link Handle} objects
 * can be created.
 */
public abstract class PolygonHandleCandidate extends HandleCandidate {
    /**
     * Return whether the position is within this candidate
     * @param pos is the position
     * @return <code>true</code> if the area includes the position
     */
    abstract public boolean includes(Position pos);

    /**
     * Create new handles
     * 
     * @return newly created handles
     */
    @Override
    abstract public Iterator<Handle> createHandles();

    /**
     * @return the area entity that is represented by this candidate
     */
    abstract public Area getAreaOfEntity();
}
