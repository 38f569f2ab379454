/*
 * Holds a map's pixel size, scale, image source and two DataID references behind plain accessors,
 * and hands itself to a visitor in accept.
 */
package com.sellenia.model.imp;

import com.sellenia.document.DataID;
import com.sellenia.model.Map;
import com.sellenia.model.ModelElementVisitor;

import java.net.MalformedURLException;
import java.net.URL;

public class MapImp implements Map
{
   /**
    * Width and height stay at -1 until their setters are called, so -1 marks a size that is not
    * yet known.
    */
   private int width = -1;
   private int height = -1;
   private double scale = 1.0;
   /**
    * The image source is kept as the URL's text form and turned back into a URL on each read.
    */
   private String imageSource;
   private DataID mapImageDataID;
   private DataID mapImagePostCardDataID;
   
//------------------------------------------------------------------------------------
   
   public int getWidth()
   {
      return width;
   }
   
   public void setWidth(int width)
   {
      this.width = width;
   }
   
   public int getHeight()
   {
      return height;
   }
   
   public void setHeight(int height)
   {
      this.height = height;
   }
   
   public URL getImageSource()
   {
      try
      {
         URL url = new URL(imageSource);
         return url;
      }
      catch (MalformedURLException ex)
      {
         // Text that does not parse as a URL yields null rather than an exception.
         return null;
      }
   }
   
   public void setImageSource(URL url)
   {
      // The argument must not be null; toExternalForm gives the full text that getImageSource
      // parses back.
      imageSource = url.toExternalForm();
   }
   
   public DataID getMapImageDataID()
   {
      return mapImageDataID;
   }
   
   public void setMapImageDataID(DataID mapImageDataID)
   {
      this.mapImageDataID = mapImageDataID;
   }
   
   public DataID getMapImagePostCardDataID()
   {
      return mapImagePostCardDataID;
   }
   
   public void setMapImagePostCardDataID(DataID mapImagePostCardDataID)
   {
      this.mapImagePostCardDataID = mapImagePostCardDataID;
   }
   
   public void setScale( double scale )
   {
      this.scale = scale;
   }
   
   public double getScale()
   {
      return scale;
   }
   
   public void accept(ModelElementVisitor v)
   {
      v.visit(this);
   }   
}
