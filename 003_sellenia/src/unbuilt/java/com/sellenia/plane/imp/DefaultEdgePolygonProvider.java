package com.sellenia.plane.imp;

import com.sellenia.activity.ConcurrentWorker;
import com.sellenia.activity.DefaultWorkerQueue;
import com.sellenia.activity.WorkerQueue;
import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.plane.EdgeDetails;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonListener;
import com.sellenia.plane.EdgePropertiesListener;
import com.sellenia.plane.ListenablePlaneGraph;
import com.sellenia.plane.PlaneGraphListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Provides edge-polygons. The implementation will work like a plane data model and listen to the
 * plane-graph changes and manage the edge-polygons automatically.
 *
 */
public class DefaultEdgePolygonProvider
   extends AbstractEdgePolygonProvider
   implements PlaneGraphListener, EdgePropertiesListener, Initializable, Serviceable
{
   private ListenablePlaneGraph graph;
   private EdgeInfoProvider edgeManager;
   private HashMap edges = new HashMap();
   private HashMap vertices = new HashMap();
   private WorkerQueue queue;
   /**
    * Stays NaN until setScale is called. While it is NaN, every edge width reads as 1.
    */
   private double scale = Double.NaN;

   /**
    * Action codes carried by EdgePolygonEvent.
    */
   static final int ADDED = 1;
   static final int UPDATED = 2;
   static final int REMOVED = 3;
   
   public DefaultEdgePolygonProvider()
   {
   }

   
   /**
    * Registers as a listener right away. With the no-arg constructor, service must be called
    * before initialize instead.
    */
   public DefaultEdgePolygonProvider(ListenablePlaneGraph graph, EdgeInfoProvider edgeManager, WorkerQueue queue)
   {
      this.graph = graph;
      this.edgeManager = edgeManager;
      this.queue = queue;
      initialize();
   }


   /**
    * Must run before initialize, which dereferences graph and edgeManager.
    */
   public void service(ServiceManager manager) throws ServiceException
   {
      this.edgeManager = (EdgeInfoProvider) manager.lookup(EdgeInfoProvider.ROLE);
      this.graph = (ListenablePlaneGraph) manager.lookup(ListenablePlaneGraph.class.getName());
      ConcurrentWorker worker = (ConcurrentWorker) manager.lookup(ConcurrentWorker.ROLE);
      this.queue = new DefaultWorkerQueue(worker);
   }

   /**
    * Listener events arrive only after this call.
    */
   public void initialize()
   {
      graph.addGraphListener(this);
      edgeManager.addEdgePropertiesListener(this);
   }

   /* (non-Javadoc)
    * @see com.sellenia.plane.EdgePolygonProvider#getEdgeDetails()
    */
   public synchronized EdgeDetails[] getEdgeDetails()
   {
      // Held under the lock so the map cannot change while it is copied. getDetails may build and
      // cache polygons.
      EdgeDetails[] details = new EdgeDetails[edges.size()];
      Iterator iter = edges.values().iterator();
      int i = 0;
      while (iter.hasNext())
      {
         details[i] = ((EdgeInfo)iter.next()).getDetails();
         i++;
      }
      return details;
   }

   /* (non-Javadoc)
    * @see com.sellenia.plane.EdgePolygonProvider#setScale(double)
    */
   public synchronized void setScale(double scale)
   {
      // Only edges that already cached a scaled width or a polygon are invalidated and reported as
      // updated.
      this.scale = scale;
      Iterator iter = edges.values().iterator();
      while (iter.hasNext())
      {
         EdgeInfo eInfo = (EdgeInfo) iter.next();
         eInfo.clearScaledWidth();
      }
   }
   
   /**
    * Entrypoint for events coming from inside the provider.
    * 
    * @param event
    */
   void sendEvent(EdgePolygonEvent event)
   {
      // Events go to the queue rather than being fired here, because most of them are raised from
      // inside synchronized graph callbacks.
      queue.add(event);
   }

   /**
    * Deliver all known polygons to a new listener.
    */
   protected synchronized void deliverPolygons(EdgePolygonListener listener)
   {
      // The keys are copied because the lock is reentrant. A listener that adds or removes edges
      // from within edgeAdded would otherwise break this iteration.
      List edgeIDs = new ArrayList(edges.keySet());
      
      Iterator iter = edgeIDs.iterator();

      while (iter.hasNext())
      {
         listener.edgeAdded(iter.next());
      }
   }

   /**
    * Creates the entry on first reference, so an edge may name a vertex that was never reported as
    * added.
    */
   private synchronized VertexInfo getVertexInfo(Object vertex)
   {
      VertexInfo vertexInfo = (VertexInfo) vertices.get(vertex);
      if (vertexInfo == null)
      {
         vertexInfo = new VertexInfo(vertex);
         vertices.put(vertex, vertexInfo);
      }
      return vertexInfo;
   }

   private synchronized VertexInfo removeVertexInfo(Object vertex)
   {
      return (VertexInfo) vertices.remove(vertex);
   }

   /**
    * Returns the polygon-shape of the given edge.
    *
    * @param edgeID the ID of the edge to check
    * @return the polygon representing the shape of the edge or <code>null</code>
    */

   public synchronized com.sellenia.geometry.Polygon getEdgePolygon(Object edgeID)
   {
      EdgeInfo edgeInfo = (EdgeInfo) edges.get(edgeID);
      return edgeInfo != null ? edgeInfo.getPolygon() : null;
   }

   /**
    * Drops all state after queuing REMOVED for every edge.
    */
   public synchronized void graphCleared()
   {
      Iterator iter = edges.keySet().iterator();
      while (iter.hasNext())
      {
         sendEvent(new EdgePolygonEvent(iter.next(), REMOVED));
      }

      edges.clear();
      vertices.clear();
   }

   public synchronized void vertexAdded(Object vertex, com.sellenia.geometry.Point location)
   {
      // Every position change gets a fresh mark, so setDirty reaches each affected vertex once per
      // change.
      getVertexInfo(vertex).setPos(location, ++nextDirtyMark);
   }

   public synchronized void vertexRemoved(Object vertex)
   {
      removeVertexInfo(vertex);
   }

   public synchronized void vertexMoved(Object vertex, com.sellenia.geometry.Point newLocation)
   {
      getVertexInfo(vertex).setPos(newLocation, ++nextDirtyMark);
   }

   public synchronized void edgeAdded(Object edge, Object start, Object end)
   {
      // A repeated edgeAdded for a known edge is ignored.
      if (!edges.containsKey(edge))
      {
         VertexInfo v1 = getVertexInfo(start);
         VertexInfo v2 = getVertexInfo(end);

         // Half the width, because the polygon extends this far on each side of the centre line.
         // For example, 0.2 becomes 0.1. An undefined (NaN) width stays NaN.
         double width = edgeManager.getEdgeWidth(edge) / 2;

         EdgeInfo edgeInfo = new EdgeInfo(edge, v1, v2, width);
         // Both end vertices share one mark for this single change.
         int dirtyMark = ++nextDirtyMark;
         v1.addEdge(edgeInfo, dirtyMark);
         v2.addEdge(edgeInfo, dirtyMark);
         edges.put(edge, edgeInfo);

         sendEvent(new EdgePolygonEvent(edge, ADDED));
      }
   }

   public synchronized void edgeRemoved(Object edge)
   {
      EdgeInfo edgeInfo = (EdgeInfo) edges.remove(edge);

      if (edgeInfo != null)
      {
         // The event is queued before destroy. destroy clears the polygon first, so this edge
         // sends no UPDATED, while its neighbours do.
         sendEvent(new EdgePolygonEvent(edge, REMOVED));
         edgeInfo.destroy(++nextDirtyMark);
      }
   }

   public synchronized void edgePropertiesUpdated(Object edge)
   {
      EdgeInfo edgeInfo = (EdgeInfo) edges.get(edge);
      if (edgeInfo != null)
      {
         double w = edgeManager.getEdgeWidth(edge) / 2;
         // Only a changed half-width invalidates the polygon. A NaN width always counts as
         // changed, since NaN != NaN.
         if (edgeInfo.unscaledWidth != w)
         {
            edgeInfo.unscaledWidth = w;
            edgeInfo.clearScaledWidth();
         }
      }
   }

   // this will be raising all over the place, so keeping it a counter
   // instead of boolean.
   private int nextDirtyMark = 0;

   /**
    * Tracks the edges meeting at one vertex. The list is sorted by angle lazily, and each edge's
    * fromIndex/toIndex records its position in that sort.
    */
   class VertexInfo
   {
      Object vertexID;
      Point pos;

      ArrayList edges = new ArrayList();

      /**
       * -1 means the sort and indices are current. Any mark >= 0 forces a re-sort on the next
       * getEdgeIndex.
       */
      int dirty = -1;

      VertexInfo(Object vertexID)
      {
         this.vertexID = vertexID;
      }

      void setPos(Point pos, int dirtyMark)
      {
         this.pos = pos;
         setDirty(dirtyMark, true);
      }

      void addEdge(EdgeInfo edgeInfo, int dirtyMark)
      {
         setDirty(dirtyMark, false);
         edges.add(edgeInfo);
      }

      void removeEdge(EdgeInfo edgeInfo, int dirtyMark)
      {
         edges.remove(edgeInfo);
         setDirty(dirtyMark, false);
      }

      /**
       * The mark check stops endless recursion between the two ends of an edge. A move spreads
       * exactly one step, to the far vertex, whose corners depend on this edge's angle.
       */
      void setDirty(int dirtyMark, boolean spread)
      {
         if (dirty != dirtyMark)
         {
            dirty = dirtyMark;
            for (int i = 0; i < edges.size(); i++)
            {
               EdgeInfo e = (EdgeInfo) edges.get(i);
               e.setDirty();
               if (spread)
               {
                  // we should go to the other end point of this edge too
                  if (e.from == this)
                     e.to.setDirty(dirtyMark, false);
                  else
                     e.from.setDirty(dirtyMark, false);
               }
            }
         }
      }

      /**
       * Adds left corner, vertex, right corner. Calling this from both ends outlines the edge.
       */
      void getPolygonPoints(EdgeInfo edgeInfo, Polygon polygon)
      {
         Point left = getLeftPoint(edgeInfo);
         Point right = getRightPoint(edgeInfo);

         polygon.addPoint(left);
         polygon.addPoint(pos);
         polygon.addPoint(right);
      }

      Point getLeftPoint(EdgeInfo edgeInfo)
      {
         int index = getEdgeIndex(edgeInfo);
         int leftIndex = findNextIndex(edgeInfo, index, -1);

         Point lp = null;
         if (index != leftIndex)
         {
            EdgeInfo e1 = (EdgeInfo) edges.get(index);
            EdgeInfo e2 = (EdgeInfo) edges.get(leftIndex);
            lp = getPoint(e1, e2);
         }

         // Offsets by the unit vector (vx, vy) rotated to (-vy, vx). Direction (1,0) from (0,0)
         // with width 2 gives left (0,2) and right (0,-2).
         if (lp == null)
         {
            // no lines on left, use a perpendicular line
            double[] vec = edgeInfo.getUnitVectorFrom(this);

            double x = pos.getX() - vec[1] * edgeInfo.getWidth();
            double y = pos.getY() + vec[0] * edgeInfo.getWidth();
            lp = new Point(x, y);
         }

         return lp;
      }

      Point getRightPoint(EdgeInfo edgeInfo)
      {
         int index = getEdgeIndex(edgeInfo);
         int rightIndex = findNextIndex(edgeInfo, index, 1);

         Point rp = null;
         if (index != rightIndex)
         {
            EdgeInfo e1 = (EdgeInfo) edges.get(rightIndex);
            EdgeInfo e2 = (EdgeInfo) edges.get(index);
            rp = getPoint(e1, e2);
         }

         if (rp == null)
         {
            // no lines on right, use a perpendicular line
            double[] vec = edgeInfo.getUnitVectorFrom(this);

            double x = pos.getX() + vec[1] * edgeInfo.getWidth();
            double y = pos.getY() - vec[0] * edgeInfo.getWidth();
            rp = new Point(x, y);
         }

         return rp;
      }

      /*
       * This will iterate all over list. BUT the list should be in a good
       * shape anyway at this time with lines being in order per angle, so we
       * should run into first matching item very quickly.
       */
      int findNextIndex(EdgeInfo e1, int index, int step)
      {
         // Returns index itself when no other edge has a matching width; callers then fall back to
         // the perpendicular.
         if (edges.isEmpty())
            return -1;

         int nextIndex = index;

         while (true)
         {
            nextIndex += step;

            if (nextIndex < 0)
               nextIndex = edges.size() - 1;
            else if (nextIndex >= edges.size())
               nextIndex = 0;

            // wrapped around, list wasn't empty.
            if (nextIndex == index)
               return nextIndex;

            EdgeInfo e2 = (EdgeInfo) edges.get(nextIndex);

            // maybe should check for overlapping too but right now let's just
            // consider matching widths
            if (Math.abs(e1.getWidth() - e2.getWidth()) < 0.01)
               return nextIndex;
         }
      }

      /*
       * It's just a coincidence that you can use the same method for both for
       * the current calling context. But please don't make long-line
       * assumption but instead make it a more generic method, possibly with
       * more sound method name.
       */
      Point getPoint(EdgeInfo e1, EdgeInfo e2)
      {
         double w = Math.max(e1.getWidth(), e2.getWidth());

         double angle = e2.getAngleFrom(this) - e1.getAngleFrom(this);

         double sina = Math.sin(angle);

         double[] v1 = e1.getUnitVectorFrom(this);
         double[] v2 = e2.getUnitVectorFrom(this);

         double x;
         double y;

         double timesPI = angle / Math.PI;

         // When the angle is a multiple of pi the edges are collinear and sin is 0, so offset
         // perpendicular to e1 instead of dividing.
         if (Math.floor(timesPI) == timesPI || sina == 0)
         {
            // pretty ugly as done here but meant to be a suggestion only and
            // allowed to be changed if you come have better idea
            x = pos.getX() - v1[1] * w;
            y = pos.getY() + v1[0] * w;
         }
         else
         {
            // Miter point (v1 + v2) * w / sin(angle). With v1=(1,0), v2=(0,1), angle pi/2 and w=1,
            // the corner is pos + (1,1).
            x = pos.getX() + (v1[0] * w + v2[0] * w) / sina;
            y = pos.getY() + (v1[1] * w + v2[1] * w) / sina;
         }

         Point p = new Point(x, y);
         // Sharp angles push the miter far out. Beyond 5w it is dropped, and the caller uses the
         // perpendicular.
         if (pos.distance(p) > w * 5)
         {
            // disappear if line becomes short enough
            return null;
         }

         return p;
      }

      int getEdgeIndex(EdgeInfo edgeInfo)
      {
         // Re-sorts only when something changed since the last sort.
         if (dirty >= 0)
         {
            initialize();
            dirty = -1;
         }

         return (edgeInfo.from == this) ? edgeInfo.fromIndex : edgeInfo.toIndex;
      }

      void initialize()
      {
         sortByAngle();

         for (int i = 0; i < edges.size(); i++)
         {
            EdgeInfo e = (EdgeInfo) edges.get(i);

            if (e.from == this)
               e.fromIndex = i;
            else
               e.toIndex = i;
         }
      }

      /**
       * Insertion sort by descending angle.
       */
      void sortByAngle()
      {
         for (int i = 0; i < edges.size(); i++)
         {
            EdgeInfo e = (EdgeInfo) edges.get(i);
            double angle = e.getAngleFrom(this);
            int j = i;
            while ((j > 0 && ((((EdgeInfo) edges.get(j - 1))).getAngleFrom(this) < angle)))
            {
               edges.set(j, edges.get(j - 1));
               j--;
            }
            edges.set(j, e);
         }
      }
   }

   /**
    * Inside this class, the name EdgeInfo means this member class, not
    * com.sellenia.plane.imp.EdgeInfo.
    */
   class EdgeInfo
   {
      Object edge;
      VertexInfo from, to;

      /**
       * Half-width in meters. scaledWidth caches it divided by scale, and 0 means not yet
       * computed.
       */
      private double unscaledWidth = 0;
      double scaledWidth = 0;

      int fromIndex;
      int toIndex;

      double angle = Double.NaN;

      Polygon polygon;

      EdgeInfo(Object edge, VertexInfo from, VertexInfo to, double width)
      {
         this.edge = edge;
         this.from = from;
         this.to = to;
         this.unscaledWidth = width;
      }

      com.sellenia.plane.EdgeDetails getDetails()
      {
         return new com.sellenia.plane.EdgeDetails(edge, from.pos, to.pos, getWidth(), getPolygon());
      }
      
      double getWidth()
      {
         if (scaledWidth > 0)
            return scaledWidth;

         // This fallback of 1 is not cached, so it is re-checked once a scale is set.
         if (unscaledWidth == 0 || Double.isNaN(scale))
            return 1;

         // For example, 0.1 / 0.05 = 2.
         scaledWidth = unscaledWidth / scale;

         return scaledWidth;
      }

      void clearScaledWidth()
      {
         if (scaledWidth > 0 || polygon != null)
         {
            scaledWidth = 0;
            // this will force re-calculation of widths when needed.
            setDirty();
         }
      }

      void destroy(int dirtyMark)
      {
         polygon = null;

         from.removeEdge(this, dirtyMark);
         to.removeEdge(this, dirtyMark);
      }

      void setDirty()
      {
         // Only an edge that had a polygon sends UPDATED, so repeated invalidation sends one
         // event. The cached angle is reset too.
         angle = Double.NaN;
         if (polygon != null)
         {
            polygon = null;
            sendEvent(new EdgePolygonEvent(edge, UPDATED));
         }
      }

      Polygon getPolygon()
      {
         if (polygon == null)
            polygon = createPolygon();

         return polygon;
      }

      Polygon createPolygon()
      {
         Polygon polygon = new Polygon();

         // Order matters: from's three points, then to's, trace the outline around the edge.
         from.getPolygonPoints(this, polygon);
         to.getPolygonPoints(this, polygon);

         polygon.complete();

         return polygon;
      }

      double getAngleFrom(VertexInfo vertex)
      {
         if (Double.isNaN(angle))
         {
            // Direction from the from vertex to the to vertex, cached until setDirty.
            angle = Geometry.getAngle(from.pos, to.pos);
         }

         double a = angle;

         if (vertex == to)
         {
            // Seen from the other end, the direction is reversed by pi. For example, pi/4 becomes
            // 5pi/4.
            a = (a > Math.PI) ? (a - Math.PI) : (a + Math.PI);
         }

         return a;
      }

      double[] getUnitVectorFrom(VertexInfo vertex)
      {
         double[] vec = new double[2];
         if (vertex == from)
         {
            vec[0] = to.pos.getX() - from.pos.getX();
            vec[1] = to.pos.getY() - from.pos.getY();
         }
         else
         {
            vec[0] = from.pos.getX() - to.pos.getX();
            vec[1] = from.pos.getY() - to.pos.getY();
         }

         BasicMathUtils.setVectorLength(vec, 1);
         return vec;
      }

      public String toString()
      {
         return "EInfo[" + from.pos.xyString() + "," + to.pos.xyString() + "]";
      }
   }

   /**
    * This represents all the updates that are coming from the inside of this provider.
    */
   class EdgePolygonEvent implements Runnable {

      private Object edgeID;
      private int action;
      
      /**
       * @param edgeID
       * @param action
       */
      public EdgePolygonEvent(Object edgeID, int action) {
         this.edgeID = edgeID;
         this.action = action;
      }

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      public void run()
      {
         // Runs on the queue. Unknown action codes are ignored.
         switch (action) {
         case ADDED:
            fireEdgeAdded(edgeID);
            break;
         case REMOVED:
            fireEdgeRemoved(edgeID);
            break;
         case UPDATED:
            fireEdgeUpdated(edgeID);
            break;
         }
      }
   }
}
