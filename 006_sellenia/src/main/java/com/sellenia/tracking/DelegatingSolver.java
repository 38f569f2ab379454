/*
 * Forwards every positioning-engine call to one wrapped engine that can be swapped out. Each
 * method calls the delegate only when it is non-null. With a null delegate, void methods do
 * nothing, object-returning methods return null and the three score methods return 0. reset() does
 * not clear the delegate; it replaces it with PositioningEngine.NULL_ENGINE, so calls made after a
 * reset go to that engine.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.HashMap;

public class DelegatingSolver implements AnalyzerHook, PositioningEngine {

	/**
	 * Package-private and possibly null, because the constructor accepts any value, which is why
	 * every method checks it before forwarding.
	 */
	PositioningEngine delegate;
	public DelegatingSolver(PositioningEngine defaultSolver) {
		delegate = defaultSolver;
	}
	
	@Override
	public void updateRail(RailPosition rail, NumericSink sink) {
		if ( delegate != null )
			delegate.updateRail(rail, sink);
	}
	@Override
	public void updateZone(ZoneConnection zone, NumericSink sink) {
		if ( delegate != null )
			delegate.updateZone(zone, sink);
	}
	@Override
	public void updateArea(AreaConnection location, NumericSink sink) {
		if ( delegate != null )
			delegate.updateArea(location, sink);
	}
	@Override
	public MapEventMarker createTarget(TargetObjectInfo info) {
		if ( delegate != null )
			return delegate.createTarget(info);
		return null;
	}
	@Override
	public NumericSink getSink() {
		if ( delegate != null ) 
			return delegate.getSink();
		return null;
	}
	@Override
	public void loadSettings(HashMap config) {
		if ( delegate != null )
			delegate.loadSettings(config);
	}
	@Override
	public double scoreFirst(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.scoreFirst(row, column, condition);
		// Zero is only the fallback when no engine is wrapped; it is not derived from the row,
		// column or sink.
		return 0;
	}
	@Override
	public double scoreSecond(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.scoreSecond(row, column, condition);
		return 0;
	}
	@Override
	public double scoreThird(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.scoreThird(row, column, condition);
		return 0;
	}
	@Override
	public ParticleStore getSnapshot() {
		if ( delegate != null )
			return delegate.getSnapshot();
		return null;
	}
	@Override
	public void solve(ModelInput context, ModelProgressInput stats) {
		if ( delegate != null )
			delegate.solve(context, stats);
	}
	@Override
	public void solve(ModelInput context,
					    ModelProgressInput stats,
					    SingleTaskProgressListener listener) 
	{
		if ( delegate != null )
			delegate.solve(context, stats,listener);
	}
	@Override
	public void update(ScoreSource record,
					   QuantityIDSet quantities,
					   MapEventMarker marker, 
					   NumericSink sink) 
	{
		if ( delegate != null )
			delegate.update(record, quantities, marker, sink);
	}
	@Override
	public void reset() {
		// After this the delegate is whatever NULL_ENGINE holds, so the null guards matter mainly
		// for an engine passed as null at construction.
		delegate = PositioningEngine.NULL_ENGINE;
	}
}
