package com.sellenia.engine.sdk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A positioning model of the engine with its maps, in the order the engine lists them.
 */
public class Model {
	private final long mId;
	private final String mName;
	private final Map mMaps = new LinkedHashMap();

	Model(long pId, String pName) {
		mId = pId;
		mName = pName;
	}

	void addMap(Integer pMapId, ModelMap pMap) {
		mMaps.put(pMapId, pMap);
	}

	/**
	 * Returns the map with the given id, or null if the model has none.
	 */
	public ModelMap getMapById(int pMapId) {
		return (ModelMap) mMaps.get(Integer.valueOf(pMapId));
	}

	public Collection getMaps() {
		return mMaps.values();
	}

	public String toString() {
		return "[MODEL id=" + mId + " name=" + mName + " maps=" + mMaps.size() + "]";
	}
}
