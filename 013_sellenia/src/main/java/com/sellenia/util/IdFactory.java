package com.sellenia.util;

import java.util.HashMap;

/**
 * Hands out ids 0, 1, 2, ... in first-seen order and maps both ways.
 */
public class IdFactory {
	int counter = 0;
	HashMap<String, Integer> idMap = new HashMap<String, Integer>();
	HashMap<Integer, String> reverseMap = new HashMap<Integer, String>();
	
	public IdFactory() {
	}
	
	/**
	 * get ID of the given string
	 */
	public int getID(String s){
		// A string seen before keeps its first id.
		if (this.idMap.get(s) == null){
			this.idMap.put(s, counter);
			this.reverseMap.put(counter, s);
			counter++;
		}
		return this.idMap.get(s);
	}
	
	/**
	 * get value of the given id
	 */
	public String getValue(int i){
		// Unassigned ids return an empty string, and negative ids return null.
		if (i >= counter) return "";
		return this.reverseMap.get(i);
	}

	/**
	 * get current maximum id value
	 */
	public int getMaximumId() {
		// Count of ids assigned, one past the highest id.
		return counter;
	}
}
