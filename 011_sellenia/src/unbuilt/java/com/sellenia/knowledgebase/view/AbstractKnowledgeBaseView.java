/*
 * Keeps an ordered list of tuples over a set of variables and tells registered listeners when
 * tuples are added, removed or changed. If a synchronizer is set and agrees to call back when its
 * outermost block ends, delayChange marks the view as delayed, and each change is recorded in a
 * per-tuple TupleChangeEntry instead of being sent. At block end, synchronizedBlockEnded sorts
 * those entries into first-touch order. applyChanges then turns each entry's counts into at most
 * one removed or added event, plus one changed event. The tuple list is locked on itself, the
 * change map on itself, and the delayed flag on syncLock.
 */
package com.sellenia.knowledgebase.view;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewListener;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.TupleOperation;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.util.TupleComparator;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.monitor.Spy;
import com.sellenia.monitor.WatchDog;
import com.sellenia.synchronize.Synchronized;
import com.sellenia.synchronize.Synchronizer;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;
import com.sellenia.util.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections.Closure;

public abstract class AbstractKnowledgeBaseView implements KnowledgeBaseView, Synchronized {

	protected Variable[] variables;
	protected ValueDomain[] domains;
	private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();
	/**
	 * Guarded by synchronizing on the list itself in the add, remove, sort, iteration and search
	 * methods.
	 */
	protected LinkedList tuples		   = new LinkedList();
	protected Synchronizer synchronizer;
	
	/**
	 * Collects what happened to one tuple during a delayed block: add, change and remove counts,
	 * the earliest old value of each column, and an order number that lets the entries be sorted
	 * back into first-touch order.
	 */
	static class TupleChangeEntry implements Comparable {
		private Tuple tuple;
    private int orderNumber = 0;
		private Value[] oldValues = null;
		private int addCount    = 0;
		private int changeCount = 0;
		private int removeCount = 0;
		
		TupleChangeEntry (Tuple tuple, int orderNumber) {
			this.tuple = tuple;
      this.orderNumber = orderNumber;
		}
		
		/**
		 * A null array wipes any stored old values. Otherwise non-null entries fill the columns
		 * not yet stored, so each column keeps its value from before the block.
		 */
		void setChanged(Value[] oldies) {
			// The first non-null array is kept as the stored array itself, and later calls write
			// into it. Example: [a, null] followed by [b, c] leaves [a, c].
			if (oldValues == null || oldies == null) {
				oldValues = oldies;
			}
			else {
				if (oldies != null) 
					for (int i = 0; i < oldies.length; i++) {
						if (oldies[i] != null && oldValues[i] == null) oldValues[i] = oldies[i];
					}
			}
			changeCount ++;
		}
		
		void setAdded () {
			addCount ++;
		}
		
		void setRemoved () {
			removeCount ++;
		}

    /**
     * Order numbers are non-negative map sizes, so the subtraction cannot overflow and sorting
     * gives ascending creation order.
     */
    public int compareTo(Object other) {
      return orderNumber - ((TupleChangeEntry)other).orderNumber;
    }
	}
	
	/**
	 * Maps each tuple to its pending entry; orderedChanges is the list used to sort entries for
	 * delivery.
	 */
	private HashMap changes = new HashMap();
	private ArrayList orderedChanges = new ArrayList();
	/**
	 * True from the moment the synchronizer accepts the callback until synchronizedBlockEnded
	 * consumes it.
	 */
	private boolean isDelayed = false;
	private Object syncLock = new Object();
	
	private TupleChangeEntry getChangeEntry (Tuple tuple) {
		TupleChangeEntry e = null;
		synchronized (changes) {
			e = (TupleChangeEntry) changes.get(tuple);
			if (e == null) {
				// The order number is the map size before insertion, so entries are numbered 0, 1,
				// 2 and so on; numbering restarts once the map is cleared after delivery.
				e = new TupleChangeEntry(tuple, changes.size());
				changes.put(tuple, e);
			}
		}
		return e;
	}

    public AbstractKnowledgeBaseView(Variable[] variables) {
        this(variables, null);
    }

    public AbstractKnowledgeBaseView(Variable[] variables, ValueDomain[] domains) {
        this.variables = variables;
        this.domains = domains;
        // Counts this view in the shared viewCountWatch; finalize takes it off again when the view
        // is garbage-collected.
        viewCountWatch.updateValue(1);
    }
    
    public void finalize () {
    	viewCountWatch.updateValue(-1);
    }

