/*
 * Holds one slot's measurement data as an array of SlotGroups, each keyed by a model index and
 * holding the quantities mapped to it. Groups are built either from quantity ids plus an
 * id-to-index table, or lazily on the first addMeasurement. Most operations find a group by a
 * linear search on its index. combine merges several structurally identical instances with
 * weights, and total accumulates weight apart from the groups.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SlotData {
	
	int slotNumber;
	
	SlotGroup[] slots;
	
	double total = 0.0;

	/**
	 * Starts with no groups; addMeasurement creates them on first use.
	 */
	SlotData(int slot) {
		slotNumber = slot;
		slots = new SlotGroup[0];
	}

	public SlotData(int slot, QuantityID[] ids, int[] index) {
		slotNumber = slot;
	    
	    // group the quantities by the model index they are mapped to
	    TreeMap mapping = new TreeMap();
	    // The TreeMap keys sort the groups by ascending model index, so slots[] ends up ordered by
	    // index; quantities 7 and 3 both mapped to index 2 share one group, listed in the order
	    // they appear in ids.
	    for (int i = 0; i < ids.length; i++) {
	    	int quantity = ids[i].getIdNumber();
	    	// index must have an entry for every quantity id number, or this throws
	    	// ArrayIndexOutOfBoundsException.
	    	int mindex = index[quantity];
	    	LinkedList q = (LinkedList) mapping.get(new Integer(mindex));	    		    	
	    	if (q == null) {
	    		q = new LinkedList();
	    		mapping.put(new Integer(mindex),q);
	    	}
	    	q.add(new Integer(quantity));
	    }
	    
	    slots = new SlotGroup[mapping.size()];
	    int i = 0;
	    for (Iterator it = mapping.entrySet().iterator();it.hasNext();) {
	    	Map.Entry entry = (Map.Entry) it.next();
	    	slots[i++] = new SlotGroup(((Integer) entry.getKey()).intValue(), (List) entry.getValue());	    	
	    }	    
	}

	/**
	 * Copies the groups deeply, building a fresh SlotGroup with the same index for each and
	 * copying its contents; slotNumber and total are left unchanged.
	 */
	public void copyFrom(SlotData source) {
		slots = new SlotGroup[source.slots.length];
		for (int i = 0; i < slots.length;i++) {
			slots[i] = new SlotGroup(source.slots[i].index);
			slots[i].copyFrom(source.slots[i]);
		}
	}

	/**
	 * Only the first group whose index equals slot is updated; false means either that no such
	 * group exists or that the group rejected the update.
	 */
	public boolean updateQuantity(int index, int slot, float value, double total) {
		for (int i = 0; i < slots.length;i++) {
			if (slots[i].index == slot) {					
				if (slots[i].updateQuantity(index, value, total)) {					
					return true;
				}				
				return false;
			}
		}
		return false;
	}

	/**
	 * Same lookup and return rule as updateQuantity, applying a weighted summary instead.
	 */
	public boolean applyMeasurement(WeightedSummary value, int slot, double weight) {
		for (int i = 0; i < slots.length;i++) {
			if (slots[i].index == slot) {					
				if (slots[i].applyValue(value, weight)) {					
					return true;
				}				
				return false;
			}
		}
		return false;
	}

	/**
	 * Each of this object's groups merges the same-indexed group from source, or only adds total
	 * weight when source has none; groups present only in source are ignored.
	 */
	public void mergeFrom(SlotData source, double total) {
		for (int i = 0; i < slots.length;i++) {
			SlotGroup target = slots[i];
			SlotGroup src = source.getSlot(target.index);
			if (src == null) {
				target.addWeight(total);
			} else {
				target.mergeFrom(src, total);
			}
		}
	}

	public SlotGroup getSlot(int sno) {
		for (int i = 0; i < slots.length;i++) {
			if (slots[i].index == sno) {
				return slots[i];
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Slot #"+this.slotNumber+":");
		for (int i = 0; i <  slots.length; i++) {
			buf.append(' ');
			buf.append(slots[i].toString());
		}
		return buf.toString();
	}

	/**
	 * mapping turns the quantity into a group index; the result is null when no group has that
	 * index.
	 */
	public WeightedSummary getValue(int quantity, int[] mapping) {
		int index = mapping[quantity];
		SlotGroup slot = getSlot(index);
		return (slot != null) ? slot.getValue(quantity) : null;
	}

	/**
	 * Requires the first root inputs to agree in group count, in value count per group and in
	 * value indices per position; a mismatch is printed and yields null. The result copies
	 * select[0]'s structure under slot number -1, and each group then combines the matching groups
	 * of the inputs with the weights w.
	 */
	public static SlotData combine(SlotData[] select, double[] w, int root) {
		// validate structure for common sets
		for (int i = 1; i < root; i++) {
			if (select[i].slots.length != select[0].slots.length) {
				System.err.println("Combining data elements requires identical set of quantities!");
				return null;
			}
		}		
		for (int i  = 0; i < select[0].slots.length; i++) {
			SlotGroup se0 = select[0].slots[i];			
			for (int s = 1; s < root; s++) {
				SlotGroup se = select[s].slots[i];
				if (se0.values.length != se.values.length) {
					System.err.println("Combining data elements requires identical set of quantities!");					
					return null;
				}
				for (int e = 0; e < se0.values.length; e++) {
					if (se0.values[e].index != se.values[e].index) {
						System.err.println("Combining data elements requires identical set of quantities!");					
						return null;
					}					
				}				
			}
		}
		// combine		
		SlotData target = new SlotData(-1);
		// Reused for every group position, holding that position's group from each of the first
		// root inputs.
		SlotGroup[] source = new SlotGroup[root];
		target.copyFrom(select[0]);
		for (int s = 0; s < target.slots.length; s++) {
			for (int i = 0; i < root; i++) {
				source[i] = select[i].slots[s];
			}
			target.slots[s].combine(source,w);
		}
		return target;
	}

	public double maxValue() {
		// Starting at 0.0 keeps the result at zero or above even when every group's maximum is
		// negative.
		double max = 0.0;
		for (int i = 0; i < slots.length; i++) {
			max = Math.max(max, slots[i].maxValue());			
		}
		return max;
	}

	public SlotGroup slotAt(int index) {
		return slots[index];
	}

	public int slotCount() {
		return slots.length;
	}

	public void clearSlots() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].reset();
		}
	}

	/**
	 * Gives the groups consecutive indices from indexOffset and returns the next free one: offset
	 * 5 with three groups assigns 5, 6, 7 and returns 8.
	 */
	public int assignIndices(int indexOffset) {
		for (int i = 0; i < slots.length; i++) {
			slots[i].assignIndex(indexOffset++);
		}	
		return indexOffset;
	}

	/**
	 * Threads the id through the groups, each group starting from the id returned by the one
	 * before.
	 */
	public int reindexFrom(int id) {
		for (int i = 0; i < slots.length; i++) {
			id = slots[i].reindexFrom(id);
		}
		return id;
	}

	public void visit(SlotFilter visitor) {
		// Groups are visited only when the filter accepts this SlotData as a whole.
		if (visitor.accepts(this)) {
			for (int i = 0; i < slots.length; i++) {
				slots[i].visit(visitor);
			}
		}
	}

	public void addTotal(double w1) {
		total += w1;
	}
	
	public double getTotal() {
		return total;
	}

	public void addMeasurement(int entry, int slot, int slotCount) {		
		// On the first call, with no groups yet, slotCount groups indexed 0 to slotCount-1 are
		// created; slot is then used as an array position, which matches the group index only for
		// groups created here.
		if (slots.length == 0) {			
			slots = new SlotGroup[slotCount];
			for (int i = 0; i < slotCount; i++) {
				slots[i] = new SlotGroup(i);
			}
		}
		slots[slot].add(entry);
	}

	public void removeMeasurement(int entry, int slot, int slotCount) {
		// Does nothing before any measurement has created groups.
		if (slots.length == 0) return;
		slots[slot].remove(entry);
	}

}
