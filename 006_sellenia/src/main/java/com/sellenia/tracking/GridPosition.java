/*
 * Holds a mutable zone, column and row; set overwrites all three in place so one instance can be
 * reused.
 */
package com.sellenia.tracking;

public class GridPosition {

	public short zone;
	public int column;
	public int row;
	
	public GridPosition(short zone, int column, int row) {
		super();
		this.zone = zone;
		this.column = column;
		this.row = row;
	}

	public void set(short zone, int column, int row) {
		this.zone = zone;
		this.column = column;
		this.row = row;
	}
		
	
}
