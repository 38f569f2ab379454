/*
 * Groups one zone's source links and target links in two lists that grow by appending and are read
 * by count or iteration, plus a list of entries that can be turned into a result array.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Zone;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A data container for the source and target links of a zone
 */
public class TopologyItems {
	Zone zone;
	LinkedList sources;
	LinkedList targets;
	LinkedList entries=new LinkedList();
	
	public int sourceCount() {
		return sources.size();
	}

	public int targetCount() {
		return targets.size();
	}

	public TopologyItems(Zone zone) {
		this.zone=zone;
		sources=new LinkedList();
		targets=new LinkedList();
	}
		
	public boolean addSource(IndexedMatch entry) {
		return sources.add(entry);
	}
	
	public boolean addTarget(PointMatch egress) {
		return targets.add(egress);
	}
	
	public Iterator sourceIterator() {
		return sources.iterator();
	}

	public Iterator targetIterator() {
		return targets.iterator();
	}
	
	/**
	 * Each entry must be a LinkPointState or the cast throws ClassCastException; the array keeps
	 * list order, and an empty list yields an empty array.
	 */
	public LinkPointResult[] getEntryArray() {
		LinkPointResult[] result=new LinkPointResult[entries.size()];
		int j=0;
		for (Iterator it=entries.iterator();it.hasNext();) {
			LinkPointState entry=(LinkPointState)it.next();
			result[j++]=entry.getResult();
		}
		return result;
	}	
}
