/*
 * Models a region built from a list of linear rings, with a copy of that region held as an AWT
 * Area that answers point containment and backs every boolean operation. At construction the rings
 * are compared pairwise to build a containment matrix. The matrix is reduced so that each entry
 * marks only direct nesting, and rings that no other ring directly contains become the top-level
 * set. Area and splitting walk this hierarchy with even depths as solid and odd depths as holes,
 * while nearest-point, distance and bounds queries scan every edge of every ring. Intersection,
 * subtraction, union and exclusive-or run on an Area copy and rebuild a new instance from the
 * result through createFromAwtArea.
 */
package com.sellenia.geometry2d;

import com.sellenia.geometry2d.util.AwtConversionUtil;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.math.series.MinimumCalculator;
import com.sellenia.util.MinScoreSelector;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Cluster of n polygon rings.
 */
public class MultiPolygon2D implements Positional2D
{
   /**
    * Construct empty shape
    */
   public static final MultiPolygon2D EMPTY = create(Collections.<LinearRing2D>emptyList());

   /**
    * When enabled, rings are checked for mutual intersections on creation.
    */
   private static boolean bRingIntersectionCheckEnabled = false;

   /**
    * Private copy of the caller's list; its order fixes the row and column indices of
    * ringHierarchy and the values in ringIndexMap.
    */
   private final List<LinearRing2D> rings;
   /**
    * Region used by contains and by the boolean operations; it is never handed out directly, only
    * copied by toAwtArea.
    */
   private final Area awtArea;
   /**
    * ringHierarchy[i][j] is true when ring i directly includes ring j; after initRingHierarchy, a
    * ring nested two levels down is not marked for its grandparent.
    */
   private final boolean[][] ringHierarchy;
   /**
    * Maps each ring to its index in rings; if two rings are equal, the later index overwrites the
    * earlier one.
    */
   private final Map<LinearRing2D, Integer> ringIndexMap;
   /**
    * Rings with no direct parent in ringHierarchy; being a HashSet, it iterates in no fixed order.
    */
   private final Set<LinearRing2D> topLevelRings;


   /**
    * Splits the shape into rings, optionally checks them, and builds the Area from those rings
    * rather than keeping the passed shape, so the stored region matches the ring list.
    */
   public static MultiPolygon2D createFromAwtArea(final Shape area) throws IllegalArgumentException
   {
      final List<LinearRing2D> rings = AwtConversionUtil.toEdges(area);

      // When the static flag is false, no pairwise intersection check runs and any ring list is
      // accepted.
      if (bRingIntersectionCheckEnabled) {
         MultiPolygon2D.checkRings(rings);
      }

      final GeneralPath path = AwtConversionUtil.toPath(rings);
      final Area awtArea = new Area(path);

      final MultiPolygon2D polygon = new MultiPolygon2D(rings, awtArea);
      return polygon;
   }


   /**
    * Checks if MultiPolygon2D can be created for the given Area.
    */
   public static boolean isOk(final Area awtArea)
   {
      try {
         // An empty result counts as not OK, the same as an IllegalArgumentException from
         // conversion or the ring check.
         return !createFromAwtArea(awtArea).isEmpty();
      }
      catch (final IllegalArgumentException ex) {
         return false;
      }
   }


   public boolean isComplex()
   {
      // True if any ring is complex on its own or any two distinct rings intersect; each unordered
      // pair is tested twice, once from each side.
      for (final LinearRing2D ringA : rings) {
         if (ringA.isComplex()) {
            return true;
         }

         for (final LinearRing2D ringB : rings) {
            // Equality, not identity, is used to skip the ring itself, so two equal rings in the
            // list are never tested against each other.
            if (ringA.equals(ringB)) {
               continue;
            }

            if (ringA.intersects(ringB)) {
               return true;
            }
         }
      }

      return false;
   }


