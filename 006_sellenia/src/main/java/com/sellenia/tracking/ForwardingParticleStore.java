/*
 * Passes every ParticleStore query and mutation through to a wrapped store, and answers with
 * neutral values when no store is wrapped: null for objects, 0 for counts and sizes, false for
 * isActive and -1 for keys, while add and set calls are dropped. reset() swaps the wrapped store
 * for ParticleStore.EMPTY, which is itself one of these wrappers around null, so after a reset
 * every call gets the neutral values.
 */
package com.sellenia.tracking;

public class ForwardingParticleStore implements AnalyzerHook, ParticleStore {
	
	/**
	 * May be null from construction; the null check in each method covers that case, and reset()
	 * sets it to EMPTY rather than to null.
	 */
	private ParticleStore delegate;

	public ForwardingParticleStore(ParticleStore store) {
		this.delegate = store;
	}
	
	@Override
	public void addEvent(short species, int tribe, int index, PairAcceptanceTest pairHandler) {
		// With no delegate the event is silently dropped, and the same holds for the other add and
		// set methods.
		if (delegate != null) delegate.addEvent(species, tribe, index, pairHandler);
	}
	
	@Override
	public void addEventRange(short species, int tribe, int startIndex, int endIndex, int step, PairAcceptanceTest pairHandler) {
		if (delegate != null) delegate.addEventRange(species, tribe, startIndex, endIndex, step, pairHandler);
	}
	
	@Override
	public void setBin(RailPosition bin, ParameterSetter binHandler) {
		if (delegate != null) delegate.setBin(bin, binHandler);
	}
	
	@Override
	public void setItem(ZoneConnection item, ParameterSetter itemHandler) {
		if (delegate != null) delegate.setItem(item, itemHandler);
	}
	
	@Override
	public void addRecord(short species, int tribe, int index, PointHandler pointHandler) {
		if (delegate != null) delegate.addRecord(species, tribe, index, pointHandler);
	}
	
	@Override
	public void addRecordRange(short species, int tribe, int startIndex, int endIndex, int step, PointHandler pointHandler) {
		if (delegate != null) delegate.addRecordRange(species, tribe, startIndex, endIndex, step, pointHandler);
	}
	
	@Override
	public double[] getValues(int species, int tribe) {
		// Callers must expect null here, as from every object-returning method, when no delegate
		// is wrapped.
		return delegate != null ? delegate.getValues(species, tribe) : null;
	}

	@Override
	public int countSpecies(short species) {
		return delegate != null ? delegate.countSpecies(species) : 0;
	}

	@Override
	public Anchor getTribe(short species, int tribe) {
		return delegate != null ? delegate.getTribe(species, tribe) : null;
	}

	@Override
	public Direction getSlot(int species, int tribe) {
		return delegate != null ? delegate.getSlot(species, tribe) : null;
	}

	@Override
	public double[] getRow(int i) {
		return delegate != null ? delegate.getRow(i) : null;
	}

	@Override
	public RailPosition getEntry(int tribe) {
		return delegate != null ? delegate.getEntry(tribe) : null;
	}

	@Override
	public RailPosition getBin(int species, int tribe, int cell) {
		return delegate != null ? delegate.getBin(species, tribe, cell) : null;
	}

	@Override
	public int getCapacity() {
		return delegate != null ? delegate.getCapacity() : 0;
	}

	@Override
	public int countTribe(short species, int tribe) {
		return delegate != null ? delegate.countTribe(species, tribe) : 0;
	}

	@Override
	public int countBin(RailPosition bin) {
		return delegate != null ? delegate.countBin(bin) : 0;
	}

	@Override
	public Anchor getPool(int tribe) {
		return delegate != null ? delegate.getPool(tribe) : null;
	}

	@Override
	public int getSize() {
		return delegate != null ? delegate.getSize() : 0;
	}

	@Override
	public ZoneConnection getRecord(int tribe) {
		return delegate != null ? delegate.getRecord(tribe) : null;
	}

	@Override
	public ZoneConnection getItem(int species, int tribe, int cell) {
		return delegate != null ? delegate.getItem(species, tribe, cell) : null;
	}

	@Override
	public int getStep() {
		return delegate != null ? delegate.getStep() : 0;
	}

	@Override
	public int countCell(short species, int tribe, int cell) {
		return delegate != null ? delegate.countCell(species, tribe, cell) : 0;
	}

	@Override
	public int countItem(ZoneConnection item) {
		return delegate != null ? delegate.countItem(item) : 0;
	}

	@Override
	public boolean isActive(int species) {
		// Answers false for every index when nothing is wrapped.
		return delegate != null ? delegate.isActive(species) : false;
	}

	@Override
	public void reset() {
		delegate = ParticleStore.EMPTY;
	}
	
	@Override
	public long getKey(PooledNode link) {
		// -1 is the key returned when there is no delegate, here and in getParentKey.
		return delegate != null ? delegate.getKey(link) : -1;
	}

	@Override
	public long getParentKey(PooledNode link) {
		return delegate != null ? delegate.getParentKey(link) : -1;
	}
}
