package com.sellenia.util.collections;

import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class UniqueObjectLookupTable<T> {
	
	HashMap<Long, T>  idToObject = new HashMap<Long, T>();
	private static Logger logger = Logger.getLogger("com.sellenia.possys");

	/** Associates the id with the object unless the id is already taken;
	 *  in that case logs a warning (when debug logging is enabled).
	 * @param id
	 * @param t
	 * @return If successful, returns true.
	 * If the id is already in the table, returns false.
	 */
	public  boolean add(long id, T t)
	{
		// Presence is tested by a null lookup, so an id mapped to null counts as free and can be
		// overwritten.
		T foo = getObject(id);
		if (foo == null){
			idToObject.put(id, t);
			return true;
		}
		else 
		{
			// The warning is logged at warn level but only when debug is enabled.
			if (logger.isDebugEnabled())
				logger.warn("Internal error UniqueObjectLookupTable.add : An attempt to associate id="+id+" to more than one object. Object type = "+foo.getClass().getSimpleName());
			return false;
		}
	}


	public Set<Long> getKeys() {
		// Returns the map's live key view, so it reflects later adds and reset.
		return idToObject.keySet();
	}
	
	public T  getObject(long id) {
		T foo = idToObject.get(id);
		return foo;
	}

	public void reset(){
		idToObject.clear();
	}

}
