/*
 * Immutable zone, column and row triple whose toString prints them as ZoneLoc(zone;column;row).
 */
package com.sellenia.tracking;

public class ZoneConnection {

	public final short zone;
	public final int column;
	public final int row;
	
	public ZoneConnection(short zone, int column, int row) {
		super();
		this.zone = zone;
		this.column = column;
		this.row = row;
	}

	@Override
	public String toString() {
		return "ZoneLoc(" + zone + ";" + column + ";" + row + ")";
	}
	
	
}