   public static void checkRings(final List<LinearRing2D> rings) throws IllegalArgumentException
   {
      for (final LinearRing2D ringA : rings) {
         for (final LinearRing2D ringB : rings) {
            if (ringA.equals(ringB)) {
               continue;
            }

            if (ringA.intersects(ringB)) {
               // The exception message carries a debug dump of every ring, each tagged with its
               // list position, not only the two rings that intersect.
               final ByteArrayOutputStream baos = new ByteArrayOutputStream();
               final PrintStream out = new PrintStream(baos);

               int i = 0;
               for (final LinearRing2D ring : rings) {
                  PolygonPlotHelper.toDebugOut(ring, out, i++);
               }
               out.println();

               throw new IllegalArgumentException("Rings of MultiPolygon2D must not intersect each other:" + //
                                                  baos.toString());
            }
         }
      }
   }


   /**
    * Wraps only the polygon's single ring; the result has one ring and no holes.
    */
   public static MultiPolygon2D create(final Polygon2D polygon)
   {
      return MultiPolygon2D.create(polygon.getRing());
   }


   public static MultiPolygon2D create(final LinearRing2D ring)
   {
      return MultiPolygon2D.create(Collections.singletonList(ring));
   }


   public static MultiPolygon2D create(final List<LinearRing2D> rings)
   {
      if (bRingIntersectionCheckEnabled) {
         MultiPolygon2D.checkRings(rings);
      }
      // The Area is always derived from the rings here, so contains and getArea agree on which
      // rings make up the shape.
      return new MultiPolygon2D(rings, new Area(AwtConversionUtil.toPath(rings)));
   }


   private MultiPolygon2D(final List<LinearRing2D> rings, final Area awtArea)
   {
      // NOTE, order is important
      this.rings = new ArrayList<>(rings);
      // Must be set before initRingHierarchy runs, along with the collections below, because that
      // method fills them in place.
      this.awtArea = awtArea;
      ringHierarchy = new boolean[rings.size()][rings.size()];
      ringIndexMap = new HashMap<>();
      topLevelRings = new HashSet<>();
      initRingHierarchy(rings);
   }


   /**
    * Runs in three passes over all ring pairs: record raw inclusion, remove indirect links, then
    * pick rings with no parent; cost grows with the cube of the ring count.
    */
   private void initRingHierarchy(final List<LinearRing2D> rings)
   {
      // Intial fill of ringIndexMap & ringHierarchy
      for (int i = 0; i < rings.size(); i++) {
         // Reset
         Arrays.fill(ringHierarchy[i], false);

         // Every ring gets an index entry, including rings that end up with no parent or children.
         final LinearRing2D ring1 = rings.get(i);
         ringIndexMap.put(ring1, i);

         for (int j = 0; j < rings.size(); j++) {
            if (i != j) {
               final LinearRing2D ring2 = rings.get(j);

               if (ring1.includes(ring2)) {
                  ringHierarchy[i][j] = true;
               }
            }
         }
      }


      // Find level gaps
      final boolean[][] includes = new boolean[rings.size()][];
      // A snapshot of the raw inclusion matrix is taken so that links cleared during this pass do
      // not change later middle-ring tests. Example: A includes B, B includes C and A includes C;
      // the link from A to C is cleared because B lies between them, while the link from A to B
      // stays.
      for (int i = 0; i < rings.size(); i++) {
         includes[i] = ringHierarchy[i].clone();
      }
      for (int i = 0; i < rings.size(); i++) {
         for (int j = 0; j < rings.size(); j++) {
            if (i == j) {
               continue;
            }

            if (ringHierarchy[i][j]) {
               for (int k = 0; k < rings.size(); k++) {
                  if (k == i || k == j) {
                     continue;
                  }

                  if (includes[i][k] && includes[k][j]) {
                     // The bigger ring is surrounding the smaller one over the middle ring,
                     // so the relation between i and j is removed.
                     ringHierarchy[i][j] = false;
                     break;
                  }
               }
            }
         }
      }


      // Starts from all rings and drops each one that appears as a direct child, so only unnested
      // rings remain.
      topLevelRings.addAll(rings);
      // Calculate top level rings
      for (int i = 0; i < rings.size(); i++) {
         for (int j = 0; j < rings.size(); j++) {
            // Just to be sure, might delete itself...
            if (i == j) {
               continue;
            }

            final LinearRing2D ring2 = rings.get(j);
            if (ringHierarchy[i][j]) {
               // Ring2 is a child of Ring1
               topLevelRings.remove(ring2);
            }
         }
      }
   }


