package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.HashMap;

/**
 * Forwards every call to the delegate. While the delegate is null, calls do nothing and getters
 * return null or 0.
 */
public class DelegatingSolver implements AnalyzerHook, PositioningEngine {

	PositioningEngine delegate;
	public DelegatingSolver(PositioningEngine defaultSolver) {
		delegate = defaultSolver;
	}
	
	@Override
	public void reportRail(RailPosition rail, NumericSink sink) {
		if ( delegate != null )
			delegate.reportRail(rail, sink);
	}
	@Override
	public void reportZone(ZoneLocation zone, NumericSink sink) {
		if ( delegate != null )
			delegate.reportZone(zone, sink);
	}
	@Override
	public void reportLocation(ObservationPoint location, NumericSink sink) {
		if ( delegate != null )
			delegate.reportLocation(location, sink);
	}
	@Override
	public MapEventMarker getMarker(TargetObjectInfo info) {
		if ( delegate != null )
			return delegate.getMarker(info);
		return null;
	}
	@Override
	public NumericSink getSink() {
		if ( delegate != null ) 
			return delegate.getSink();
		return null;
	}
	@Override
	public void setConfig(HashMap config) {
		if ( delegate != null )
			delegate.setConfig(config);
	}
	@Override
	public double getSlotValue(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.getSlotValue(row, column, condition);
		return 0;
	}
	@Override
	public double getSlotWeight(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.getSlotWeight(row, column, condition);
		return 0;
	}
	@Override
	public double getPairValue(int row, int column, NumericSink condition) {
		if ( delegate != null )
			return delegate.getPairValue(row, column, condition);
		return 0;
	}
	@Override
	public ParticleStore getStore() {
		if ( delegate != null )
			return delegate.getStore();
		return null;
	}
	@Override
	public void analyze(TrackingContext context, TrackingStatistics stats) {
		if ( delegate != null )
			delegate.analyze(context, stats);
	}
	@Override
	public void analyze(TrackingContext context,
					    TrackingStatistics stats,
					    SingleTaskProgressListener listener) 
	{
		if ( delegate != null )
			delegate.analyze(context, stats,listener);
	}
	@Override
	public void record(AnalysisRecord record,
					   QuantityIDSet quantities,
					   MapEventMarker marker, 
					   NumericSink sink) 
	{
		if ( delegate != null )
			delegate.record(record, quantities, marker, sink);
	}
	@Override
	public void reset() {
		// Installs NULL_ENGINE rather than null, so after a reset calls still forward instead of
		// short-circuiting.
		delegate = PositioningEngine.NULL_ENGINE;
	}
}
