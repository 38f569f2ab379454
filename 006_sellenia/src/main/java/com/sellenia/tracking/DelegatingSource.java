/*
 * Forwards every PositioningDataStore query to a wrapped store and, as an AnalyzerHook, swaps that
 * store for PositioningDataStore.EMPTY on reset(). Each method checks for a null delegate first.
 * In that case object results come back as null, counts as 0, and iterators as null rather than
 * empty. A source built with null therefore answers as empty instead of throwing.
 */
package com.sellenia.tracking;

import java.util.Iterator;

/**
 * Delegates to another data store; after reset() the empty store is used.
 *
**/
public class DelegatingSource
implements AnalyzerHook, PositioningDataStore {
    /**
     * Set by the constructor, which may pass null, and replaced only by reset().
     */
    private PositioningDataStore delegate;
    public DelegatingSource(PositioningDataStore delegate) {
        this.delegate = delegate;
    }
    @Override
    public MapPointLookup getNetwork() {
        return delegate != null 
            ? delegate.getNetwork()
            : null;
    }
    @Override
    public short getNodeCount() {
        return delegate != null 
            ? delegate.getNodeCount()
            : 0;
    }
    @Override
    public AccessPoint getNodeById(short id) {
        return delegate != null 
            ? delegate.getNodeById(id)
            : null;
    }
    @Override
    public short getSegmentCount() {
        return delegate != null 
            ? delegate.getSegmentCount()
            : 0;
    }
    @Override
    public ContextLocator getSolver() {
        return delegate != null 
            ? delegate.getSolver()
            : null;
    }
    @Override
    public RailView getSegmentById(short id) {
        return delegate != null 
            ? delegate.getSegmentById(id)
            : null;
    }
    @Override
    public short getMapCount() {
        return delegate != null 
            ? delegate.getMapCount()
            : 0;
    }
    @Override
    public PointEstimateProvider getPathIndex() {
        return delegate != null 
            ? delegate.getPathIndex()
            : null;
    }
    @Override
    public Transmitter getMapById(short id) {
        return delegate != null 
        ? delegate.getMapById(id)
        : null;
    }
    /**
     * Returns a raw Iterator whose element type depends on the delegate; with a null delegate
     * callers get null and must check before iterating.
     */
    @Override
    public Iterator iterateMaps() {
        return delegate != null 
            ? delegate.iterateMaps() 
            : null;
    }
    @Override
    public Iterator iterateNodes() {
        return delegate != null 
            ? delegate.iterateNodes()
            : null;
    }
    @Override
    public Iterator iterateSegments() {
        return delegate != null 
            ? delegate.iterateSegments()
            : null;
    }
    @Override
    public void reset() {
        delegate = PositioningDataStore.EMPTY;
    }
    @Override
    public AccessPoint getNodeByGlobalId(long id) {
        return delegate != null 
            ? delegate.getNodeByGlobalId(id)
            : null;
    }
}