    public void setSynchronizer(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void setVariables(Variable[] variables) {
        this.variables = variables;
    }
    
    public Variable[] getVariables() {
        return variables;
    }

    public void setValueDomains (ValueDomain[] domains) {
        this.domains = domains;
    }

    public ValueDomain[] getValueDomains() {
        return domains;
    }

    /**
     * Compares with equals and returns -1 when no variable matches.
     */
    public int getVariableIndex(Variable variable) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].equals(variable)) {
                return i;
            }
        }
        return -1;
    }

    public Variable getVariable(String name) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].getName().equals(name)) {
                return variables[i];
            }
        }
        return null;
    }

    /**
     * The index is checked against the variables array, not the domains; with no domains set the
     * result is null.
     */
    public ValueDomain getValueDomain(int index) {
        if (index < 0 || index >= variables.length) {
            throw new IllegalArgumentException("Index out of bounds (" + index + ")");
        }
        return domains != null ? domains[index] : null;
    }

    /**
     * Builds a fresh domain from the variable, then includes the value held in column index by
     * every current tuple, so the domain covers exactly the values present. Non-discrete domains
     * are rejected.
     */
    public ValueDomain getTupleValueDomain(int index) {
        ValueDomain domain = variables[index].createDomain();

        if (! (domain instanceof DiscreteValueDomain)) {
            throw new UnsupportedOperationException("Only discrete value domains supported");
        }

        Iterator iter = tuples.iterator();
        while (iter.hasNext()) {
            Tuple tuple = (Tuple)iter.next();
            Value value = tuple.getValue(index);
            ((DiscreteValueDomain)domain).include((DiscreteValue)value);
        }
        return domain;

    }
    
    /**
     * Widens a single-column change into a full-width array with only that slot set. Example: with
     * 3 variables and index 1 this gives [null, old, null], which setChanged can merge column by
     * column.
     */
    void tupleChanged(Tuple tuple, int index, Value oldValue) {
    	
    	Value[] oldies = new Value[variables.length];
    	oldies[index] = oldValue;
    	
    	tupleChanged(tuple, oldies);
		}
    	
    /**
     * Asks the synchronizer only once per block: after it accepts, later calls return true
     * straight away. With no synchronizer, or if it declines, the result is false and the caller
     * fires the event at once.
     */
    boolean delayChange() {
				synchronized (syncLock) {
					if (!isDelayed && this.synchronizer != null) {
						if (this.synchronizer.notifyWhenOutermostBlockEnds(this)) isDelayed = true;
					}
					return isDelayed;
				}
    }
    
		public void synchronizedBlockEnded(Synchronizer syncr, int level) {
			int spyID = Spy.enter("AbstractKBView.blockEnded");
			boolean deliverChanges = false;
			// The flag is cleared before delivery, so a change raised by a listener during
			// delivery can start a new delayed round in the emptied map.
			synchronized (syncLock) {
				if (isDelayed) {
					deliverChanges = true;
					isDelayed = false;
				}
			}
			if (deliverChanges) {
				synchronized (changes) {
					// Entries are moved out and the map is cleared under its lock, so changes made
					// from here on go into fresh entries.
					orderedChanges.addAll(changes.values());
					changes.clear();
				}
				Collections.sort(orderedChanges);
				applyChanges(orderedChanges);
				orderedChanges.clear();
			}
			Spy.exit(spyID);		
		}
		
		/**
		 * Traced cases: added and removed once each sends nothing; removed twice and added once
		 * sends removed; added once and changed twice sends added, then changed with the merged
		 * old values; changed only sends changed.
		 */
		void applyChanges (ArrayList appliedChanges) {
			int spyID = Spy.enter("AbstractKBView.applyChanges");
			if (this.synchronizer != null) this.synchronizer.beginSynchronizedBlock();
			for (int i=0; i<appliedChanges.size(); i++) {
				TupleChangeEntry entry = (TupleChangeEntry) appliedChanges.get(i);
				Tuple tuple = entry.tuple;
				if (entry.removeCount > entry.addCount) {
					fireTupleRemoved(tuple);
					continue;
				}
				if (entry.addCount > 0) {
					if (entry.addCount == entry.removeCount) continue;
					fireTupleAdded(tuple);
				}
				if (entry.changeCount > 0) {
					fireTupleChanged(tuple, entry.oldValues);
				}
			}
			if (this.synchronizer != null) this.synchronizer.endSynchronizedBlock();
			Spy.exit(spyID);		
		}
		
		/**
		 * Records the change in the tuple's entry while delayed; otherwise listeners get it at
		 * once.
		 */
		protected void tupleChanged(Tuple tuple, Value[] oldValues) {
			int spyID = Spy.enter("AbstractKBView.tupleChanged");
			if (delayChange()) synchronized (changes) {
				getChangeEntry(tuple).setChanged(oldValues);
			}
			else if (!isDelayed) {
				fireTupleChanged(tuple, oldValues);
			}
			Spy.exit(spyID);		
		}

    /**
     * Wraps the values in a tuple bound to this view and appends it to the end of the list.
     */
    protected TupleImp addTuple(Value[] values, boolean notify) {
        TupleImp tuple = new TupleImp(values, this);
        return addTuple(tuple, notify);
    }

	protected TupleImp addTuple(Value[] values, Comparator comparator, boolean notify) {
		TupleImp tuple = new TupleImp(values, this);
		return addTuple(tuple, comparator, notify);
	}

    /**
     * With notify false the tuple is stored silently.
     */
    protected TupleImp addTuple(TupleImp tuple, boolean notify) {
    	int spyID = Spy.enter("AbstractKBView.addTuple");
	    	synchronized (tuples) {
	            tuples.add(tuple);
	        }
        if (notify) {
	        	if (delayChange()) {
	        		synchronized (changes) {
								getChangeEntry(tuple).setAdded();
							}
	        	}
	        	else {
	        		fireTupleAdded(tuple);
	        	}
        }
    	Spy.exit(spyID);		
        return tuple;
    }

	/**
	 * Inserts after the last tuple that compares less than or equal to the new one, so equal
	 * tuples keep their arrival order.
	 */
	protected TupleImp addTuple(TupleImp tuple, Comparator comparator, boolean notify) {
		int spyID = Spy.enter("AbstractKBView.addTuple");
		synchronized (tuples) {
			if (tuples.size() > 0) {
				// walk back from the end to the last tuple not greater than the new one
				ListIterator iter = tuples.listIterator(tuples.size());
				while (iter.hasPrevious()) {
					Tuple prev = (Tuple)iter.previous();
					if (comparator.compare(prev, tuple) <= 0) {
						// next() steps back over prev, so add inserts the new tuple right after
						// it.
						iter.next();
						break;
					}
				}
				// If no break occurred, the cursor is at the head and the tuple goes first.
				// Example: [1,3,5] plus 4 gives [1,3,4,5]; plus 0 gives [0,1,3,5].
				iter.add(tuple);
			}
			else {
				tuples.add(tuple);
			}
		}
		if (notify) {
			if (delayChange()) {
				synchronized (changes) {
					getChangeEntry(tuple).setAdded();
				}
			}
			else {
				fireTupleAdded(tuple);
			}
		}
		Spy.exit(spyID);
		return tuple;
	}

    public void removeTuples() {
    	int spyID = Spy.enter("AbstractKBView.removeTuples");
	    LinkedList oldTuples;
	    // The contents are copied out and the list is cleared, so listeners are notified without
	    // holding the tuples lock.
	    synchronized (tuples) {
		    oldTuples = new LinkedList(tuples);
		    tuples.clear();
	    }
	    // Each cleared tuple is recorded as removed or fired one by one, in list order.
	    if (delayChange()) synchronized (changes) {
				Iterator iter = oldTuples.iterator();
	    	while (iter.hasNext()) {
	    		Tuple tuple = (Tuple)iter.next();
	    		getChangeEntry(tuple).setRemoved();
	    	}
	    }
	    else {
		    Iterator iter = oldTuples.iterator();
	    	while (iter.hasNext()) {
	    		Tuple tuple = (Tuple)iter.next();
	    		fireTupleRemoved(tuple);
	    	}
	    }
    	Spy.exit(spyID);		
    }

    /**
     * Listeners are told only if the list actually held the tuple; LinkedList.remove drops the
     * first element equal to it.
     */
    public void removeTuple(Tuple tuple) {
    	int spyID = Spy.enter("AbstractKBView.removeTuple");
	    boolean changed = false;
	    synchronized (tuples) {
		    changed = tuples.remove(tuple);
	    }
        if (changed) {
				if (delayChange()) {
	        synchronized (changes) {
						getChangeEntry(tuple).setRemoved();
					}
				}
	      else {
	    			fireTupleRemoved(tuple);
	      }
      }
      Spy.exit(spyID);		
    }
    
    /**
     * Matches are collected under the lock and then removed one at a time through removeTuple,
     * which checks membership again and notifies outside the list lock.
     */
    public void removeTuples(Filter filter) {
    	int spyID = Spy.enter("AbstractKBView.removeTuples(Filter)");
	    LinkedList removed = new LinkedList();
	    synchronized (tuples) {
			    Iterator iter = tuples.iterator();
			    while (iter.hasNext()) {
			    	Tuple tuple = (Tuple)iter.next();
			    	if (filter.accept(tuple)) removed.add(tuple);
			    }
			}
	    if (!removed.isEmpty()) {
		    Iterator iter = removed.iterator();
		    while (iter.hasNext()) {
	    		removeTuple((Tuple)iter.next());
		    }
	    }
      Spy.exit(spyID);		
    }
		
		/**
		 * Sends no notification; Collections.sort is stable, so equal tuples keep their relative
		 * order.
		 */
		public void sortTuples (Comparator comparator) {
			synchronized (tuples) {
				Collections.sort(tuples, comparator);
			}
		}

    public void sort(int index) {
        sortTuples(new TupleComparator(index));
    }

		/**
		 * Returns the live list, not a copy. It is cleared by removeTuples().
		 */
		public List getTuples() {
			return tuples;
		}

    /**
     * op runs while the list lock is held. A false return stops the walk and makes the result
     * false; an empty list gives true. Spy.exit sits in finally so it runs even if op throws.
     */
    public boolean  forEachTuple(TupleOperation op) {
      int spyID = Spy.enter("AbstractKBView.forEachTuple", op.getClass().getName());
      boolean  all = true;
      try {
        synchronized(tuples) {
          Iterator iter = tuples.iterator();
          while (iter.hasNext()) {
            Tuple tuple = (Tuple)iter.next();
            boolean more = op.perform(tuple);
            if (! more) {
            	all = false;
                break;
      }
    }
    		return all;
        }
		} 
		finally {
			Spy.exit(spyID);
  }
    }
		
    /**
     * Compares only the first values.length columns with equals and returns the first match in
     * list order, or null. An empty array matches the first tuple.
     */
    public Tuple findTuple(Value[] values) {
			synchronized(tuples) {
				Iterator iter = tuples.iterator();
				while (iter.hasNext()) {
					Tuple tuple = (Tuple)iter.next();
					boolean match = true;
					for (int i = 0; i < values.length; i++) {
						if (! tuple.getValue(i).equals(values[i])) {
							match = false;
							break;
						}
					}
					if (match) {
						return tuple;
					}
				}
				return null;
        }
    }
		
		public int size() {
		return tuples.size();
	}
	
	/**
	 * By default no column is editable and change requests are ignored.
	 */
	public boolean isColumnEditable (int index) {
		return false;
	}

	public void requestChange (Tuple tuple, int index, Value newValue) {
	}

    protected UniqueValue getUniqueValue (Tuple tuple, int column) {
        return null;
    }

    /**
     * Replays every current tuple as tupleAdded, so a late listener sees the existing contents.
     * Registration happens under the same lock, so no add or remove can change the list between
     * the replay and the registration.
     */
    public void addListener(KnowledgeBaseViewListener listener) {
        synchronized (tuples) {
            Iterator iter = tuples.iterator();
            while (iter.hasNext()) {
                Tuple tuple = (Tuple) iter.next();
                listener.tupleAdded(this, tuple);
            }
            listeners.add(listener);
        }
    }

    /**
     * Registers without replaying tuples and without taking the list lock.
     */
    public void addListenerUnsafe(KnowledgeBaseViewListener listener) {
        listeners.add(listener);
    }

	public void removeListener (KnowledgeBaseViewListener listener) {
        listeners.remove(listener);
	}
	
	/**
	 * Calls each listener in turn; an exception from one is printed and the remaining listeners
	 * are still called.
	 */
	protected  void fireTupleAdded (final Tuple tuple) {
        listeners.forEachElement(
            new Closure() {
                public void execute(Object obj) {
                    try {
                        KnowledgeBaseViewListener listener = (KnowledgeBaseViewListener)obj;
                        int spyId = Spy.enter("AbstractKBView.tupleAdded", listener.getClass().getName());
                        listener.tupleAdded(AbstractKnowledgeBaseView.this, tuple);
                        Spy.exit(spyId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

	protected  void fireTupleRemoved (final Tuple tuple) {
        listeners.forEachElement(
            new Closure() {
                public void execute(Object obj) {
                    try {
                        KnowledgeBaseViewListener listener = (KnowledgeBaseViewListener)obj;
                        int spyId = Spy.enter("AbstractKBView.tupleRemoved", listener.getClass().getName());
                        listener.tupleRemoved(AbstractKnowledgeBaseView.this, tuple);
                        Spy.exit(spyId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

	/**
	 * oldValues may have null slots for columns that did not change.
	 */
	protected  void fireTupleChanged (final Tuple tuple, final Value[] oldValues) {
        listeners.forEachElement(
            new Closure() {
                public void execute(Object obj) {
                    try {
                        KnowledgeBaseViewListener listener = (KnowledgeBaseViewListener)obj;
                        int spyId = Spy.enter("AbstractKBView.tupleChanged", listener.getClass().getName());
                        listener.tupleChanged(AbstractKnowledgeBaseView.this, tuple, oldValues);
                        Spy.exit(spyId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }
    static WatchDog viewCountWatch = new WatchDog("KB: views", 0, 10, 10, 2000);
}