   /**
    * The ring must be one of this instance's rings; otherwise the index lookup returns null and
    * unboxing it throws a NullPointerException. Children are returned in list order.
    */
   public List<LinearRing2D> getChildren(final LinearRing2D ring)
   {
      final Integer index = ringIndexMap.get(ring);

      final List<LinearRing2D> result = new ArrayList<>();
      for (int j = 0; j < rings.size(); j++) {
         if (ringHierarchy[index][j]) {
            result.add(rings.get(j));
         }
      }
      return result;
   }


   public void iterateRingHierarchy(final BiConsumer<LinearRing2D, Integer> oper)
   {
      // Visits each top-level tree depth-first, reporting each ring before its children, with
      // top-level rings at level 0 and each nesting step adding 1.
      for (final LinearRing2D topLevel : topLevelRings) {
         iterateRingHierarchy(oper, 0, topLevel);
      }
   }


   private void iterateRingHierarchy(final BiConsumer<LinearRing2D, Integer> oper, int level, final LinearRing2D ring)
   {
      oper.accept(ring, level);

      for (final LinearRing2D child : getChildren(ring)) {
         iterateRingHierarchy(oper, level + 1, child);
      }
   }


   /**
    * Reports the given ring at the given level, then hands over to the children walk, which
    * reports all direct children before going deeper.
    */
   private void iterateRingHierarchyBreadhFirst(final BiConsumer<LinearRing2D, Integer> oper,
                                                final int level,
                                                final LinearRing2D ring)
   {
      oper.accept(ring, level);

      iterateRingHierarchyChildrenBreadhFirst(oper, level, ring);
   }


   private void iterateRingHierarchyChildrenBreadhFirst(final BiConsumer<LinearRing2D, Integer> oper,
                                                        final int level,
                                                        final LinearRing2D ring)
   {
      // All siblings are reported before any grandchild, but each child's subtree is finished
      // before the next child's children are visited, so the order is breadth-first only within a
      // single parent.
      for (final LinearRing2D child : getChildren(ring)) {
         oper.accept(child, level + 1);
      }

      for (final LinearRing2D child : getChildren(ring)) {
         iterateRingHierarchyChildrenBreadhFirst(oper, level + 1, child);
      }
   }


   public Area toAwtArea()
   {
      // Returns a copy so that callers can run intersect, add or subtract on the result without
      // changing this instance's region.
      return new Area(awtArea);
   }


   public List<LinearRing2D> getRings()
   {
      // Read-only view of the internal list; attempts to modify it throw
      // UnsupportedOperationException.
      return Collections.unmodifiableList(rings);
   }


   public List<LinearRing2D> getTopLevelRings()
   {
      // Collects level-0 rings from the hierarchy walk, so the result holds the same rings as
      // topLevelRings, in that set's iteration order rather than list order.
      final List<LinearRing2D> ringList = new ArrayList<>();

      iterateRingHierarchy((ring, level) -> {
         if (level == 0) {
            ringList.add(ring);
         }
      });

      return Collections.unmodifiableList(ringList);
   }


   public boolean isEmpty()
   {
      // True when there are no rings or every ring is empty; a single non-empty ring makes the
      // shape non-empty.
      for (final LinearRing2D ring : rings) {
         if (!ring.isEmpty()) {
            return false;
         }
      }
      return true;
   }


   public boolean contains(final Point2D source2D)
   {
      return awtArea.contains(source2D.getX(), source2D.getY());
   }


   public boolean contains(final double x, final double y)
   {
      return awtArea.contains(x, y);
   }


   public Point2D getNearestPoint(final double x, final double y)
   {
      return getNearestPoint(new Point2D(x, y));
   }


   /**
    * Unlike distance, a point inside the shape still gets its distance to the nearest boundary,
    * not 0; NaN only when the shape is empty.
    */
   public double distanceToEdge(final Point2D source2D)
   {
      final Point2D p = getNearestPointOnEdge(source2D);
      if (p != null) {
         return p.distance(source2D);
      }
      else {
         return Double.NaN;
      }
   }


