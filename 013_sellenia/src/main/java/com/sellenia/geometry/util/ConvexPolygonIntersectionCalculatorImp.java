/*
 * Computes the intersection of two convex polygons by collecting candidate points and wrapping
 * them in a convex hull. Every edge of the first polygon is intersected with every edge of the
 * second through EdgeIntersectionCache, which reuses ColoredPoint objects for repeated edge pairs
 * and snaps intersections onto existing endpoints. Each polygon's vertices that lie inside the
 * other polygon are collected as well. calculateConvexHull then walks the collected points
 * quadrant by quadrant, using updateTurnRightState to measure each move and the ColoredPoint color
 * flag to mark points already placed on the hull. The cache, the identity factory and
 * intersectionPointIDs are instance state that carries over from one call to the next.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.ComparableEdge;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.ModifiablePolygon;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.util.collections.IntPair;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calculates the intersection of 2 convex polygons.
 * 
 */
public class ConvexPolygonIntersectionCalculatorImp implements
		ConvexPolygonIntersectionCalculator {

    /**
     * Key for a pair of edges that ignores edge direction and argument order, so (e1,e2) and
     * (e2,e1) reach the same cache entry whenever their two keys have different hash codes.
     */
    private static class EdgePair {
        IntPair edgeId1 = new IntPair (-1, -1);
        IntPair edgeId2 = new IntPair (-1, -1);
        
        protected EdgePair(Edge e1, Edge e2) {
            initEdgeId(edgeId1, e1);
            initEdgeId(edgeId2, e2);
        }

        /**
         * Stores the endpoint IDs smaller first, so an edge from point 7 to point 3 and one from 3
         * to 7 both give (3,7); the endpoints must be IdentityPoint instances or the cast throws.
         */
        private void initEdgeId(IntPair edgeId, Edge e) {
            int id1 = ((IdentityPoint)e.getBegin()).getID();
            int id2 = ((IdentityPoint)e.getEnd()).getID();
            if (id1 < id2) {
              edgeId.setValues(id1, id2);
            } else {
              edgeId.setValues(id2, id1);
            }
        }

        /** Returns edge pair id with smaller hashCode. */
        protected IntPair getFirst() {
            // When the hash codes are equal, edgeId2 is returned here and getSecond then yields
            // edgeId1.
            if (edgeId1.hashCode() < edgeId2.hashCode()) {
                return edgeId1;
            } else {
                return edgeId2;
            }
        }

        /** Return the other edge pair id */
        protected IntPair getSecond() {
            if (edgeId1 == this.getFirst()) {
                return edgeId2;
            } else {
                return edgeId1;
            }
        }
    }
    
	/**
	 * Memoizes edge intersections and owns the points generated for them. cache maps the first
	 * edge key to a map from the second edge key to the result, with NULL_POINT recorded when the
	 * edges do not meet; points holds newly created intersection points, and externalPoints holds
	 * points that generate may reuse by proximity.
	 */
	protected class EdgeIntersectionCache {

        HashMap <IntPair , HashMap<IntPair, ColoredPoint>> cache = 
            new HashMap<IntPair , HashMap <IntPair, ColoredPoint>>();
        
		TreeSet <ColoredPoint> points = new TreeSet<ColoredPoint>();
        TreeSet <ColoredPoint> externalPoints = new TreeSet<ColoredPoint>();
		protected void reset() {
            cache.clear();
			points.clear();
            externalPoints.clear();
		}
        
        /**
         * Adds the outer cache entries to the sizes of both point sets, so this is not the number
         * of cached edge pairs.
         */
        public int size() {
            return cache.size() + points.size() + externalPoints.size();
        }

		/**
		 * Writes only generated points, one line each: x, then y preceded by a minus sign, then
		 * the ID, separated by tabs.
		 */
		protected void dumpPoints(PrintStream stream) {
			for (ColoredPoint p : points) {
				stream.println(p.getX() + "\t-" + p.getY()+"\t"+p.getID());
			}
		}

		/** External points are used to eliminate duplicates or double point
		 * that were actually intersections if caculated precisely
		 * @param p Polygon whose points are added.
		 */
		protected void updateExternalPoints(Polygon p) {
	        for (Object o : p.getPoints()) {
				ColoredPoint point = (ColoredPoint) o; 
				// Check if the point as already in external points. 
				//If it is in the set, we cannot put it in to the set again
				if (!externalPoints.contains(point)) {
					externalPoints.add(point);
				}
			}
		}
		
		/**
		 * Returns an existing point for p where possible: first an exact match among generated
		 * points, found with the set's ordering and then located by equals, then any external
		 * point closer than 1e-9. Only otherwise is a new ColoredPoint made by the outer
		 * identityPointFactory and recorded, so a repeated intersection shares one object and one
		 * ID.
		 */
		private ColoredPoint generate(Point p) {
			if (points.contains(p)) {
				for (ColoredPoint p2 : points) {
					if (p.equals(p2)) return p2;
				}
			}
			for (ColoredPoint p2 : externalPoints) {
				if (p.distance(p2) < 1.0e-9) return  p2;
			}
			ColoredPoint pNew = identityPointFactory.createColoredPoint(p);
			points.add(pNew);
			return pNew;
		}

		protected ColoredPoint getIntersection(Edge e1, Edge e2) {
			ColoredPoint p = null;
			p = updateCache(e1, e2);
			return p;
		}

        /**
         * Looks up (first key, second key); on a miss it computes edgeIntersection, stores the
         * result and returns it. The two branches differ only in whether the inner map already
         * exists.
         */
        protected ColoredPoint updateCache(Edge e1, Edge e2) {
            EdgePair pair  = new EdgePair(e1, e2);
            IntPair start = pair.getFirst();
            HashMap<IntPair, ColoredPoint> map = cache.get(start);
            if (map != null) {
                ColoredPoint cp = map.get(pair.getSecond());
                if (cp != null) {
                    return cp;
                } else {
                    // An intersection that isSame as one of the four endpoints is replaced by that
                    // endpoint object, so polygon vertices keep their identity and are not
                    // duplicated as new points; these casts need ColoredPoint endpoints.
                    Point p = e1.edgeIntersection(e2);
                    if (p != null){
                        if (p.isSame(e1.getBegin())) {
                            cp = (ColoredPoint)e1.getBegin();
                        } else if (p.isSame(e1.getEnd())) {
                            cp = (ColoredPoint)e1.getEnd();
                        } else if (p.isSame(e2.getBegin())) {
                            cp = (ColoredPoint)e2.getBegin();
                        } else if (p.isSame(e2.getEnd())) {
                            cp = (ColoredPoint)e2.getEnd();
                        } else {
                            cp = generate(p);
                        }
                    } else {
                        // A miss is cached as NULL_POINT, so the same non-intersecting pair is not
                        // computed again.
                        cp = NULL_POINT;
                    }
                    map.put(pair.getSecond(), cp);
        			return cp;

                }
            } else {
                map = new HashMap<IntPair, ColoredPoint> ();
			    Point p = e1.edgeIntersection(e2);
			    ColoredPoint cp = null;
			    if (p != null){
      			    if (p.isSame(e1.getBegin())) {
	         			  cp = (ColoredPoint)e1.getBegin();
      			    } else if (p.isSame(e1.getEnd())) {
	      				  cp = (ColoredPoint)e1.getEnd();
		      		} else if (p.isSame(e2.getBegin())) {
			      	  cp = (ColoredPoint)e2.getBegin();
	      		  } else if (p.isSame(e2.getEnd())) {
				        cp = (ColoredPoint)e2.getEnd();
			      } else {
                          
				        cp = generate(p);
			      }
			    } else {
				    cp = NULL_POINT;
			    }
    		    map.put(pair.getSecond(), cp);
                cache.put(start, map);
			    return cp;
            }
        }
	}

    /**
     * Sentinel for no intersection, recognized by reference comparison, so a real intersection at
     * (0,0) is a different object and is not mistaken for it.
     */
    public static final ColoredPoint NULL_POINT = new ColoredPoint(0.0, 0.0);

	protected final EdgeIntersectionCache edgeIntersectionCache = 
			new EdgeIntersectionCache();
	
	/**
	 * Builds an edge from each point to the next in list order. The first iteration only records
	 * the first point; the second creates edge (first, second) because current is still null;
	 * later iterations shift previous to current. No edge from the last point back to the first is
	 * added, so the closing edge exists only when the point list repeats its first point at the
	 * end, as calculateConvexHull does by appending firstPivot. Points must be ColoredPoint.
	 */
	private LinkedList<ComparableEdge> getComparableEdges(Polygon convexPolygon) {
		LinkedList<ComparableEdge> edges = new LinkedList<ComparableEdge>();
		ColoredPoint previous = null;
		ColoredPoint first = null;
		ColoredPoint current = null;
		for (Iterator<Point> iter = convexPolygon.getPoints().iterator(); iter.hasNext();)
        {
			if (previous == null){
				first = (ColoredPoint)iter.next();
				previous = first;
				
			} else {
				if (current != null) previous = current;
                current = (ColoredPoint)iter.next();
				edges.add(new ComparableEdge(previous, current));
			}
        }
		return edges;	
	}
	
    /**
     * Creates the ColoredPoints for new intersections; EdgeIntersectionCache.generate uses it.
     */
    protected IdentityPointFactory identityPointFactory = 
    	new IdentityPointFactory();
    
    /**
     * Collects the IDs of accepted edge intersections; it is only ever added to, so it grows
     * across calls.
     */
    private final TreeSet<Integer> intersectionPointIDs = new TreeSet<Integer>();
    
	/**
	 * @see com.sellenia.geometry.util.ConvexPolygonIntersectionCalculator#calculateIntersectionOfConvexPolygons(com.sellenia.geometry.Polygon,
	 *      com.sellenia.geometry.Polygon)
	 */
	public Polygon calculateIntersectionOfConvexPolygons(
			Polygon convexPolygon1, Polygon convexPolygon2) {
        LinkedList<ComparableEdge> edges1 = getComparableEdges(convexPolygon1);
        LinkedList<ComparableEdge> edges2 = getComparableEdges(convexPolygon2);

        HashSet<ColoredPoint> intersectionPoints = new HashSet<ColoredPoint>();
        
        for (ComparableEdge edge1 : edges1) {
            for (ComparableEdge edge2 : edges2) {
                ColoredPoint intersectionPoint = edgeIntersectionCache.getIntersection(edge1, edge2);
				// An edge intersection is kept only if it lies within 1e-6 of both polygons, as
				// each polygon's distance judges it.
				if ((intersectionPoint != NULL_POINT) && 
						(convexPolygon1.distance(intersectionPoint) < 1.0e-6)
						&& (convexPolygon2.distance(intersectionPoint) < 1.0e-6) 
						) {
                    intersectionPoints.add (intersectionPoint);
                    intersectionPointIDs.add(intersectionPoint.getID());                        
                }
                // Vertices of either polygon that lie inside the other belong to the intersection,
                // which covers the case of one polygon lying wholly inside the other. These checks
                // repeat on every inner iteration, and the HashSet keeps each vertex once.
                if (convexPolygon2.includes(edge1.getBegin())) {
                    intersectionPoints.add ((ColoredPoint)(edge1.getBegin()));
                }
                if (convexPolygon2.includes(edge1.getEnd())) {
                    intersectionPoints.add((ColoredPoint)edge1.getEnd());

                }

                // Edges of convex polygon 2
                if (convexPolygon1.includes(edge2.getBegin())) {
                	intersectionPoints.add ((ColoredPoint)edge2.getBegin());
                }
                if (convexPolygon1.includes(edge2.getEnd())) {
                    intersectionPoints.add ((ColoredPoint)edge2.getEnd());
                }
            }
        }

        // Fewer than three collected points, as with no overlap or overlap at one point or along a
        // segment, yield an empty polygon.
        Polygon tmpPolygon = calculateConvexHull(intersectionPoints);
		return tmpPolygon;
	}

	/**
	 * Quadrant codes for a move away from the pivot, compared with ==; the hull walk visits them
	 * in the clockwise order UP_RIGHT, DOWN_RIGHT, DOWN_LEFT, UP_LEFT.
	 */
	public static double UP_RIGHT = 0.0;
	public static double DOWN_RIGHT = 1.0;
	public static double UP_LEFT = 2.0;
	public static double DOWN_LEFT = 3.0;

	
    /** Calculates convex hull
     * @param points Should contain only points to where there is a line.
     *          If there is only one point, a zero degree convex hull
     *          is returned (i.e. an empty polygon).
     *          Should not contain two points with the same coordinates.
     * @return An empty polygon is returned if the input size is less than 3.
     */
    
    public Polygon calculateConvexHull (Set<ColoredPoint> points) {
        if (points.size() <= 2) {
           	return (new Polygon());
        }
        ColoredPoint[] pointArray = new ColoredPoint [points.size()];
        int count = 0;
        
        for (Iterator<ColoredPoint> pIter = points.iterator(); pIter.hasNext() ;) {
          ColoredPoint nextPoint = pIter.next(); 
			// Clears marks left from earlier calls, because the cache hands out the same
			// ColoredPoint objects again and a colored point is skipped as a candidate.
			nextPoint.uncolor();
			pointArray[count] = nextPoint;
			count++;
		}
		// The first point in sort order is the start pivot. The walk returns to it, so it must lie
		// on the hull. Selecting it again as a candidate closes the walk.
		Arrays.sort(pointArray);
        ModifiablePolygon convexHull = new ModifiablePolygon();
        if (pointArray.length == 0) {
            return (convexHull.getPolygon());
        }
        ColoredPoint pivot = pointArray[0];
        ColoredPoint firstPivot = pivot;
        convexHull.addPoint(firstPivot);
		// Carries [angle, direction] to and from updateTurnRightState.
		double [] turnRightState = new double [2];
	    double currentTurnRightDirection = UP_RIGHT;
        ColoredPoint nextPoint;
        double turnRightDirection;
	    boolean cycleIsFull = false;	
	    turnRightState[1] = Double.NaN;
        turnRightState[0] = Double.NaN;
        count = 0;
		// In the current quadrant, every uncolored point other than the pivot whose move falls in
		// that quadrant is a candidate, and the one with the smallest clockwise turn from the
		// quadrant's starting axis becomes the next pivot. When no candidate is chosen, the walk
		// moves on to the next quadrant; it ends when firstPivot is chosen again or after UP_LEFT.
		while (!cycleIsFull) {
            boolean convexHullPointFound = false;
			double minTurnRightAngle = Math.PI;
			ColoredPoint nextPivot = null;

		    for (int i = 0 ; i < pointArray.length ; i++) {
                nextPoint = pointArray[i];
                if (!nextPoint.isColored() && nextPoint != pivot) {
                    // Each candidate is measured in the current quadrant, so an axis-aligned move
                    // gets the angle of that quadrant and a move outside it gets none.
                    turnRightState[0] = Double.NaN;
                    turnRightState[1] = currentTurnRightDirection;
                    updateTurnRightState (pivot, nextPoint, turnRightState);
                    double turnRightAngle = turnRightState[0];
                    turnRightDirection = turnRightState[1];
                    if (turnRightDirection == currentTurnRightDirection) {
                            convexHullPointFound = true;
                       // Select the one with the SMALLEST turnRightAngle
                       if (turnRightAngle <= minTurnRightAngle) {
                           // Real angles lie in [0, PI/2], so starting the minimum at PI accepts
                           // the first candidate; a NaN angle fails both comparisons and is never
                           // chosen.
                           if (nextPivot == null || turnRightAngle < minTurnRightAngle) {
                               nextPivot = nextPoint;
		            		   minTurnRightAngle = turnRightAngle;
                          } else if (turnRightAngle == minTurnRightAngle){
                            if (turnRightDirection == UP_RIGHT) {
                                if (nextPivot.getX() > nextPoint.getX()) {
		            				nextPivot = nextPoint;
			            			minTurnRightAngle = turnRightAngle;
                                } else if (nextPivot.getY() > nextPoint.getY()) {
			            			nextPivot = nextPoint;
				            		minTurnRightAngle = turnRightAngle;
                                }

                            } else if (turnRightDirection == DOWN_RIGHT) {
                                if (nextPivot.getX() > nextPoint.getX()) {
					        		nextPivot = nextPoint;
						        	minTurnRightAngle = turnRightAngle;
                                } else if (nextPivot.getY() < nextPoint.getY()){
	    		    	        	nextPivot = nextPoint;
		        		        	minTurnRightAngle = turnRightAngle;
                                }
                            } else if (turnRightDirection == DOWN_LEFT) {
                                if (nextPivot.getX() < nextPoint.getX()) {
					        	    nextPivot = nextPoint;
			            	    	minTurnRightAngle = turnRightAngle;
                                } else if (nextPivot.getY() < nextPoint.getY()) {
					        		nextPivot = nextPoint;
						        	minTurnRightAngle = turnRightAngle;
      	                        }
                            } else if (turnRightDirection == UP_LEFT) {
                                if (nextPivot.getX() < nextPoint.getX()) {
					        	    nextPivot = nextPoint;
			            	    	minTurnRightAngle = turnRightAngle;
       	                        } else if (nextPivot.getY() > nextPoint.getY()) {
					        		nextPivot = nextPoint;
						        	minTurnRightAngle = turnRightAngle;
      	                        }
                            }
                         }
                     }
                  }
               }
            }
			// A candidate can match the quadrant yet carry a NaN angle, for example a move
			// straight right while in DOWN_LEFT, so convexHullPointFound may be true while
			// nextPivot is still null; the null check sends that case to the quadrant change.
			if (convexHullPointFound && nextPivot != null) {
				pivot = nextPivot;
				// firstPivot is never colored, so it stays a candidate, and choosing it again
				// closes the loop without adding it here.
				if (pivot != firstPivot) {
					pivot.color();
					convexHull.addPoint(pivot);
				} else {
					cycleIsFull = true;
				}
			} else {
			    // Move to the next quadrant
				if (currentTurnRightDirection == UP_RIGHT) {
					currentTurnRightDirection = DOWN_RIGHT;
				} else if (currentTurnRightDirection == DOWN_RIGHT) {
					currentTurnRightDirection = DOWN_LEFT;
        		} else if (currentTurnRightDirection == DOWN_LEFT) {
        			currentTurnRightDirection = UP_LEFT;
        		} else if (currentTurnRightDirection == UP_LEFT) {
        			// After the last quadrant the walk ends even if firstPivot was not reached.
        			cycleIsFull = true;
                    currentTurnRightDirection = UP_RIGHT;
        		}
			}
            count++;
		}

		// Fill the gap between the last and first point.
		convexHull.addPoint(firstPivot);
		
        // The point list begins and ends with firstPivot.
        return convexHull.getPolygon(); 
    }

    /** Updates the turn right state towards p2 when starting at p1.
     * @param p1 Start point.
     * @param p2 Target point.
     * @param turnRightState [0] turn right angle.
     * 						 [1] primary turn right direction as given 
     * 						 		by UP_RIGHT.. variables.
     */
    public void updateTurnRightState(Point p1, Point p2, double [] turnRightState) {
        // A null or too short array is left as it is.
        if (turnRightState == null || turnRightState.length < 2) {
		  return;
        }
        double deltaY = p2.getY() - p1.getY();
        double deltaX = p2.getX() - p1.getX();
        double hypotenuse = Math.sqrt(
                deltaX*deltaX + deltaY*deltaY);
        // The angle is the clockwise turn from the quadrant's starting axis (up for UP_RIGHT,
        // right for DOWN_RIGHT, down for DOWN_LEFT, left for UP_LEFT), in [0, PI/2]. Example from
        // (0,0): (1,1) gives PI/2 - asin(0.707) = PI/4 in UP_RIGHT, and (1,-1) gives -asin(-0.707)
        // = PI/4 in DOWN_RIGHT.
        if (p1.getX() < p2.getX()) { // Going right
          if (p1.getY() < p2.getY()) { // Going up
		  	  turnRightState[1] = UP_RIGHT;
		  	  turnRightState[0] = (Math.PI/2 - 
        		  Math.asin(deltaY/hypotenuse));
          } else if (p1.getY() > p2.getY()) { // Going down
        	turnRightState[1] = DOWN_RIGHT;
		  	turnRightState[0] = -Math.asin(deltaY/hypotenuse);
		  } else if (Double.isNaN(turnRightState[1])){
		  	  // Not been through quadrant UP_RIGHT 
		  	  turnRightState[0] = Double.NaN;
		  	  turnRightState[1] = UP_RIGHT;
		  } else {
			  // A horizontal move gets an angle only in a quadrant it bounds: moving right is PI/2
			  // in UP_RIGHT and 0 in DOWN_RIGHT; in any other quadrant the state is left
			  // unchanged.
			  if (turnRightState[1] == UP_RIGHT) {
			  	  turnRightState[0] = Math.PI/2;
			  	  
			  } else if (turnRightState[1] == DOWN_RIGHT) {
			  	  turnRightState[0] = 0.0;
			  }
              
		  } // Else point stays the same, and
		    // TurnRightState remains
		    // the same
        } else if (p1.getX() > p2.getX()) { // Going left
          if (p1.getY() < p2.getY()) { // Going up
		  	  turnRightState[1] = UP_LEFT;
		  	  turnRightState[0] = Math.asin(deltaY/hypotenuse);
          } else if (p1.getY() > p2.getY()) { // Going down
        	turnRightState[1] = DOWN_LEFT;
		  	// The two minus signs make this PI/2 + asin; for (-1,-1) that is PI/2 - PI/4 = PI/4.
		  	turnRightState[0] = (Math.PI/2 -
        		-Math.asin(deltaY/hypotenuse));
		  } else if (Double.isNaN(turnRightState[1])){
		  	  // Not been through quadrant UP_RIGHT 
		  	  turnRightState[0] = Double.NaN;
		  	  turnRightState[1] = UP_RIGHT;
		  } else {
			  // Moving left is 0 in UP_LEFT and PI/2 in DOWN_LEFT; in any other quadrant the state
			  // is left unchanged.
			  if (turnRightState[1] == UP_LEFT) {
			  	  turnRightState[0] = 0.0;
			  	  
			  } else if (turnRightState[1] == DOWN_LEFT) {
			  	  turnRightState[0] = Math.PI/2;
			  }
              
		  } // Else point stays the same, and
		    // TurnRightState remains
		    // the same
        } else { // Going vertical
          if (p1.getY() < p2.getY()) { // Going up
		  	  // A move straight up is PI/2 in UP_LEFT and 0 in UP_RIGHT; with no direction yet it
		  	  // starts UP_RIGHT at 0.
		  	  if (turnRightState[1]  == UP_LEFT) {
		  	  	turnRightState[0] = Math.PI/2;
		  	  } else if (turnRightState[1] == UP_RIGHT) {
        		turnRightState[0] = 0.0;
        	  } else if (Double.isNaN(turnRightState[1])) {
				turnRightState[0] = 0.0;
				turnRightState[1] = UP_RIGHT; //Change quadrant
	        }  // Otherwise, we have the same quadrant
          } else if (p1.getY() > p2.getY()) { // Going down
        	  // A move straight down is PI/2 in DOWN_RIGHT and 0 in DOWN_LEFT.
        	  if (turnRightState[1] == DOWN_RIGHT) {
				turnRightState[0] = Math.PI/2;
		  	  } else if (turnRightState[1] == DOWN_LEFT) {
        		turnRightState[0] = 0.0;
        	  }  // Otherwise, we have the same quadrant
              
		  } else {
			  // Coincident points give angle 0 and UP_RIGHT.
			  turnRightState[0] = 0.0;
			  turnRightState[1] = UP_RIGHT;
		  }
        }
    }

    /** Gives printable representation of direction.
     * @param turnRightDirection Direction as given by UP_RIGHT.. variables.
     * @return Printable name of the direction.
     */
    public static String getDirection(double turnRightDirection)
    {
    	String s = null;
        // NaN needs its own isNaN test because NaN compares unequal to every value, the constants
        // included.
        if (turnRightDirection == UP_RIGHT) {
           s =  ("up right");
        } else if (turnRightDirection == UP_LEFT) {
           s =  "up left";
        } else if (turnRightDirection == DOWN_LEFT) {
           s =  "down left";
        } else if (turnRightDirection == DOWN_RIGHT) {
           s =  "down right";
        } else if (Double.isNaN(turnRightDirection)) {
           s =  "NaN";
        } else {
           s =  ("Unknown");
        }
        return s;
    }
    
    
    /**
     * Checks whether a TreeSet finds a separately built IntPair holding the same values, and
     * prints the answer to standard error.
     */
    public static void main (String [] args) throws Exception {
      IntPair pair1 = new IntPair(55, 2);
      IntPair pair2 = new IntPair(55, 2);

      TreeSet<IntPair> set = new TreeSet<IntPair>();
      set.add(pair1);
      if (set.contains(pair2)) {
        System.err.println("Set contains pair");
      } else {
        System.err.println("Set does not contain pair");
      }


      
    }



}
