/*
 * Planning result that acts as its own per-map data listener. setMapData reads the marker list
 * stored for a map and, for each marker, records its hit count and the channel of every marked
 * slot taken from the observation list. setMapChannels later replays those arrays to a channel
 * settings listener, so setMapData for the same map must come first.
 */
package com.sellenia.engine;

import com.sellenia.math.util.Marker;

import java.util.HashMap;
import java.util.List;

public class MarkTableHolder implements PlanningResult, PerMapDataListener {
   protected HashMap intervals = new HashMap();
   protected HashMap signals = new HashMap();
   protected HashMap markerLists = new HashMap();
   protected HashMap weights;

   private int[] slotIndices;
   private int[][] slotMarks;

   protected HashMap doubleValues = new HashMap();

   @Override
   public void setMapChannels(long mapID, ChannelSettingsListener target) {
      List marker = (List) markerLists.get(Long.valueOf(mapID));
      // A map with no marker list sends a channel count of zero and then reset.
      int mCount = marker == null ? 0 : marker.size();
      target.setChannel(mCount);

      // Uses the arrays from the last setMapData call.
      for (int i = 0; i < mCount; i++) {
         target.setChannelValues(slotIndices[i], slotMarks[i]);
      }

      target.reset();
   }

   @Override
   public void setMapData(long mapID, ObservationList map) {
      List marker = (List) markerLists.get(Long.valueOf(mapID));
      slotIndices = new int[marker.size()];
      slotMarks = new int[marker.size()][];
      for (int c = 0; c < marker.size(); c++) {
         Marker mark = ((MarkerCounter) marker.get(c)).marker;
         // Example: a marker with 4 hits that marks slots 2 and 9 yields slotIndices[c] = 4, and
         // slotMarks[c] holds the channels of slots 2 and 9.
         slotIndices[c] = ((MarkerCounter) marker.get(c)).hits;
         slotMarks[c] = new int[mark.getMarkedCount()];
         for (int i = 0; i < mark.getMarkedCount(); i++) {
            int slot = mark.getMarked(i);
            slotMarks[c][i] = map.getChannel(slot);
         }
      }
   }

   @Override
   public PerMapDataListener getMatrix() {
      return this;
   }

   @Override
   public double getCoverage(long mapId) {
      // Coverage comes from doubleValues, keyed by map id.
      return ((Double) doubleValues.get(Long.valueOf(mapId))).doubleValue();
   }
}
