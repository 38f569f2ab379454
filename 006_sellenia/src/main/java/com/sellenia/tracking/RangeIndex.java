/*
 * Collects per-sample coordinate ranges into one merger per axis and turns them into constraint
 * checkers. addRange feeds x, and addRanges feeds y and z. build() then converts each merger;
 * until it runs, the getters return null.
 */
package com.sellenia.tracking;

/**
 * This class knows how to build a set of
 * coordinate axis based indices from
 * range data.
 */
public class RangeIndex 
{ 
    private RangeMerger xRanges = new RangeMerger(new SampleIdEquality());
    private RangeMerger yRanges = new RangeMerger(new SampleIdEquality());
    private RangeMerger zRanges = new RangeMerger(new SampleIdEquality());
    
    private PairwiseConstraintChecker xIndex;
    private PairwiseConstraintChecker yIndex;
    private PairwiseConstraintChecker zIndex;
    
    public void addRange(short sample, int start, int end)
    {
    	xRanges.addRange(new PairKey(sample,start), new PairKey(sample,end));
    }
    
    public void addRanges(int sampleId, 
    		              int yStart, int zStart, 
    		              int yEnd, int zEnd)
    {
    	// The int sample id is cast to short, so ids outside the short range wrap around.
    	yRanges.addRange(new PairKey((short)sampleId,yStart), new PairKey((short)sampleId,yEnd));
    	zRanges.addRange(new PairKey((short)sampleId,zStart), new PairKey((short)sampleId,zEnd));
    }
    
    public void build()
    {
    	xIndex = xRanges.toRangeSet();
    	yIndex = yRanges.toRangeSet();
    	zIndex = zRanges.toRangeSet();
    }
    
    public void clear()
    {
    	// Only the mergers are dropped. The built checkers remain, but any later add or build call
    	// throws NullPointerException.
    	xRanges = null;
    	yRanges = null;
    	zRanges = null;
    }

	/**
	 * @return the xIndex
	 */
	public PairwiseConstraintChecker getXIndex()
	{
		return xIndex;
	}

	/**
	 * @return the yIndex
	 */
	public PairwiseConstraintChecker getYIndex()
	{
		return yIndex;
	}
}
