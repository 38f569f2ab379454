/*
 * Keeps a cache of weighted obstacle polygons, keyed by edge id, that follows edge geometry and
 * absorption from two providers, and leaves the attenuation calculation to a subclass. The
 * constructor registers listener objects, created with this instance, with both providers.
 * markChanged, markUpdated and clearAll only record ids and notify. The rebuild itself waits until
 * the next edgeAttenuation call, which drains the pending ids, refreshes the cache and fires the
 * add, remove and change hooks. The pending-id set also serves as the lock for the cache, so the
 * hooks and computeAbsorption run while it is held.
 */
package com.sellenia.tracking;

import com.sellenia.debug.Debug;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Polygon;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonListener;
import com.sellenia.plane.EdgePolygonProvider;
import com.sellenia.plane.EdgePropertiesListener;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class PolygonPropagator extends SetupOwner {
  private EdgeInfoProvider edgeInfoProvider;
  private EdgePolygonProvider edgePolygonProvider;
  private EdgePolygonListener polygonListener = new PolygonEdgeListener(this);
  private EdgePropertiesListener propertiesListener = new PolygonPropertiesListener(this);

  /**
   * Holds the ids whose polygon must be re-read on the next edgeAttenuation call. It is also the
   * monitor for every access to polygonCache.
   */
  private HashSet changedTargets = new HashSet();
  protected HashMap polygonCache = new HashMap();

  private boolean cutsDirty = false;

  protected PrintStream debugStream = null;
  private boolean debugEnabled = false;


  public PolygonPropagator(EdgePolygonProvider edgePolygonProvider,EdgeInfoProvider edgeInfoProvider){
    this.edgePolygonProvider = edgePolygonProvider;
    this.edgeInfoProvider = edgeInfoProvider;
    edgePolygonProvider.addListener(polygonListener);
    edgeInfoProvider.addEdgePropertiesListener(propertiesListener);
  }

  protected abstract double computeAbsorption(Edge edge,double maxEdgeAbsorption);

  // Notification hooks; they do nothing by default.
  protected void onPolygonAdded(Object id,WeightedPolygon polygon) {}
  protected void onPolygonRemoved(Object id,WeightedPolygon polygon) {}
  protected void onPolygonChanged(Object id,WeightedPolygon oldPolygon,WeightedPolygon polygon) {}
  protected void onReset() {}

  /**
   * Queues the id whether or not a polygon is cached for it, so a newly added polygon is picked up
   * on the next attenuation query.
   */
  void markChanged(Object target) {
    synchronized(changedTargets){
      changedTargets.add(target);
    }
    notifyListeners();
  }

  /**
   * Always queues the id, but notifies only when a polygon was already cached for it. Updates to
   * unknown ids wait silently for the next query.
   */
  void markUpdated(Object target) {
    Polygon polygon = null;
    synchronized(changedTargets) {
      polygon = (Polygon)polygonCache.get(target);
      changedTargets.add(target);
    }
    if(polygon!=null)
      notifyListeners();
  }

  /**
   * Empties the cache and the pending ids under the lock, then calls onReset and notifies after
   * releasing it.
   */
  void clearAll() {
    synchronized(changedTargets) {
      polygonCache.clear();
      changedTargets.clear();
    }
    onReset();
    notifyListeners();
  }

  /**
   * Applies pending changes lazily before computing attenuation. For each queued id the provider's
   * current polygon is fetched. A missing or not-OK polygon evicts the cache entry; otherwise a
   * new WeightedPolygon built with the edge's absorption replaces the old one.
   */
  @Override
  public double edgeAttenuation(Edge edge,double maxEdgeAttenuation) {
    synchronized(changedTargets) {
      if(!changedTargets.isEmpty()) {
        Iterator it = changedTargets.iterator();
        while(it.hasNext()) {
          Object id = it.next();
          Polygon polygon = edgePolygonProvider.getEdgePolygon(id);
          if(logger.isDebugEnabled()) logger.debug("Polygon "+id+" updated: "+polygon);
          // Removal is reported only if the id had been cached, so ids that were never cached are
          // just dropped.
          if(polygon==null || polygon.isOK()==false) {
            Object oldlyon = polygonCache.remove(id);
            // Polygon has been removed
            if(oldlyon!=null)
              onPolygonRemoved(id,(WeightedPolygon)oldlyon);
            continue;
          }

          double absorption = edgeInfoProvider.getEdgeAbsorption(id);
          
          // The edge width is queried but not used by the loss model.
          edgeInfoProvider.getEdgeWidth(id);

          // A new obstacle object is built on every change, so onPolygonChanged receives both the
          // old and the new instance.
          WeightedPolygon obstacle = new WeightedPolygon(polygon,absorption,0.0,0.0);
          WeightedPolygon oldObstacle = (WeightedPolygon)polygonCache.put(id,obstacle);
          if(oldObstacle==null)
            onPolygonAdded(id,obstacle);
          else
            onPolygonChanged(id,oldObstacle,obstacle);
        }
        // The set is cleared only after the loop, so ids queued concurrently wait on the lock and
        // are not lost mid-iteration.
        changedTargets.clear();
        cutsDirty = false;          
      }

      if(debugEnabled && !cutsDirty) {
        if(debugStream!=null)
          debugStream.close();
        debugStream = Debug.getPrintStream("cuts.txt");
        PrintStream stream = Debug.getPrintStream("walls.txt");      
        Iterator it = polygonCache.values().iterator();
        while(it.hasNext()) {
          Polygon polygon = (Polygon)it.next();
          polygon.print(stream);
        }
        stream.close();
        cutsDirty = true;
      }
      return computeAbsorption(edge,maxEdgeAttenuation);
    }
  }

  // Loss along the parts of the edge that cut through the polygon,
  // limited by the polygon's weight when it is positive.
  double cutLoss(WeightedPolygon polygon,Edge edge) {
    double loss = 0.0;
    Edge[] cuts = polygon.getCuts(edge);
    if(cuts!=null && cuts.length>0) {
      for(int i=0;i<cuts.length;i++) {
        Edge cutPiece = cuts[i];
        // Zero-length or invalid pieces contribute nothing to the loss.
        if(cutPiece.length()==0.0 || cutPiece.isOK()==false)
        continue;
        if(debugStream!=null)
          cutPiece.printXY(debugStream);
        // A piece's length is taken as the difference between its two end distances from the edge
        // start. For example, ends 2 and 5 units away add 3.
        double distA = cutPiece.getBegin().distance(edge.getBegin());
        double distB = cutPiece.getEnd().distance(edge.getBegin());
        // A piece with an end exactly at the edge start (distance zero) is skipped entirely.
        if(distA>0.0 && distB>0.0)
          loss += Math.abs(distB-distA);
      }
    }
    // The summed length is scaled and then capped. For example, 3 units at a distanceScale of 2
    // gives 6, which a weight of 4 caps to 4; a weight of zero or less leaves it uncapped.
    loss *= distanceScale;
    double max = polygon.getWeight();
    if(max>0.0 && max<loss)
      loss = max;
    return loss;
  }
}