   public double distance(final double px, final double py)
   {
      // Returns 0 for a point inside the shape, because getNearestPoint then returns the point
      // itself, and NaN when the shape is empty.
      final Point2D p = getNearestPoint(px, py);
      if (p != null) {
         return p.distance(px, py);
      }
      else {
         return Double.NaN;
      }
   }


   public double distance(final Point2D source2D)
   {
      final Point2D p = getNearestPoint(source2D);
      if (p != null) {
         return p.distance(source2D);
      }
      else {
         return Double.NaN;
      }
   }


   public Point2D getNearestPoint(final Point2D source2D)
   {
      // An empty shape has no edges to project onto, so null is returned and the distance methods
      // turn that into NaN.
      if (isEmpty()) {
         return null;
      }

      // Source point is contained by polygon
      if (contains(source2D)) {
         return source2D;
      }

      // Each edge's projection of the source point is fed to the selector with its distance as the
      // score; edges of holes are scanned just like outer edges.
      final MinScoreSelector<Point2D> selector = new MinScoreSelector<>();

      for (final LinearRing2D ring : rings) {
         final List<Edge2D> edges = ring.getEdges();
         for (final Edge2D edge : edges) {
            final Point2D projectedPoint = edge.nearestPoint(source2D);
            final double dist = source2D.distance(projectedPoint);
            selector.update(projectedPoint, dist);
         }
      }
      return selector.get();
   }


   public Point2D getNearestPointOnEdge(final Point2D source2D)
   {
      // Same scan as getNearestPoint but without the containment shortcut, so an inside point is
      // projected onto the boundary too.
      if (isEmpty()) {
         return null;
      }

      final MinScoreSelector<Point2D> selector = new MinScoreSelector<>();

      for (final LinearRing2D ring : rings) {
         final List<Edge2D> edges = ring.getEdges();
         for (final Edge2D edge : edges) {
            final Point2D projectedPoint = edge.nearestPoint(source2D);
            final double dist = source2D.distance(projectedPoint);
            selector.update(projectedPoint, dist);
         }
      }
      return selector.get();
   }


   public final Edge2D getNearestEdge(final Point2D pos)
   {
      // No empty check is made here; with no rings the selector receives no updates.
      final MinScoreSelector<Edge2D> selector = new MinScoreSelector<>();

      for (final LinearRing2D ring : rings) {
         final List<Edge2D> edges = ring.getEdges();
         for (final Edge2D edge : edges) {
            final double distance = edge.distance(pos);
            selector.update(edge, distance);
         }
      }
      return selector.get();
   }


   /**
    * Calculates the area of the polygon, with holes subtracted.
    */
   @Override
   public double getArea()
   {
      if (isEmpty()) {
         return 0;
      }

      // With a single ring there is no nesting to account for, so that ring's area is returned
      // directly.
      if (rings.size() == 1) {
         return rings.get(0).getArea();
      }

      double area = 0;
      // Each top-level tree adds its net area. Example: an outer ring of 100 with a hole of 30
      // that holds an island of 10 gives 100 − (30 − 10) = 80.
      for (final LinearRing2D ring : topLevelRings) {
         area += getRingArea(ring);
      }
      return area;
   }


   /**
    * Calculates the area of the bounding box.
    */
   public double getBBoxArea()
   {
      return getBounds2D().getArea();
   }


   /**
    * Subtracts the net area of each direct child, which in turn subtracts its own children, so
    * signs alternate with depth: even levels add and odd levels subtract.
    */
   private double getRingArea(final LinearRing2D ring)
   {
      double area = ring.getArea();

      for (final LinearRing2D child : getChildren(ring)) {
         area -= getRingArea(child);
      }
      return area;
   }


   public boolean intersects(final Edge2D edge)
   {
      for (final LinearRing2D ring : getRings()) {
         if (ring.intersects(edge)) {
            return true;
         }
      }

      return false;
   }


   @Override
   public Rectangle2D getBounds2D()
   {
      // Min and max are taken over all ring points, holes included, and width and height are the
      // spans between them.
      final MinMaxCalculator x = new MinMaxCalculator();
      final MinMaxCalculator y = new MinMaxCalculator();

      for (final LinearRing2D ring : rings) {
         final List<Point2D> points = ring.getPoints();
         for (final Point2D p : points) {
            x.update(p.getX());
            y.update(p.getY());
         }
      }

      return new Rectangle2D(x.getMinValue(), y.getMinValue(), x.getMaxValue() - x.getMinValue(), y.getMaxValue() - y.getMinValue());
   }


