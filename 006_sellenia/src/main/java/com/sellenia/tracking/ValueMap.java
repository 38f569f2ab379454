/*
 * Builds an interpolation surface from scattered samples, each a point with one value per
 * attribute. Samples go into a Delaunay triangulation. build turns its triangles into linked
 * Triangle2 tiles, and estimateValues interpolates in the tile containing a location or else the
 * nearest one. Until build has run, estimateValues returns null.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.ModifiableRectangle;

import java.util.Iterator;
import java.util.LinkedList;

public class ValueMap {

  private DelaunayTriangulation triangulator
    = new DelaunayTriangulation();

  private LinkedList tiles
    = new LinkedList();

  private LinkedList samples
    = new LinkedList();

  protected Object attributeNames[];

  protected ModifiableRectangle bounds;

  // Construction
  
  public ValueMap(Object attributeNames[]) {
    this.attributeNames = attributeNames;

    bounds = new ModifiableRectangle();
  }

  // Building
  
  public boolean addSample(Point where, double value[]) {
    // A sample whose value count differs from the attribute count is rejected before anything is
    // stored.
    if (value.length != attributeNames.length) {
      System.err.println("Value count mismatch! attrs: " + attributeNames.length
                         + ", values: " + value.length);

      return false;
    }

    WeightedPoint sample = new WeightedPoint(where, value);

    samples.addLast(sample);

    try {
    triangulator.insert(sample);
    } catch (Exception exception) {
    }

    bounds.update(where);
    
    return true;
  }

  public void build() {
    LinkedList faceData = triangulator.getTriangleData();

    // Tiles are rebuilt from scratch, and neighbours are linked only after every tile exists.
    tiles.clear();

    for (Iterator triplaneIterator = faceData.iterator(); triplaneIterator.hasNext();) {
      Object triplaneArray[] = (Object[])triplaneIterator.next();

      Triangle2 tile = new Triangle2((WeightedPoint)triplaneArray[0],
                                        (WeightedPoint)triplaneArray[1],
                                        (WeightedPoint)triplaneArray[2]);

      tiles.addLast(tile);
    }

    for (Iterator tileIterator = tiles.iterator(); tileIterator.hasNext();) {
      Triangle2 tile = (Triangle2)tileIterator.next();

      tile.linkNeighbors();
    }
  }

  /**
   * Returns the first tile containing location, otherwise the closest tile (the earlier one on
   * ties), or null when there are no tiles.
   */
  protected Triangle2 findTile(Point location) {
    double bestDist = 0;

    Triangle2 bestTile = null;

    int tileCount = 0;

    for (Iterator tileIterator = tiles.iterator(); tileIterator.hasNext();) {
      tileCount++;

      Triangle2 curTile = (Triangle2)tileIterator.next();

      if (curTile.contains(location))
        return curTile;

      double curDist = curTile.distanceTo(location);

      if (bestTile == null || curDist < bestDist) {
        bestDist = curDist;
        bestTile = curTile;
      }
    }

    return bestTile;
  }

  public double[] estimateValues(Point location) {
    Triangle2 curTile = findTile(location);

    return curTile != null ? curTile.interpolate(location) : null;
  }

}
