/*
 * Declares the particle store contract: size, capacity and step queries, counts per species,
 * tribe, cell, bin and item, lookups of anchors, positions and connections, node keys, and adding
 * records or events one at a time or over an index range with a step.
 */
package com.sellenia.tracking;

public interface ParticleStore {
	/**
	 * EMPTY wraps no store, so it answers every query with null, 0, false or -1 and ignores adds
	 * and sets.
	 */
	ParticleStore EMPTY = new ForwardingParticleStore(null);

	int getSize();
	int getCapacity();
	int getStep();
	
	int countSpecies(short species);
	Anchor getTribe(short species, int tribe);
	Anchor getPool(int index);
	boolean isActive(int index);
	
	int countTribe(short species, int tribe);
	int countBin(RailPosition bin);
	int countCell(short species, int tribe, int cell);
	int countItem(ZoneConnection item);
	RailPosition getEntry(int index);
	ZoneConnection getRecord(int index);

	long getKey(PooledNode node);
	long getParentKey(PooledNode node);

	void addRecord(short species, int tribe, int index, PointHandler pointHandler);
	void addRecordRange(short species, int tribe, int startIndex, int endIndex, int step, PointHandler pointHandler);
	void addEvent(short species, int tribe, int index, PairAcceptanceTest pairHandler);
	void addEventRange(short species, int tribe, int startIndex, int endIndex, int step, PairAcceptanceTest pairHandler);

	RailPosition getBin(int species, int tribe, int cell);
	ZoneConnection getItem(int species, int tribe, int cell);

	void setBin(RailPosition bin, ParameterSetter binHandler);
	void setItem(ZoneConnection item, ParameterSetter itemHandler);

	Direction getSlot(int species, int tribe);
	double[] getValues(int species, int tribe);
	
	double[] getRow(int i);
}
