package com.sellenia.plane.imp;

import java.awt.Color;
import java.util.HashMap;
import java.util.Set;

/**
 * Generic data source for providing extra edge information
 * of a plane graph.
 *
 */
public class DefaultEdgeInfoProvider
   extends AbstractEdgeInfoProvider
{
   /**
    * Keyed by edge ID, so each ID has at most one EdgeInfo.
    */
   private HashMap<Object, EdgeInfo> edges = new HashMap<Object, EdgeInfo>();

   public DefaultEdgeInfoProvider()
   {
   }
   
   public void addEdge(EdgeInfo edgeInfo)
   {
      // The key is read once here. An entry with an ID that is already present replaces the
      // earlier one, and a later setEdgeID does not move the entry.
      edges.put(edgeInfo.getEdgeID(), edgeInfo);
   }

   /**
    * Returns the color of the wall. If a color is specific for a wall-type,
    * then this method will return <code>null</code>.
    *
    * @param wall the wall to check
    * @return the color of the wall or <code>null</code> if uses the color
    *  defined by its type or not known
    */
   public Color getColor(Object wall)
   {
      EdgeInfo eInfo = edges.get(wall);
      return eInfo != null ? eInfo.getColor() : null;

   }

   /**
    * Returns a double value indicating the absortion of the edge.
    *
    * @param edgeID ID of the edge
    * @return the absortion or Double.NaN if not known
    */

   public double getEdgeAbsorption(Object edgeID)
   {
      EdgeInfo eInfo = edges.get(edgeID);
      // An unknown ID gives NaN. So does a known edge whose absorption was never set.
      return eInfo != null ? eInfo.getAbsorption() : Double.NaN;
   }

   /**
    * Returns the wall-type of the given wall.
    * Returns <code>null</code> if not known.
    *
    * @param edgeID the wall to check
    * @return the wall-type or <code>null</code>
    */

   public Object getEdgeType(Object edgeID)
   {
      EdgeInfo eInfo = edges.get(edgeID);
      return eInfo != null ? eInfo.getEdgeType() : null;
   }

   /**
    * Returns a double value indicating the thickness of the edge on
    * the screen. The value returned should be a positive number and thickness
    * will be interpreted in <i>meters</i> which means it will be scaled
    * down by the current plane scaling factor.
    *
    * @param edgeID ID of the edge
    * @return the thickness of the wall as a double precision floating
    *  point value in meters or Double.NaN if not known
    */
   public double getEdgeWidth(Object edgeID)
   {
      EdgeInfo eInfo = edges.get(edgeID);
      // Width is passed through unscaled. Unknown IDs and unset widths both give NaN.
      return eInfo != null ? eInfo.getWidth() : Double.NaN;
   }

   /**
    * Returns the wall title of the given wall. If not known, this method may
    * return <code>null</code>.
    *
    * @param edgeID the wall to check
    * @return the wall title or <code>null</code>
    */
   public String getTitle(Object edgeID)
   {
      EdgeInfo eInfo = edges.get(edgeID);

      return eInfo != null ? eInfo.getTitle() : null;
   }

   /**
    * Returns the unique ID's of all edges known by the model.
    *
    * @return a set of edge ID's
    */

   public Set getEdges()
   {
      // This is the map's live key set, not a copy. Later addEdge calls show up in it, and
      // removing a key from it removes that edge.
      return edges.keySet();
   }

}
