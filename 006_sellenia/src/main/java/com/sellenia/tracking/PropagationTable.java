/*
 * Indexes a PositioningDataStore's access points two ways, by index in an array and by id in a
 * hash map. Both are filled once in the constructor and only read afterwards.
 */
package com.sellenia.tracking;

import java.util.HashMap;
import java.util.Iterator;

public class PropagationTable {
  private HashMap byId = new HashMap();
  private AccessPoint[] byIndex;

  public PropagationTable (PositioningDataStore network) {
    // The array length is the store's node count, so each access point index must lie in
    // 0..count−1, or the write below throws ArrayIndexOutOfBoundsException.
    byIndex = new AccessPoint[network.getNodeCount()];
    for (Iterator i = network.iterateMaps(); i.hasNext();) {
      AccessPoint ap = (AccessPoint) i.next();
      byIndex[ap.getIndex()] = ap;
      // A later access point with the same id replaces the earlier one in the id map.
      byId.put(ap.getId(), ap);
    }
  }

  public AccessPoint getByIndex (short index) {
    return byIndex[index];
  }
  public AccessPoint getById (long id) {
    // Returns null for an unknown id.
    return (AccessPoint) byId.get(id);
  }

  public int size () { return this.byIndex.length; }
}
