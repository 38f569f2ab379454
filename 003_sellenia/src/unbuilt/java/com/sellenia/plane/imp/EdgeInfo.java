/*
 * Mutable record of one edge's width, absorption, title, color and type, which
 * DefaultEdgeInfoProvider stores under the ID it reports when added.
 */
package com.sellenia.plane.imp;

import java.awt.Color;

public class EdgeInfo
{
   private Object edgeID;
   /**
    * NaN until set, which the provider returns unchanged as the interface's "not defined" width.
    */
   private double width = Double.NaN;
   private double absorption = Double.NaN;
   private String title = null;
   private Color color = null;
   private Object edgeType = null;

   public EdgeInfo(Object edgeID)
   {
      this.edgeID = edgeID;
   }

   public double getAbsorption()
   {
      return absorption;
   }

   public void setAbsorption(double absorption)
   {
      this.absorption = absorption;
   }

   public Color getColor()
   {
      return color;
   }

   public void setColor(Color color)
   {
      this.color = color;
   }

   public Object getEdgeID()
   {
      return edgeID;
   }

   /**
    * Changing the ID after addEdge does not move the entry, because the provider's map keeps the
    * old key.
    */
   public void setEdgeID(Object edgeID)
   {
      this.edgeID = edgeID;
   }

   public Object getEdgeType()
   {
      return edgeType;
   }

   public void setEdgeType(Object edgeType)
   {
      this.edgeType = edgeType;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public double getWidth()
   {
      return width;
   }

   public void setWidth(double width)
   {
      this.width = width;
   }

}
