package com.sellenia.tracking;

import java.util.ArrayList;

/**
 * Entries at or past count are spares left over from earlier use; add and insertSorted refill them
 * (add in place, insertSorted with a fresh entry of the asked size), so reset only rewinds count and
 * never frees them.
 */
public class SortedEntryList implements ScoreSource{

	ArrayList entries = new ArrayList();
	int count=0;
	
	public void reset() {
		count=0;
	}
	
    public void add(ScoreLookup vector) {
        // Reuse the spare slot at count when one exists, overwriting it instead of allocating a
        // new vector.
        if (count >= entries.size()) {
        	entries.add(new ScoreLookup(vector));
        }else{
        	ScoreLookup entry = (ScoreLookup)this.entries.get(count);
    		entry.copy(vector);
        }
        count++;
    }
	
	/**
	 * Takes slot count, stamps it and moves it forward past every entry with a later timestamp.
	 * Equal timestamps stay behind the existing ones.
	 */
	public ScoreLookup insertSorted(int index, long timeStamp) {
		ScoreLookup v = new ScoreLookup(timeStamp,index);
		if(count>=entries.size()){
			entries.add(v);
		}else{
			entries.set(count,v);
		}
		// Example: timestamps 10,30 plus 20 gives one swap with 30, then a stop at 10, for
		// 10,20,30.
		for(int i=count;i>0;i--){
			if(timeStamp<((ScoreLookup)entries.get(i-1)).getTimestamp()){
				ScoreLookup m = (ScoreLookup)entries.get(i-1);
				entries.set(i-1,v);
				entries.set(i,m);
			}else{
				break;
			}
		}
		count++;
		return v;
	}
	
	@Override
	public int size() {
		return this.count;
	}

	@Override
	public ScoreLookup getMeasurement(int i) {
		// The index is not checked against count, so indexes from size() up reach spare entries.
		return (ScoreLookup)this.entries.get(i);
	}

	@Override
	public String toString() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < count; i++) {
            out.append("V"+(i+1));
            out.append(entries.get(i));
            out.append("\n");
        }
        return out.toString();
	}

}