   /**
    * @param e The line which cuts the polygon.
    * @param mergeCutDistance Parts closer than mergeCutDistance will be merged
    * @return Parts of the line lying inside the polygon.
    */
   public Edge2D[] getCuts(final Edge2D e, final double mergeCutDistance)
   {
      // Consecutive cuts ordered from the line's start are merged when their gap is at most
      // mergeCutDistance. The merged edge goes back to the front, so it can absorb further cuts.
      // Example: cuts [0,2], [2.5,4] and [6,7] with distance 1 give [0,4] and [6,7].
      final LinkedList<Edge2D> cutsWorkList = new LinkedList<>(Arrays.asList(getCuts(e)));

      final List<Edge2D> cuts = new ArrayList<>();
      while (!cutsWorkList.isEmpty()) {
         final Edge2D edge1 = cutsWorkList.removeFirst();
         // The last remaining cut has no neighbour to merge with and is kept as it is.
         if (cutsWorkList.isEmpty()) {
            cuts.add(edge1);
            continue;
         }

         final Edge2D edge2 = cutsWorkList.getFirst();
         final double distance = edge1.getMinimumDistance(edge2);
         if (distance <= mergeCutDistance) {
            //merge edges
            cutsWorkList.removeFirst();
            final Edge2D mergedEdge = new Edge2D(edge1.getBegin(), edge2.getEnd());
            cutsWorkList.addFirst(mergedEdge);
         }
         else {
            cuts.add(edge1);
         }
      }

      return cuts.toArray(new Edge2D[0]);
   }


   /**
    * @param e The line which cuts the polygon.
    * @return Parts of the line lying inside the polygon, between the points where it enters and leaves.
    */
   public final Edge2D[] getCuts(final Edge2D e)
   {
      final LinkedList<Point2D> cutPoints = new LinkedList<>();
      // Only intersection points where the line truly crosses or touches the boundary are kept;
      // grazing points where both sides lie outside are dropped by isCutPoint.
      final Set<Point2D> intersections = cutPoints(e);

      if (intersections != null && !intersections.isEmpty()) {
         cutPoints.addAll(intersections);
         // Sorting by distance from the line's start puts the points in order along the line,
         // which the pairing below relies on.
         Collections.sort(cutPoints, new Comparator<Point2D>() {
            @Override
            public int compare(final Point2D o1, final Point2D o2)
            {
               final double d1 = o1.distance(e.getBegin());
               final double d2 = o2.distance(e.getBegin());
               return Double.compare(d1, d2);
            }
         });

         // Remove duplicates
         Point2D prev = null;
         final ListIterator<Point2D> iter = cutPoints.listIterator();
         while (iter.hasNext()) {
            final Point2D p = iter.next();

            // Each point is compared with the last point kept, so a run of near-equal points
            // within 1e-10 collapses to its first member.
            if (prev != null && prev.isAlmostSame(p, 1e-10)) {
               iter.remove();
            }
            else {
               prev = p;
            }
         }
      }
      // Line end points inside the polygon also delimit cuts.
      if (contains(e.getBegin()) && (cutPoints.isEmpty() || !e.getBegin().isAlmostSame(cutPoints.getFirst(), 1e-10))) {
         cutPoints.addFirst(e.getBegin());
      }

      if (contains(e.getEnd()) && (cutPoints.isEmpty() || !e.getEnd().isAlmostSame(cutPoints.getLast(), 1e-10))) {
         cutPoints.addLast(e.getEnd());
      }

      // Sorted points are paired in order as entry and exit, giving size/2 cuts; with an odd
      // count, the last point is left without a partner and produces no cut. An endpoint inside
      // the shape is added only when it does not already coincide with the nearest cut point.
      final Edge2D[] cuts = new Edge2D[cutPoints.size() / 2];
      int i = 0;
      final Iterator<Point2D> iter = cutPoints.iterator();
      while (iter.hasNext()) {
         final Point2D p1 = iter.next();
         if (iter.hasNext()) {
            final Point2D p2 = iter.next();
            cuts[i++] = new Edge2D(p1, p2);
         }
      }
      return cuts;
   }


