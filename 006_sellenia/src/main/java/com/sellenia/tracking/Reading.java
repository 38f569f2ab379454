/*
 * Holds one double reading with a dirty flag and an index; NaN counts as having no value, and
 * construction clears the flag.
 */
package com.sellenia.tracking;

class Reading {
	double value;
	boolean dirty;
	int index;	
	Reading(double value) {
		this.value=value;
		reset();
	}
	
	void reset() {
		this.dirty=false;
	}
	
	boolean hasValue() {
		return !Double.isNaN(value);
	}

	double getValue() {
		return value;
	}	
	
	int getIndex() {
		return index;
	}
	
	void setIndex(int index) {
		this.index=index;
	}
}
