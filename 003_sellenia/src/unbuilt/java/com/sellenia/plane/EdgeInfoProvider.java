package com.sellenia.plane;

import java.awt.Color;
import java.util.Set;

/**
 * Provides access to an object containing additional information of an edge
 * in a plane graph. This information includes the title,
 * color, thickness and the edge type.
 */
public interface EdgeInfoProvider
{
   /**
    * Avalon role for this <code>EdgeInfoProvider</code>.
    */
   public static final String ROLE = EdgeInfoProvider.class.getName();

   /**
    * Returns the thickness of the line representing the edge.
    * Note that the thickness will be interpreted in <i>meters</i>
    * which means it will be scaled down by the current plane scaling factor.
    *
    * @param edge the line representing the wall
    * @return the thickness of the line or Double.NaN if it's not defined
    */
   public abstract double getEdgeWidth(Object edge);

   /**
    * Returns the absorption of the line representing the edge
    *
    * @param edge the line representing the wall
    * @return the absorption of the line or Double.NaN if it's not defined
    */
   public abstract double getEdgeAbsorption(Object edge);

   /**
    * Returns the title of the given edge.
    * Returns <code>null</code> if not known.
    *
    * @param edge the edge to check
    * @return the title of the wall or <code>null</code>
    */
   public abstract String getTitle(Object edge);

   /**
    * Returns the color of the edge. If a color is specific for an edge-type,
    * then this method will return <code>null</code>.
    *
    * @param edge the edge to check
    * @return the color of the edge or <code>null</code> if uses the color
    *          defined by its type or not known
    */
   public abstract Color getColor(Object edge);

   /**
    * Returns the edge-type of the edge.
    * Returns <code>null</code> if not known.
    *
    * @param edge the edge to check
    * @return the edge-type in a object or <code>null</code>
    */
   public abstract Object getEdgeType(Object edge);

   /**
    * Returns the unique ID's of all edges known by the model.
    *
    * @return a set of edge ID's
    */
   public abstract Set getEdges();

   /**
    * Adds an edge properties listener to this manager.
    *
    * @param l a non-null listener to register
    */
   public abstract void addEdgePropertiesListener(EdgePropertiesListener l);

   /**
    * Removes an edge properties listener from this manager.
    *
    * @param l a non-null listener to remove
    */
   public abstract void removeEdgePropertiesListener(EdgePropertiesListener l);

}