   private Set<Point2D> intersectionPoints(final Edge2D e)
   {
      // A set is used so that an intersection found by two rings at the same point is counted only
      // once, as far as Point2D equality allows.
      final Set<Point2D> set = new HashSet<>();
      for (final LinearRing2D ring : getRings()) {
         set.addAll(ring.intersectionPoints(e));
      }

      return set;
   }


   private Set<Point2D> cutPoints(final Edge2D e)
   {
      final Set<Point2D> cutPoints = new HashSet<>();
      final Set<Point2D> intersectionPoints = intersectionPoints(e);
      for (final Point2D p : intersectionPoints) {
         // The line direction is passed so that the test probes just before and after the point
         // along the line.
         if (isCutPoint(p, e.getVector())) {
            cutPoints.add(p);
         }
      }

      return cutPoints;
   }


   public boolean isOnEdge(final Point2D p)
   {
      for (final LinearRing2D ring : getRings()) {
         if (ring.isOnEdge(p)) {
            return true;
         }
      }

      return false;
   }


   public boolean isCutPoint(final Point2D p, final Point2D edgeVector)
   {
      // Test points 1mm away from p on both sides along the edge
      final Point2D edgeTestVector = edgeVector.setLengthTo(0.001);
      final Point2D testPoint1 = p.addMe(edgeTestVector);
      final Point2D testPoint2 = p.addMe(edgeTestVector.multiplyMe(-1));

      // If either probe lands on a ring edge, the line runs along the boundary there and the point
      // is treated as a cut.
      if (isOnEdge(testPoint1) || isOnEdge(testPoint2)) {
         return true;
      }

      // Exactly one probe inside means the line crosses the boundary here; both inside or both
      // outside means it only touches.
      if ((contains(testPoint1) && !contains(testPoint2)) ||
          (!contains(testPoint1) && contains(testPoint2))) {
         return true;
      }

      return false;
   }


   public Point2D[] toPoints()
   {
      final List<Point2D> list = new ArrayList<>();
      // Points from all rings are concatenated in ring list order without separators, so ring
      // boundaries are lost in the array.
      for (final LinearRing2D ring : rings) {
         list.addAll(ring.getPoints());
      }
      return list.toArray(new Point2D[0]);
   }


   @Override
   public String toString()
   {
      final StringBuffer buffer = new StringBuffer();
      int counter = 0;
      for (final LinearRing2D ring : rings) {
         buffer.append("#Ring index:" + counter + "\n");
         buffer.append(ring.toString() + "\n");
         counter++;
      }
      return buffer.toString();
   }


   /**
    * Converts the first ring to a polygon
    */
   public Polygon2D toSimplePolygon2D()
   {
      // Returns null for an empty shape; otherwise it uses the first ring in list order, whatever
      // its place in the hierarchy, and other rings are ignored.
      if (isEmpty()) {
         return null;
      }
      return Polygon2D.create(getRings().get(0));
   }


   public boolean overlaps(final MultiPolygon2D otherPolygon)
   {
      // Shapes that only touch along an edge yield an empty intersection and so do not count as
      // overlapping.
      return !intersection(otherPolygon).isEmpty();
   }


   public boolean overlaps(final Polygon2D otherPolygon)
   {
      return !intersection(otherPolygon).isEmpty();
   }


