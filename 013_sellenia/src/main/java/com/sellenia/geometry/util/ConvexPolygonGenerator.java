/*
 * Merges the triangles of a triangulation into larger convex polygons. Each triangle not yet used
 * seeds a vertex set. Every other unused triangle that shares two vertices with that set is added
 * when the hull of the combined points still passes through each of those points, so no combined
 * point lies inside it. calculateConvexHull builds that hull by walking clockwise from the first
 * sorted point, taking in each quadrant the smallest turn reported by updateTurnRightState, and it
 * marks chosen points in place through the ColoredPoint color flag. The Polygon overload first
 * triangulates with the held triangulator.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class converts a triangulation set to set of convex polygons.
 * 
 */
public class
ConvexPolygonGenerator
{
    /**
     * Used only by the Polygon overload, to build the triangulation it then merges.
     */
    TriangulatorImp triangulator =
        new TriangulatorImp();

    public
    ConvexPolygonGenerator()
    {
    }

    /**
     * Creates maximal sized convex polygons from input triangulation.
     * <BR><BR>
     * @param triangulation Triangulation set to be converted to convex polygon
     *              list.
     *
     * @return List of maximal sized convex polygons calculated from this triangulation.
     */
    public List<Polygon>
    createMaximalConvexPolygons(
        Triangulation triangulation )
    {
        LinkedList<Polygon> convexPolygons =
            new LinkedList<Polygon>();
        // Copied into an ArrayList so triangles can be reached by index; these indices are also
        // what neighbours and removedTriangles hold.
        ArrayList<Polygon> triangleList =
            new ArrayList<Polygon>();
        for ( Polygon triangle : triangulation.getTriangleList() )
        {
            triangleList.add( triangle );
        }
        // neighbours[i] collects each later index j whose triangle isNeighbour accepts. Index i
        // goes into neighbours[j] only when that set is first created at this step.
        TreeSet<Integer>[] neighbours =
            new TreeSet[triangleList.size()];
        for ( int i = 0 ; i < triangleList.size() ; i++ )
        {
            if ( neighbours[i] == null )
                neighbours[i] = new TreeSet<Integer>();
            for ( int j = i + 1 ; j < triangleList.size() ; j++ )
            {
                if ( isNeighbour( triangleList.get(i), triangleList.get(j) ) )
                {
                    neighbours[i].add(j);
                    if ( neighbours[j] == null )
                    {
                        neighbours[j] = new TreeSet<Integer>();
                        neighbours[j].add( i );
                    }
                }
            }
        }

        // Holds the indices already placed in an output polygon, either as a seed or as a merged
        // triangle. By the time seed i is reached, every lower index is already in here.
        TreeSet<Integer> removedTriangles =
            new TreeSet<Integer>();

        // Refilled for each trial. It holds the same ColoredPoint objects as nextConvexPolygon,
        // which is why calculateConvexHull clearing their colors on entry matters.
        TreeSet<ColoredPoint> unionCandidate =
            new TreeSet<ColoredPoint>();

        // Each index not in removedTriangles seeds one output polygon, is marked used, and is
        // tried for union against every other such index.
        for ( int i = 0 ; i < triangleList.size() ; i++ )
        {
            if ( removedTriangles.contains( i ) == false )
            {
                removedTriangles.add( i );

                // Vertex set of the polygon grown from seed i, built as ColoredPoint objects so
                // the hull walk can mark them.
                TreeSet<ColoredPoint> nextConvexPolygon =
                    new TreeSet<ColoredPoint>();

                for ( Iterator pointIterator =
                          triangleList.get(i).getPoints().iterator() ;
                      pointIterator.hasNext() ; )
                {
                    Point p = (Point) pointIterator.next();
                    nextConvexPolygon.add( new ColoredPoint( p.getX(), p.getY() ) );
                }
                
                // A single pass in index order. A triangle tested before the polygon grew is not
                // tested again for this seed, so the result depends on triangle order.
                for ( int j = 0 ; j < triangleList.size() ; j++ )
                {
                    if ( removedTriangles.contains( j ) == false )
                    {
                        unionCandidate.clear();
                        unionCandidate.addAll( nextConvexPolygon );
                        
                        for ( Iterator pointIterator =
                              triangleList.get(j).getPoints().iterator() ;
                              pointIterator.hasNext() ; )
                        {
                            Point p = (Point) pointIterator.next();
                            unionCandidate.add( new ColoredPoint( p.getX(), p.getY() ) );
                        }
                        
                        Polygon unionConvexHull =
                            calculateConvexHull( unionCandidate );

                        // Only a triangle sharing an edge, two vertices, with the polygon is
                        // joined; the hull of two apart would cover the gap between them.
                        int sharedPoints = 0;
                        for ( Point p : triangleList.get(j).toPointArray() )
                        {
                            if ( contains( p, nextConvexPolygon ) )
                                sharedPoints++;
                        }

                        // Example: seed (0,0),(1,0),(1,1) and triangle (0,0),(1,1),(0,1) share two
                        // vertices and their hull is the four-point square, so they merge. With
                        // (2,3) in place of (0,1), point (1,1) falls inside the hull
                        // (0,0),(1,0),(2,3). The hull then has 3 points against 4 candidates, and
                        // the triangle is refused.
                        if ( sharedPoints >= 2 && hasSamePoints( unionConvexHull, unionCandidate ) )
                        {
                            for ( Iterator pointIterator =
                                      triangleList.get(j).getPoints().iterator() ;
                                  pointIterator.hasNext() ; )
                            {
                                Point p = (Point) pointIterator.next();
                                // The tolerance check keeps a shared vertex, already present
                                // within 0.000001, from being added a second time.
                                if ( contains( p, nextConvexPolygon ) == false )
                                    nextConvexPolygon.add( new ColoredPoint( p.getX(), p.getY() ) );
                            }
                            
                            removedTriangles.add( j );
                        }
                    }
                }
                // Rebuilt from the final vertex set to give an ordered, closed polygon; a seed
                // that merged nothing yields the hull of its own three points.
                Polygon convexPolygon = calculateConvexHull( nextConvexPolygon );
                convexPolygons.add( convexPolygon );
            }
        }

        return convexPolygons;
    }

    /**
     * Linear scan with a 0.000001 distance tolerance rather than the set's own lookup, so points
     * that differ only by rounding count as present.
     */
    public boolean
    contains(
        Point p,
        Set<ColoredPoint> points )
    {
        for ( ColoredPoint cp : points )
        {
            if ( p.distance( cp ) < 0.000001 )
                return true;
        }
        return false;
    }


    /**
     * Creates maximal sized convex polygons from input polygon.
     * <BR><BR>
     * @param polygon Non-triangulated polygon to be converted to maximal
     *                convex polygons.
     *
     * @return List of maximal sized convex polygons calculated from this triangulation.
     */
    public List<Polygon>
    createMaximalConvexPolygons(
        Polygon polygon )
    {
        // Create triangulation.
        Triangulation triangulation =
            this.triangulator.getTriangulation( polygon );

        // Create maximal sized convex polygons.
        List<Polygon> maximalConvexPolygons =
            createMaximalConvexPolygons( triangulation );

        return maximalConvexPolygons;
    }

    /**
     * Called with the hull of unionCandidate, so true means every candidate point is a vertex of
     * that hull.
     */
    protected boolean
    hasSamePoints(
        Polygon convexHull,
        TreeSet<ColoredPoint> unionCandidate )
    {
        // The hull holds exactly the candidate points only if, after both lists are sorted by
        // Point order, they pair up within 0.000001. The hull's closing point, a repeat of its
        // first, is left out. A size mismatch rejects early.
        if ( convexHull.size() - 1 != unionCandidate.size() )
            return false;

        List<ColoredPoint> unionCandidatePointList =
            new ArrayList<ColoredPoint>();
        for ( ColoredPoint cp : unionCandidate )
        {
            unionCandidatePointList.add( cp );
        }

        List<Point> convexHullPointList =
            new ArrayList<Point>( Arrays.asList( convexHull.toPointArray() ) );

        Collections.sort( unionCandidatePointList, new Comparator<Point>()
            {
                public int
                compare(
                    Point o1, Point o2 )
                {
                    return o1.compareTo( o2 );
                }
            } );

        Collections.sort( convexHullPointList, new Comparator<Point>()
            {
                public int
                compare(
                    Point o1, Point o2 )
                {
                    return o1.compareTo( o2 );
                }
            } );

        for ( int i = 0 ; i < convexHullPointList.size() ; i++ )
        {
            Point convexHullPoint =
                convexHullPointList.get( i );
            Point unionCandidatePoint =
                unionCandidatePointList.get( i );

            if (  convexHullPoint.distance( unionCandidatePoint ) > 0.000001 )
                return false;
        }

        return true;
    }

    /**
     * Counts vertex pairs of the two triangles lying within 0.000001 of each other; two or more
     * matches mean a shared edge. In main, p1 and p2 share (0,0) and (1,0), giving a count of 2
     * and true; p1 and p3 share only (0,0), giving 1 and false.
     */
    protected boolean
    isNeighbour(
        Polygon triangle1,
        Polygon triangle2 )
    {
        double similarityCount = 0.0;
        int counter1 = 0;
        for ( Iterator pointIterator1 = triangle1.getPoints().iterator() ; pointIterator1.hasNext() ; )
        {
            Point p1 = (Point) pointIterator1.next();

            // The fourth point closes the triangle and repeats the first one.
            if ( ++counter1 == 4 ) continue;
            
            int counter2 = 0;
            for ( Iterator pointIterator2 = triangle2.getPoints().iterator() ; pointIterator2.hasNext() ; )
            {
                Point p2 = (Point) pointIterator2.next();

                if ( ++counter2 == 4 ) continue;

                if ( p1.distance( p2 ) < 0.000001 )
                    similarityCount += 1.0;
            }
        }

        // Runs on every call, so building the neighbour sets prints once per triangle pair.
        System.err.println("similarity count = " + similarityCount );

        return similarityCount >= 2.0;
    }

    /**
     * Gift-wrapping in four quadrant stages. From the first point in sorted order it repeatedly
     * picks, among uncolored points, the one whose direction lies in the current quadrant at the
     * smallest clockwise angle from that quadrant's start. When no point lies there it moves on
     * through UP_RIGHT, DOWN_RIGHT, DOWN_LEFT and UP_LEFT, and it stops on returning to the start
     * or after UP_LEFT. Fewer than three points give an empty Polygon.
     */
    public Polygon
    calculateConvexHull(
        Set<ColoredPoint> points )
    {
        if ( points.size() <= 2 )
        {
            return new Polygon();
        }
        
        ColoredPoint[] pointArray =
            new ColoredPoint[points.size()];
        int count = 0;
        for ( Iterator<ColoredPoint> pIter = points.iterator() ; pIter.hasNext() ; )
        {
            ColoredPoint nextPoint = pIter.next();
            // Clears colors left by an earlier call on the same point objects, so every point
            // starts as a candidate.
            nextPoint.uncolor();
            pointArray[count] = nextPoint;
            count++;
        }
        // Sorting makes the start point the first one in ColoredPoint order. The start is never
        // colored, so it stays a candidate and can close the walk.
        Arrays.sort(pointArray);
        
        ModifiablePolygon convexHull =
            new ModifiablePolygon();

        if ( pointArray.length == 0 )
        {
            return convexHull.getPolygon();
        }

        ColoredPoint pivot = pointArray[0];
        ColoredPoint firstPivot = pivot;
        convexHull.addPoint( firstPivot );
        double currentTurnRightDirection =
            ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;

        boolean cycleIsFull = false;

        // Each candidate is measured in the current quadrant, so an axis-aligned move gets the
        // angle of that quadrant and a move outside it gets none.
        double[] turnRightState =
            new double[]{ Double.NaN, Double.NaN };

        count = 0;
        while ( cycleIsFull == false )
        {
            boolean convexHullPointFound = false;
            
            // Angles from updateTurnRightState lie between 0 and π/2, so starting at π lets the
            // first valid candidate win.
            double minTurnRightAngle =
                Math.PI;
            
            ColoredPoint nextPivot = null;
            
            // The start point is a candidate too; selecting it again closes the walk.
            for ( int i = 0 ; i < pointArray.length; i++ )
            {
                ColoredPoint nextPoint = pointArray[i];
                
                // Skips points already taken and the current pivot itself, which is compared by
                // reference.
                if ( nextPoint.isColored() == false && nextPoint != pivot )
                {
                    turnRightState[0] = Double.NaN;
                    turnRightState[1] = currentTurnRightDirection;
                    updateTurnRightState( pivot, nextPoint, turnRightState );
                    double turnRightAngle = turnRightState[0];
                    double turnRightDirection = turnRightState[1];

                    // Did we find a convex hull point.
                    if ( turnRightDirection == currentTurnRightDirection )
                    {
                        convexHullPointFound = true;

                        // A NaN angle, given to an axis-aligned move outside the quadrant, fails
                        // this test and is skipped. convexHullPointFound may still be set by then,
                        // which is why the nextPivot null check below must also hold before a
                        // point is taken.
                        if ( !( turnRightAngle <= minTurnRightAngle ) )
                            continue;
                        else if ( nextPivot == null || turnRightAngle < minTurnRightAngle )
                        {
                            // Select next point.
                            nextPivot = nextPoint;
                            minTurnRightAngle = turnRightAngle;
                        }
                        else if ( turnRightAngle == minTurnRightAngle )
                        {
                            // Select the point which lies in extreme defined by
                            // current turn right direction.
                            if ( turnRightDirection ==
                                 ConvexPolygonIntersectionCalculatorImp.UP_RIGHT )
                            {
                                // On a tie both points lie on the same ray from the pivot. Each
                                // quadrant's test keeps the one nearer the pivot, so collinear
                                // points each become hull vertices, which hasSamePoints relies on.
                                if ( nextPivot.getX() > nextPoint.getX() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                                else if ( nextPivot.getY() > nextPoint.getY() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                            }
                            else if ( turnRightDirection ==
                                      ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT )
                            {
                                if ( nextPivot.getX() > nextPoint.getX() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                                else if ( nextPivot.getY() < nextPoint.getY() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                            }
                            else if ( turnRightDirection ==
                                      ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT )
                            {
                                if ( nextPivot.getX() < nextPoint.getX() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                                else if ( nextPivot.getY() < nextPoint.getY() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                            }
                            else if ( turnRightDirection ==
                                      ConvexPolygonIntersectionCalculatorImp.UP_LEFT )
                            {
                                if ( nextPivot.getX() < nextPoint.getX() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                                else if ( nextPivot.getY() > nextPoint.getY() )
                                {
                                    nextPivot = nextPoint;
                                    minTurnRightAngle = turnRightAngle;
                                }
                            }
                        }
                    }
                }
            }
              
            // Worked case for triangle (0,0),(1,0),(1,1) with (0,0) sorting first. UP_RIGHT takes
            // (1,1) at angle π/4 over (1,0) at π/2. From (1,1) nothing lies up-right, so
            // DOWN_RIGHT takes (1,0) straight down. DOWN_LEFT then reaches the start (0,0), giving
            // the hull (0,0),(1,1),(1,0),(0,0).
            if ( convexHullPointFound == true && nextPivot != null )
            {
                pivot = nextPivot;
                if ( pivot != firstPivot )
                {
                    pivot.color();
                    convexHull.addPoint( pivot );
                }
                else
                {
                    cycleIsFull = true;
                }
            }
            else
            {
                // No candidate in this quadrant: advance clockwise to the next one while the pivot
                // stays where it is.
                if ( currentTurnRightDirection ==
                     ConvexPolygonIntersectionCalculatorImp.UP_RIGHT )
                {
                    currentTurnRightDirection =
                        ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT;
                }
                else if ( currentTurnRightDirection ==
                          ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT )
                {
                    currentTurnRightDirection =
                        ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT;
                }
                else if ( currentTurnRightDirection ==
                          ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT )
                {
                    currentTurnRightDirection =
                        ConvexPolygonIntersectionCalculatorImp.UP_LEFT;
                }
                else if ( currentTurnRightDirection ==
                          ConvexPolygonIntersectionCalculatorImp.UP_LEFT )
                {
                    // After UP_LEFT the walk ends even if the start was not reached again; the
                    // start is still appended below, so the polygon is closed.
                    cycleIsFull = true;

                    // Restore current turn right direction.
                    currentTurnRightDirection =
                        ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                }
            }

            count++;
        }

        // hasSamePoints counts on this extra closing entry when it subtracts one from the hull
        // size.
        convexHull.addPoint( firstPivot );

        return convexHull.getPolygon();
    }

    /**
     * Classifies the move p1 to p2 by quadrant into turnRightState[1] and puts into
     * turnRightState[0] the clockwise angle from that quadrant's start. UP_RIGHT measures from
     * straight up, DOWN_RIGHT from straight right, DOWN_LEFT from straight down and UP_LEFT from
     * straight left, each reaching π/2 at the next quadrant's start. Example: p1 (0,0), p2 (1,√3)
     * is UP_RIGHT with angle π/2 − π/3 = π/6. A null array or one shorter than two is left
     * untouched.
     */
    public void
    updateTurnRightState(
        Point p1,
        Point p2,
        double[] turnRightState )
    {
        if ( turnRightState != null && turnRightState.length >= 2 )
        {
            double deltaY = p2.getY() - p1.getY();
            double deltaX = p2.getX() - p1.getX();

            // Nonzero in every branch that divides by it, since those branches need p1 and p2 to
            // differ in both x and y.
            double hypotenuse =
                Math.sqrt( deltaX * deltaX + deltaY * deltaY );

            // Let's find out turn right direction (up / down) and angle.
            if ( p1.getX() < p2.getX() )
            {
                if ( p1.getY() < p2.getY() )
                {
                    turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                    turnRightState[0] =
                        Math.PI / 2 - Math.asin( deltaY / hypotenuse );
                }
                else if ( p1.getY() > p2.getY() )
                {
                    turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT;
                    turnRightState[0] =
                        - Math.asin( deltaY / hypotenuse );
                }
                else
                {
                    // Axis-aligned offsets border two quadrants. The quadrant stored on entry is
                    // kept where it borders this direction, and the angle is set to that
                    // quadrant's matching end, 0 or π/2. Here, with no stored quadrant, the
                    // angle is NaN and the caller skips the point.
                    if ( Double.isNaN( turnRightState[1] ) )
                    {
                        turnRightState[0] = Double.NaN;
                        turnRightState[1] =
                            ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.UP_RIGHT )
                    {
                        turnRightState[0] = Math.PI / 2;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT )
                    {
                        turnRightState[0] = 0.0;
                    }
                }
            }
            else if ( p1.getX() > p2.getX() )
            {
                if ( p1.getY() < p2.getY() )
                {
                    turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.UP_LEFT;
                    turnRightState[0] =
                        Math.asin( deltaY / hypotenuse );
                }
                else if ( p1.getY() > p2.getY() )
                {
                    turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT;
                    turnRightState[0] =
                        Math.PI / 2 - (- Math.asin( deltaY / hypotenuse ) );
                }
                else
                {
                    // A leftward move is the end of DOWN_LEFT and the start of UP_LEFT; other
                    // stored quadrants leave both entries as passed in.
                    if ( Double.isNaN( turnRightState[1] ) )
                    {
                        turnRightState[0] = Double.NaN;
                        turnRightState[1] =
                            ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.UP_LEFT )
                    {
                        turnRightState[0] = 0.0;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT )
                    {
                        turnRightState[0] = Math.PI / 2;
                    }
                }
            }
            else
            {
                // A vertical move up is the end of UP_LEFT (π/2) and the start of UP_RIGHT (0); a
                // move down is the end of DOWN_RIGHT and the start of DOWN_LEFT. Other stored
                // quadrants leave both entries as passed in.
                if ( p1.getY() < p2.getY() )
                {
                    if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.UP_LEFT )
                    {
                        turnRightState[0] = Math.PI / 2;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.UP_RIGHT )
                    {
                        turnRightState[0] = 0.0;
                    }
                    else if ( Double.isNaN( turnRightState[1] ) )
                    {
                        // Unlike the other axis cases, a straight-up move with no stored quadrant
                        // gets angle 0 in UP_RIGHT rather than NaN.
                        turnRightState[0] = 0.0;
                        turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                    }
                }
                else if ( p1.getY() > p2.getY() )
                {
                    if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.DOWN_RIGHT )
                    {
                        turnRightState[0] = Math.PI / 2;
                    }
                    else if ( turnRightState[1] == ConvexPolygonIntersectionCalculatorImp.DOWN_LEFT )
                    {
                        turnRightState[0] = 0.0;
                    }
                }
                else
                {
                    // p1 == p2.
                    turnRightState[1] = ConvexPolygonIntersectionCalculatorImp.UP_RIGHT;
                    // A coincident point thus scores 0 in UP_RIGHT and beats any other candidate
                    // there; in any other current quadrant its direction does not match, and it is
                    // skipped.
                    turnRightState[0] = 0.0;
                }
            }
        }
    }

    /**
     * Exercises isNeighbour on three hand-built triangles, each closed by repeating (0,0), and
     * prints a line for each ordered pair found adjacent. p1 and p2 share an edge, while p3 meets
     * the others only at (0,0).
     */
    public static void main( String[] args )
    {
        ConvexPolygonGenerator g =
            new ConvexPolygonGenerator();

        ModifiablePolygon p1 =
            new ModifiablePolygon();
        ModifiablePolygon p2 =
            new ModifiablePolygon();
        ModifiablePolygon p3 =
            new ModifiablePolygon();

        p1.addPoint( new Point( 0.0, 0.0 ) );
        p1.addPoint( new Point( 1.0, 0.0 ) );
        p1.addPoint( new Point( 1.0, 1.0 ) );
        p1.addPoint( new Point( 0.0, 0.0 ) );

        p2.addPoint( new Point( 0.0, 0.0 ) );
        p2.addPoint( new Point( 1.0, 0.0 ) );
        p2.addPoint( new Point( 1.0, -1.0 ) );
        p2.addPoint( new Point( 0.0, 0.0 ) );

        p3.addPoint( new Point( 0.0, 0.0 ) );
        p3.addPoint( new Point( .5, 0.2 ) );
        p3.addPoint( new Point( 0.0, 0.2 ) );
        p3.addPoint( new Point( 0.0, 0.0 ) );

        if ( g.isNeighbour( p1.getPolygon(), p2.getPolygon() ) )
            System.err.println( "p1 on p2:n naapuri" );
        if ( g.isNeighbour( p2.getPolygon(), p1.getPolygon() ) )
            System.err.println( "p2 on p1:n naapuri" );

        if ( g.isNeighbour( p1.getPolygon(), p3.getPolygon() ) )
            System.err.println( "p1 on p3:n naapuri" );
        if ( g.isNeighbour( p3.getPolygon(), p1.getPolygon() ) )
            System.err.println( "p3 on p1:n naapuri" );

        if ( g.isNeighbour( p2.getPolygon(), p3.getPolygon() ) )
            System.err.println( "p2 on p3:n naapuri" );
        if ( g.isNeighbour( p3.getPolygon(), p2.getPolygon() ) )
            System.err.println( "p3 on p2:n naapuri" );
    }

}
