/*
 * Collects context entries with the distinct map ids of their sources, holds a lookup sized at
 * construction, and forwards index selections to its owning context.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.DoubleLookup;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class ParticleBucket implements SelectionListener {

	private PositioningContext owner;
	private DoubleLookup lookup;
	private ArrayList items = new ArrayList();
	/**
	 * As a TreeSet, it holds each map id once and in sorted order.
	 */
	private Set mapIds = new TreeSet();
	
	public ParticleBucket(PositioningContext owner, int size) {
		this.owner = owner;
		this.lookup = new DoubleLookup(size);
	}
	
	public PositioningContext getOwner() {
		return owner;
	}
	
	@Override
	public void selectIndex(int index) {
		owner.setSelectedIndex(index);
	}

	public DoubleLookup getLookup() {
		return lookup;
	}
	
	@Override
	public void clearSelection() {
		// Empties the lookup, the entries and the map ids together, so they stay in step.
		lookup.clear();
		items.clear();
		mapIds.clear();
	}
	
	public void add(ContextEntry context) {
		items.add(context);
		mapIds.add(context.getSource().getMapId());
	}

	public ArrayList getItems() {
		return items;
	}

	public Set getMapIds() {
		return mapIds;
	}
}
