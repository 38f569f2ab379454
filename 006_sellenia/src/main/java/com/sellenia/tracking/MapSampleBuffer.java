/*
 * Holds parallel per-slot arrays sized by capacity, plus head and counter positions. reset rewinds
 * both positions to 0 and leaves the array contents as they are.
 */
package com.sellenia.tracking;

public class MapSampleBuffer {
	private PairwiseConstraintChecker[] array;
	private int head;
	
	private boolean[] valid;
	private int[] bestMap;
	private int[] bestScore;
	private double[] prob;
	private int[] mapIDs;
	
	
	private int counter;


	public MapSampleBuffer(int capacity) {
		this.array = new PairwiseConstraintChecker[capacity];
		
		valid = new boolean[capacity];
		
		bestMap = new int[capacity];
		bestScore = new int[capacity];
		mapIDs = new int[capacity];
		prob = new double[capacity];
	}
	
	public void reset() {
		this.head = 0;
		this.counter = 0;
	}
}