   public MultiPolygon2D intersection(final MultiPolygon2D otherPolygon)
   {
      final Area meArea = toAwtArea();
      meArea.intersect(otherPolygon.toAwtArea());

      // A result that cannot be converted, for example when the ring check is enabled and fails,
      // becomes EMPTY rather than an exception.
      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D intersection(final Polygon2D otherPolygon)
   {
      final Area meArea = toAwtArea();
      meArea.intersect(otherPolygon.toAwtArea());

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D subtract(final MultiPolygon2D otherPolygon)
   {
      // A null or empty operand returns this same instance, not a copy.
      if (otherPolygon == null || otherPolygon.isEmpty()) {
         return this;
      }

      final Area meArea = toAwtArea();
      meArea.subtract(otherPolygon.toAwtArea());

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D subtract(final Polygon2D otherPolygon)
   {
      if (otherPolygon == null || otherPolygon.isEmpty()) {
         return this;
      }

      final Area meArea = toAwtArea();
      meArea.subtract(otherPolygon.toAwtArea());

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D union(final Polygon2D otherPolygon)
   {
      if (otherPolygon == null || otherPolygon.isEmpty()) {
         return this;
      }

      final Area meArea = toAwtArea();
      meArea.add(otherPolygon.toAwtArea());

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D union(final MultiPolygon2D otherPolygon)
   {
      if (otherPolygon == null || otherPolygon.isEmpty()) {
         return this;
      }

      final Area meArea = toAwtArea();
      meArea.add(otherPolygon.toAwtArea());

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D union(final List<MultiPolygon2D> otherPolygons)
   {
      if (otherPolygons == null || otherPolygons.isEmpty()) {
         return this;
      }

      final Area meArea = toAwtArea();
      // All operands are added into a single Area before a single conversion, so one failing
      // operand turns the whole result into EMPTY.
      otherPolygons.forEach(otherPolygon -> meArea.add(otherPolygon.toAwtArea()));

      try {
         return MultiPolygon2D.createFromAwtArea(meArea);
      }
      catch (final IllegalArgumentException ex) {
         return MultiPolygon2D.EMPTY;
      }
   }


   public MultiPolygon2D exclusiveOr(final Polygon2D otherPolygon)
   {
      final Area meArea = toAwtArea();
      meArea.exclusiveOr(otherPolygon.toAwtArea());
      // Unlike the other boolean operations, a conversion failure here is not caught and the
      // IllegalArgumentException reaches the caller.
      return MultiPolygon2D.createFromAwtArea(meArea);
   }


   public MultiPolygon2D exclusiveOr(final MultiPolygon2D otherPolygon)
   {
      final Area meArea = toAwtArea();
      meArea.exclusiveOr(otherPolygon.toAwtArea());
      return MultiPolygon2D.createFromAwtArea(meArea);
   }


   public boolean hasSamePoints(final MultiPolygon2D other)
   {
      return hasSamePoints(other, 1e-10);
   }


   public boolean hasSamePoints(final MultiPolygon2D other, final double epsilon)
   {
      // Sets drop rings that are equal to each other, so the size check compares distinct rings
      // rather than raw list lengths.
      final Set<LinearRing2D> myRings = new HashSet<>(getRings());
      final Set<LinearRing2D> otherRings = new HashSet<>(other.getRings());

      if (myRings.size() != otherRings.size()) {
         return false;
      }

      // Each successful round removes one matched pair from each set, so the loop ends after at
      // most as many rounds as there are rings, or earlier at the first ring with no match.
      while (true) {
         if (!findFirstMatchingAndRemoveFromSets(myRings, otherRings, epsilon)) {
            return false;
         }
         if (myRings.isEmpty()) {
            return true;
         }
      }
   }


   /**
    * Inefficient way to find and remove matching rings.
    * O(n²)
    */
   private boolean findFirstMatchingAndRemoveFromSets(final Set<LinearRing2D> myRings, final Set<LinearRing2D> otherRings, final double epsilon)
   {
      // Matching is greedy: the first pair found within epsilon is removed even if another pairing
      // would have matched all rings.
      LinearRing2D myRingToRemove = null;
      LinearRing2D otherRingToRemove = null;
      search:
      for (final LinearRing2D myRing : myRings) {
         for (final LinearRing2D otherRing : otherRings) {
            if (myRing.hasSamePoints(otherRing, epsilon)) {
               myRingToRemove = myRing;
               otherRingToRemove = otherRing;
               break search;
            }
         }
      }

      if (myRingToRemove != null) {
         myRings.remove(myRingToRemove);
         otherRings.remove(otherRingToRemove);
         return true;
      }
      return false;
   }


   /**
    * Ignores holes.
    */
   public MultiPolygon2D getEnclosingPolygon()
   {
      // Builds a new instance from the top-level rings only, so all holes and anything nested
      // inside them are dropped and the hierarchy is computed again.
      return MultiPolygon2D.create(new ArrayList<LinearRing2D>(topLevelRings));
   }


   public int getTotalNumberOfPoints()
   {
      int c = 0;
      for (final LinearRing2D myRing : rings) {
         c += myRing.getPoints().size();
      }
      return c;
   }


   public double getMinDistance(final Polygon2D other)
   {
      // Compares every edge pair between the two shapes; a pair within 1e-10 returns 0 at once and
      // skips the rest of the scan.
      final MinimumCalculator minDistance = new MinimumCalculator();

      for (final LinearRing2D ring : getRings()) {
         for (final Edge2D edge : ring.getEdges()) {
            for (final Edge2D otherEdge : other.getEdges()) {
               final double distance = edge.getMinimumDistance(otherEdge);
               if (distance <= 1e-10) {
                  return 0;
               }

               minDistance.update(distance);
            }

         }
      }

      return minDistance.getValue();
   }


   public double getMinDistance(final MultiPolygon2D other)
   {
      final MinimumCalculator minDistance = new MinimumCalculator();

      for (final LinearRing2D ring : getRings()) {
         for (final Edge2D edge : ring.getEdges()) {
            for (final LinearRing2D otherRing : other.getRings()) {
               for (final Edge2D otherEdge : otherRing.getEdges()) {
                  final double distance = edge.getMinimumDistance(otherEdge);
                  if (distance <= 1e-10) {
                     return 0;
                  }

                  minDistance.update(distance);
               }
            }

         }
      }

      return minDistance.getValue();
   }


   public final void print(final PrintStream out)
   {
      // Writes one tab-separated coordinate line per point and a blank line after each ring, so
      // ring blocks can be told apart when read back.
      this.getRings().forEach(ring -> {
         final Iterator<Point2D> iter = ring.getPointsComplete().iterator();
         while (iter.hasNext()) {
            final Point2D c = iter.next();
            out.println(c.getX() + "\t" + c.getY());
         }
         out.println();
      });
   }


   public final void print(final PrintStream out, final double z)
   {
      // Same layout as the two-argument print, with the fixed z value appended to every line.
      this.getRings().forEach(ring -> {
         final Iterator<Point2D> iter = ring.getPointsComplete().iterator();
         while (iter.hasNext()) {
            final Point2D c = iter.next();
            out.println(c.getX() + "\t" + c.getY() + "\t" + z);
         }
         out.println();
      });
   }


   public final void print(final PrintStream out, final double z, final double w)
   {
      // Same layout again, with both fixed values z and w appended to every line.
      this.getRings().forEach(ring -> {
         final Iterator<Point2D> iter = ring.getPointsComplete().iterator();
         while (iter.hasNext()) {
            final Point2D c = iter.next();
            out.println(c.getX() + "\t" + c.getY() + "\t" + z + "\t" + w);
         }
         out.println();
      });
   }


   /**
    * Splits the polygon into pieces along the ring hierarchy. Each top level ring
    * starts a piece, and every ring met on an even level starts a new piece.
    */
   public List<MultiPolygon2D> split()
   {
      final List<MultiPolygon2D> list = new ArrayList<>();

      // Each top-level tree is split on its own, so pieces never mix rings from different trees.
      final List<LinearRing2D> topRingList = getTopLevelRings();
      topRingList.forEach(topRing -> {
         final List<LinearRing2D> ringList = new ArrayList<>();

         // In split(), even levels are solid rings and odd levels are holes. Each even-level ring
         // flushes the rings collected so far as one piece and begins the next one, so a piece is
         // a solid ring plus its direct holes.
         iterateRingHierarchyBreadhFirst((ring, level) -> {
            if (level % 2 == 0) {
               // For an outer ring A with hole B that holds island C: A gives [A, B]; C at level 2
               // flushes [A, B] and starts [C plus its holes], which is added after the walk.
               if (0 < ringList.size()) {
                  list.add(MultiPolygon2D.create(ringList));
                  ringList.clear();
               }
               ringList.add(ring);
               ringList.addAll(getChildren(ring));
            }
         }, 0, topRing);
         // The last piece collected for each tree is flushed here, because only the next
         // even-level ring would have flushed it inside the walk.
         list.add(MultiPolygon2D.create(ringList));
      });

      return list;
   }
}
