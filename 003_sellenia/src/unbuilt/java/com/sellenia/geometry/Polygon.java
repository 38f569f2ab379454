package com.sellenia.geometry;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

/** Polygon holds a list of Point objects converted
    to represent a polygon.
    
*/
public class Polygon implements Cloneable{
    
    /* LinkedList() holding the Point objects */
    protected LinkedList points;
    
    public static final double EPSILON = 1e-06;
    
    /** Default constructor constructs an empty LinkedList()*/
    public Polygon(){
        points = new LinkedList();
    }
    
    /** Constructor for production of pre-made Point objects.
        @param points LinkedList.
    */
    public Polygon(LinkedList points){
        // The given list is used directly, not copied, so later changes to it show up here.
        this.points = points;
    }    
    
    
    /** Copy constructor.
        Takes another Polygon object as argument and makes a deep clone of it.
        @param polygon One exemplar of Polygon object.
    */
    public Polygon(Polygon polygon){
        points = new LinkedList();
        
        Iterator iter = polygon.points.iterator();
        
        while (iter.hasNext()){
            // Each point goes through new Point(...), so this polygon holds its own Point objects.
            points.addLast(new Point( (Point)iter.next()));
        }
    }
    
     
    
    /** Constuctor that creates a Polygon object
        from an array of points.<br>
        It also repeats the first point so that we get
        complete polygon.
        @param points Point array.
    */
    public Polygon(Point[] points){
        this.points = new LinkedList();
        
        for (int i=0; i< points.length; i++){
            this.points.addLast(points[i]);
        }
        
        // Closes the polygon by repeating the first element. An empty array throws here.
        this.points.addLast(points[0]);
    }
    
    
    /** This one constructs a Polygon object from an Edge object. */
    public Polygon(Edge edge){
        // Two points and no closing repeat, so this holds the edge as an open line.
        this();
        
        points.add(edge.getBegin());
        points.add(edge.getEnd());
    }
    
    
    /** This one sets Polygon-object*/
    public void setPolygon(LinkedList plist){
        points = new LinkedList();
        
        Iterator iter = plist.iterator();
        
        while (iter.hasNext()){
            // Only the list is new: the Point objects are shared with plist.
            points.addLast(iter.next());
        }
    } 
    
    
    
    /** This sets a given Polygon.
        THIS DUPLICATES! So the Poly `p' doesn't end to be
        pointed by this Polygon!
    */
    public void setPolygon(Polygon p){
        setPolygon(p.getPoints());
    }
    
    
    /** Method to made a `deep copy' of a LinkedList */
    public void init(LinkedList plist){
        points = new LinkedList();
        
        Iterator iter = plist.iterator();
        
        while (iter.hasNext()){
            points.addLast(new Point( (Point)iter.next()));
        }
        
        // The closing entry is plist's own first Point, not the new copy at the head of points.
        points.addLast( (Point)plist.getFirst());
    }
    
    
    /** This adds the Point-object to the end of
        the Polygon.
        
        @param point Point which is added to LinkedList().
    */
    public void addPoint(Point point){
        points.addLast(point);
    }
    
    
    /** This removes a Point from list. */
    public void removePoint(Point point){
        points.remove(point);
    }
    
    
    /** This completes  a Polygon object.<br>
        
    */
    public void complete(){
        // Compares object identity, not coordinates. A closing point equal in value but a
        // different object causes another point to be appended.
        if (points.getFirst() != points.getLast()){
            // Then we complete polygon
            points.addLast(points.getFirst());
        }
    }
    
    /** Getter method to get the LinkedList of Point(s)*/
    public LinkedList getPoints(){
        return points;
    }

    
    /** This converts the Polygon.
        @return Point[] - array of Points.
    */
    public Point[] toPointArray(){
                
        if (points==null || points.isEmpty()){
            return new Point[0];
        }
        
        // The last point repeats the first, so it is left out of the array.
        Point[] arr = new Point[points.size()-1];
        
        Iterator iter = points.iterator();
        for (int i=0;i<arr.length;i++){
            arr[i] = (Point)iter.next();
        }
        return arr;
    }
    
    
    /** This returns the number of points in the polygon.<br>
        
        @return Size of polygon.
    */
    public int size(){
        return points.size();
    }
    
    
    /** This tells the minimum distance between this polygon
        and the given point.
	*/
    public double distance(Point point){
	Point p1=null;
	Point p2=null;
	Iterator iter=points.iterator();
	// Stays -1 when there are fewer than two points, so a negative result means no edges.
	double score=-1;
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    if(p1==null || p2==null)continue;
	    double s=Edge.distance(point,p1,p2);
	    if(score<0 || s<score){
		score=s;
	    }
	}
	return score;
    }
    
    
    /** This finds the nearest point from a polygon. 
	This also checks, if the polygon includes the point, 
	and if so returns the point.
    */
    public Point getNearestPoint(Point pos){
	// Returns null if pos is not included and there are fewer than two points.
	if(includes(pos))return pos;
    	double hiscore=-1;
	Point hiPos=null;
	Point p1=null;
	Point p2=null;
	Iterator iter=points.iterator();
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    if(p1==null || p2==null)continue;
	    Point p=Edge.nearestPoint(pos,p1,p2);
	    double score=Edge.distance(pos,p1,p2);
	    if(hiPos==null || score<hiscore){
		hiscore=score;
		hiPos=p;
	    }
	}
	
	return hiPos;
    }
    
	
    /** This tells, if this polygon has an edge that
	crosses the given point.
	@param point Point of location.
    */
    public boolean onEdge(Point point){
	Point p1=null;
	Point p2=null;
	Iterator iter=points.iterator();
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    // Checked before the null skip, so the first vertex is also matched.
	    if(p2.isSameXY(point))return true;
	    if(p1==null || p2==null)continue;
	    if(Edge.onEdge(point,p1,p2))return true;
	}
	return false;
    }
    
    
    /** This tells, if any of the polygon edges intersect
	with the argument edge.
	
	@param e Argument Edge object.
	@return True, if at there is an intersectin point, otherwise false
    */
    public boolean intersects(Edge e){
        return intersectionPoint(e)!=null;
    }
    
    
    
    
    /** This gives the intersection point of the given edge with the
        first polygon edge (in polygon order) that crosses it.
        @param e Edge object pointing to the source edge
        @see #intersects
    */
    public Point intersectionPoint(Edge e){
        if(points.size()<2)return null;
        
        Point p1=null;
        Point p2=null;         
        Point pos;
        Iterator iter=points.iterator();
        while(iter.hasNext()){
            p1=p2;
            p2=(Point)iter.next();
            if(p1==null || p2==null)continue;

            if((pos=Edge.edgeIntersection(p1,p2,e.getBegin(),e.getEnd()))!=null)return pos;
        }
        return null;
    }
    
    
    
    /** This calculates the first point, where the given edge
	is going to be cutted by this polygon.
    */
    public Point firstIntersectionPoint(Edge e){
	if(points.size()<2)return null;
	
	Point p1=null;
	Point p2=null;
	double firstPos=-1;
	Iterator iter=points.iterator();
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    if(p1==null || p2==null)continue;
	    double pos2=Edge.edgeIntersectionPos(e.getBegin(),e.getEnd(),p1,p2);
	    // A negative position means no crossing. The first valid position replaces the -1 start
	    // value, and later ones only replace it if they are smaller.
	    if(firstPos<0 || (pos2>=0 && pos2<firstPos))firstPos=pos2;
	}
	
	return firstPos<0 ? null: e.getPoint(firstPos);
    }
    
    
    /** This calculates the last point, where the given edge
        is going to be cutted by this polygon.
    */
    public Point lastIntersectionPoint(Edge argE){
        // Running the edge backwards turns the crossing nearest its end into the first one found.
        Edge e=new Edge(argE.getEnd(),argE.getBegin());
        Point np=firstIntersectionPoint(e);
        return np;
    }
    
    
    /** This gives a list of intersection points in polygon
	* edge order, or null if there are none.
	* 
	*/
    public List intersectionPoints(Edge e){        
        if(points.size()<2)return null;
        
        Point p1=null;
        Point p2=null;
        Point pos;
	LinkedList list=null;
        Iterator iter=points.iterator();
        while(iter.hasNext()){
            p1=p2;
            p2=(Point)iter.next();
            if(p1==null || p2==null)continue;
            
            if((pos=Edge.edgeIntersection(p1,p2,e.getBegin(),e.getEnd()))!=null){
		if(list==null)list=new LinkedList();
		list.addLast(pos);
	    }
        }
        // Null rather than an empty list when nothing crosses.
        return list;
    }    
    
    
    /** This splits the given edge at the polygon border and
	pairs the cut points into edges. */
    public Edge[] getCuts(final Edge e){
	final LinkedList cutPoints=new LinkedList();
	final List intersections=intersectionPoints(e);
	// Sort
	if(intersections!=null && !intersections.isEmpty()){
	    cutPoints.addAll(intersections);
	    Collections.sort(cutPoints,new Comparator(){
		public int compare(Object o1,Object o2){
		    double d1=((Point)o1).distance(e.getBegin());
		    double d2=((Point)o2).distance(e.getBegin());
		    return Double.compare(d1,d2);
		}
	    });
	    
	    // Delete doubles
	    Point prev=null;
	    // After sorting, duplicates are adjacent, so comparing with the previous kept point
	    // removes them all.
	    ListIterator iter=cutPoints.listIterator();
	    while(iter.hasNext()){
		Point p=(Point)iter.next();
		if(prev!=null && prev.isSame(p)){
		    iter.remove();
		} else {
		    prev=p;
		}
	    }
	}
	
	// Endpoints
	if(includes(e.getBegin()) && (cutPoints.isEmpty() || !e.getBegin().isSame((Point)cutPoints.getFirst())))cutPoints.addFirst(e.getBegin());
	if(includes(e.getEnd()) && (cutPoints.isEmpty() || !e.getEnd().isSame((Point)cutPoints.getLast())))cutPoints.addLast(e.getEnd());
					
	// Make Edges
	Edge[] cuts=new Edge[cutPoints.size()/2];
	Point p1=null;
	Point p2=null;
	int i=0;
	Iterator iter=cutPoints.iterator();
	while(iter.hasNext()){
	    p1=(Point)iter.next();
	    if(iter.hasNext()){
		p2=(Point)iter.next();
		cuts[i++]=new Edge(p1,p2);
	    }
	}
	return cuts;
    }
    
    
    /** This tells the minimum vertex-vertex of this and the other polygon.
	@param poly Other polygon
	@return Minimum distance between poly and this polygon, if at least as the
	other polygon has at least once, and this at least one vertex.
    */
    public double minimumVertexDistance(Polygon poly){
	// Stays NaN if either polygon has no points. NaN distances are never taken as the minimum.
	double minimum=Double.NaN;
	for(Iterator it=poly.getPoints().iterator();it.hasNext();){
	    Point p1=(Point)it.next();
	    for(Iterator jt=getPoints().iterator();jt.hasNext();){
		Point p2=(Point)jt.next();
		double dist=p1.distance(p2);
		if(Double.isNaN(minimum) || minimum>dist){
		    if(!Double.isNaN(dist))minimum=dist;
		}
	    }
	}
	return minimum;
    }

    
    /** This gives the length of Edge e, which will
	cross this polygon.
    */
    public double getCutLength(Edge e){
	if(points.size()<2)return 0;

	// An array the size of the vertex list is enough: there are size-1 edges, plus at most one
	// extra entry from the wrap-around check below.
	double[] cuts=new double[points.size()];
	int num=0;
        Point p1=null;
        Point p2=null;
	Iterator iter=points.iterator();
	// Loop through all virtual edges
	boolean online=false;
	int side=0;
	double first_cut=-1;
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    if(p1==null || p2==null)continue;
	    double t=Edge.edgeIntersectionPos(e.getBegin(),e.getEnd(),p1,p2);
	    if(t>=0){
		// When a crossing lands on a vertex that lies on e, remember the side p1 came from and
		// skip ahead until the border leaves e. The crossing counts only if it then continues on
		// the other side.
		if(!online){
		    if(e.onSide(p2)==0){
			online=true;
			side=e.onSide(p1);
			continue;
		    }
		} else {
		    int side2=e.onSide(p2);
		    if(side2==0)continue;
		    online=false;
		    if(side==side2) continue;
		}
		cuts[num++]=t;
	    }
	}
	// First cut could be online, and the other
	// parts would not be recorded.
	// Check from the first cut point.
	if(online && num>0){
	    // Index 1 is the second vertex. The last vertex repeats the first, so this is the
	    // neighbour after the wrap.
	    Point p3=(Point)points.get(1);
	    int side2=e.onSide(p3);
	    if(side!=side2 && side2!=0){
		// On opposite side than p3
		cuts[num++]=cuts[0];
	    }
	}
	    
	// No crossings: e lies wholly inside or wholly outside.
	if(num==0) {
	    if(!includes(e.getBegin()) || !includes(e.getEnd())){
		return 0;
	    }
	    return e.length();
	}
	// Sort
	for(int i=0;i<num-1;i++){
	    for(int j=i+1;j<num;j++){
		double tmp=cuts[i];
		if(cuts[i]>cuts[j]){
		    cuts[i]=cuts[j];
		    cuts[j]=tmp;
		}
	    }
	}
	
        // Add up together
        double sum=0;
        double pos=0;
        // Walking along e, inside and outside alternate at each sorted crossing. Example: begin
        // outside, crossings at 0.25 and 0.75, length 8, giving (0.75-0.25)*8 = 4.
        boolean inside=includes(e.getBegin());
        for(int i=0;i<num;i++){
            Point p=e.getPoint(cuts[i]);
            if(inside)sum+=cuts[i]-pos;
            pos=cuts[i];
            inside=!inside;
        }
        if(inside)sum+=1-pos;
        sum*=e.length();

        return sum;
    }
    
    
    /** This checks if the given point is enclosed by this polygon
        or not.<br>
        This is slow algorithm and locker to use in the
        routines involving large polygons.
        @param point Point searched.
        @return 1, if point is enclosed, otherwise -1.
    */
    public int encloses(Point point){
        return includes(point) ? 1 : -1;
    }
    
    /**
        This tells if the given point lies outside the polygon
        (not on edge either).
    */
	public boolean isOutside(Point p){
		return !onEdge(p) && !includes(p);
	}
	
	 
    /** This tells if the given point lies inside the given polygon.
	It uses ray shooting method.
	@param point Pointer to runner Point object.
	@return True, if point belongs to polygon, otherwise false
    */
    public boolean includes(Point point){
    	final double EPSILON=0.0000000001;
    	int hits=0;
    	boolean lastTest=false;
    	Iterator iter=points.iterator();
    	Point p1=null;
    	Point p2=null;
    	Point pL=null;
    	if (iter.hasNext()) { // set p1, pL
    		p1=(Point) iter.next();
    		double p1FromLine=p1.getX() - point.getX();
    		// Start from a vertex off the vertical line so the first edge test has a usable p1.
    		while (Math.abs(p1FromLine)<EPSILON && iter.hasNext() ) {
    			p1= (Point) iter.next();
    			p1FromLine=p1.getX() - point.getX();
    		}
    	}
 	
    	while (iter.hasNext() ) {
    		p2=(Point)iter.next();
    		// A vertex lying on the vertical line through point (within the local EPSILON of
    		// 1e-10, not the class EPSILON) is handled as a run of such vertices. This keeps a ray
    		// passing exactly through a vertex from being counted once for each adjacent edge.
    		if (Math.abs(p2.getX()-point.getX())<EPSILON) {
    			// pLastOn is the last vertex on the vertical line, pL the first one after it
    			Point pLastOn= p2;
    			pL= p2;
    			while (iter.hasNext() && Math.abs(pL.getX() - point.getX())<EPSILON) {
    				pLastOn= pL;
    				pL= (Point)iter.next();
    			}
    			// The run reached the end of the list, so it carries on from the start, because
    			// the border is closed.
    			if ( (Math.abs(pL.getX() - point.getX())<EPSILON) && !iter.hasNext()){
    				Iterator iter2=points.iterator();
    				while (Math.abs(pL.getX() - point.getX())<EPSILON && iter2.hasNext()){
    					pLastOn= pL;
    					pL= (Point)iter2.next();
    				}
    			}		
    			if (Math.min(p2.getY(), pLastOn.getY())<=point.getY() && Math.max(p2.getY(), pLastOn.getY())>=point.getY())
    				// return true if is on vertical line
    				return true;
    			// count the hit only if the border continues to the other side
    			if (!(point.getX()-p1.getX()>0 && point.getX()-pL.getX()>0)
    					&& !(point.getX()-p1.getX()<0 && point.getX()-pL.getX()<0)
    					&& Math.min(p2.getY(), pLastOn.getY())>point.getY()) {
    				hits++; 
    			}
    			p1=pLastOn;
    			p2=pL;
    		}
    		else {
    			double yAt=0.0;
    			// The slope is computed before the range test, but when p1 and p2 share an x the
    			// strict range test below cannot pass, so an infinite or NaN yAt is never used.
    			yAt= ((p2.getY() -p1.getY())/(p2.getX() - p1.getX() )) * (point.getX() - p1.getX()) +p1.getY();
    			// Strict bounds leave vertices exactly on the line to the branch above. A point
    			// within EPSILON of the edge counts as inside.
    			if (Math.min(p1.getX(), p2.getX())<point.getX() && Math.max(p1.getX(), p2.getX())>point.getX()) {
    				if (yAt > point.getY()) hits++; 
    				else
    					if(Math.abs(yAt-point.getY())<EPSILON) return true;
    			}
    		}
    		p1=p2;	    
    	}
    	// Hits count border crossings above the point. An odd count means inside, and an empty
    	// polygon gives false.
    	return hits%2==1 ? true: false;
    }
    
    /** This tells, if each point in the given vector belongs to this
	polygon.
	If one is missing, this is false.
	@param pnts A vector of Points (or Collection of Points)
	@return True, if ALL points in vector belongs to this polygon, 
	otherwise false
    */
    public boolean includes(Collection pnts){
	Iterator iter=pnts.iterator();
	while(iter.hasNext()){
	    Point point=(Point)iter.next();
	    if(!includes(point))return false;
	}
	// True for an empty collection.
	return true;
    }
    
    
    /** This tells, if each point in the given Polygon belongs to this
	polygon.
	If one is missing, this is false.
	
	@param poly Polygon including compared objects
	@return True, if all points in poly belong to this polygon,
	otherwise false.
    */
    public boolean includes(Polygon poly){
	return includes(poly.getPoints());
    }
    
    
    /** This sums the signed turning angles along the polygon border.
	@return Sum of points angles in radians.
    */
    public double getAngleSum(){
	if(points.size()<3)return 0;
	Point firstVec=null;
	Point vec=null;
	Point vec2=null;
	Point p=null;
	Point pLast=null;
	double sum=0;
	for(Iterator iter=points.iterator();iter.hasNext();){
	    pLast=p;
	    p=(Point)iter.next();
	    if(pLast!=null){
		vec2=pLast.getVectorTo(p);
		if(firstVec==null){
		    firstVec=vec2;
		}
		if(vec!=null){
		    double ang=vec.getSignedAngle(vec2);
		    if(!Double.isNaN(ang))sum+=ang;
		}
	    }
	    vec=vec2;
	}
	// Compare to the first line again
	double ang=vec.getSignedAngle(firstVec);
	if(!Double.isNaN(ang))sum+=ang;
	return sum;
    }
    
    
    /** This tells, if the border of a polygon is given in
	clockwise order or not.
	@return True if border is given clockwise, False else.
	@see #isAnticlockwise
    */
    public boolean isClockwise(){
	double as=getAngleSum();
	// A sum of exactly zero is neither clockwise nor anticlockwise.
	return as>0;	
    }
    
    
    /** This tells, if the border of the given polygon is given
	anti clockwise. */
    public boolean isAnticlockwise(){
        return getAngleSum()<0;
    }
    
    
    /** This will tell if this polygon is complex
        or not.
        @return True, if polygon's edges cross each other
        once, otherwise false. Endpoints are not counted.
    */
    public boolean isComplex(){
        Edge[] edges=new Edge[points.size()-1];
        
        Point p1=null;
        Point p2=null;
        int count=0;
        double epsilon=1; // For cutting off the noise
        Iterator iter=points.iterator();
        while(iter.hasNext()){
            p1=p2;
            p2=(Point)iter.next();
            
            if(p1==null || p2==null)continue;
            
            // Edges of length 1 or less are dropped before testing. An empty point list makes the
            // array size negative, so at least one point is needed.
            if(p1.distance(p2)>epsilon){
                edges[count++]=new Edge(p1,p2);
            }
        }
        
        // Test edges crossing
        for(int i=0;i<count-1;i++){
            // Neighbouring edges are not tested against each other
            for(int j=0;j<count-3;j++){
                int e=(i+2+j)%count;
                if(edges[i].edgeIntersection(edges[e])!=null)return true;
            }
        }
        
        return false;
    }
    
    
    /** This gets the concave vertices as a set or
	empty set if convex hull. */
    public TreeSet<Point> getConcaveVertices(){
    	LinkedList<Edge> edges=getEdges();
    	
    	// A TreeSet needs Point to be Comparable, and equal-comparing vertices are kept once.
    	TreeSet<Point> set=new TreeSet<Point>();
    	
    	Point[] pointArray=new Point[points.size()];
    	int k=0;
    	for(Iterator it=points.iterator();it.hasNext();){
    		pointArray[k++]=(Point)it.next();
    	}
    	
    	/**
    	  This loop iterates over all vertices of the polygon (excepting the 
    	  last which is the same as the first).
    	  Take a vertex, find the two adjacent vertices and construct a line
    	  between them. Test if that line intersects with any of the polygon's edges.
    	  If no intersection is found, do a midpoint test to check if the edge
    	  crosses outside the polygon.
    	  If the latter case is true, then the tested vertex is a concave one.
    	  A vertex whose line crosses an edge is added as well.
    	 */
    	Edge workspaceEdge=new Edge(new Point(0,0),new Point(0,0)); // This will be reused for efficiency

       	// Assumes a closed list: the last entry repeats the first. That is why the neighbour of
       	// vertex 0 is at length-2, and the last entry is not visited.
       	for(int i=0;i<pointArray.length-1;++i){
       		/// GET SUPPORTING POINTS
       		Point prev=(i==0)? pointArray[pointArray.length-2] : pointArray[i-1];
       		Point next=(i==pointArray.length-2)? pointArray[0] : pointArray[i+1];
       		Point current=pointArray[i];

    		// The same Edge object is reset for every vertex rather than allocated each time.
    		workspaceEdge.set(prev, next);
    		boolean intersectionIsEmpty=true;
    		Iterator<Edge> edgeIter=edges.iterator();
    		while(edgeIter.hasNext()){
    			Edge nextEdge=edgeIter.next();
    			Point intersectionPoint=nextEdge.edgeIntersection(workspaceEdge); // Get intersection point
    			if(nextEdge.edgeIntersection(workspaceEdge)==null) // If the point is null, then the ends cannot be the same -> continue computations
    				continue;
    			/// The test-bed edge touches its neighbouring edges at its ends. A meeting point away
    			/// from both ends is a real crossing.
    			if (intersectionPoint.distance(prev)>=1e-6 && intersectionPoint.distance(next)>=1e-6) {
    				intersectionIsEmpty=false;
    				break;
    			}
   		}
    		if (intersectionIsEmpty){
    			// Test if tested line mid-point is totally outside the polygon
    			
    			Point testPoint=workspaceEdge.getPoint(0.5);
    			// The chord between the two neighbours leaves the polygon at its midpoint, so the
    			// vertex is concave.
    			if (! includes(testPoint))
    				set.add(current);			
    		} else {
    			// A chord that crosses another edge leaves the polygon, so the vertex is kept out
    			// of ears like a concave one.
    			set.add(current);
    		}
       	}		    	 
       	return set;
    }
    
    /** This gets the edges of this polygon as IdentityPoint
	points.
    */
    public LinkedList<Edge> getIdentityEdges(){
	LinkedList<Edge> edges=new LinkedList<Edge>();
	Iterator iter=points.iterator();
	IdentityPoint p3=null;
	IdentityPoint p4=null;
	IdentityPoint pFirst=null;
	while(iter.hasNext()){
	    if(p3==null){
		// Every point must be an IdentityPoint, or the cast throws. No closing edge is added.
		pFirst=(IdentityPoint)iter.next();
		p3=pFirst;
		continue;
	    }
	    if(p4!=null)p3=p4;
	    p4=(IdentityPoint)iter.next();
	    edges.add(new Edge(p3,p4));
	}
	return edges;
    }
    
    
    /** This gets the edges of this polygon.
    */
    public LinkedList<Edge> getEdges(){
	LinkedList<Edge> edges=new LinkedList<Edge>();
	Iterator iter=points.iterator();
	Point p3=null;
	Point p4=null;
	while(iter.hasNext()){
	    if(p3==null){
		p4=(Point)iter.next();
		p3=p4;
		continue;
	    }
	    if(p4!=null)p3=p4;
	    p4=(Point)iter.next();
	    edges.add(new Edge(p3,p4));
	}
	return edges;
    }
    
    
    /** This gets the edges of this polygon as ComparableEdge
	points.
    */
    public LinkedList<ComparableEdge> getComparableEdges(){
	LinkedList<ComparableEdge> edges=new LinkedList<ComparableEdge>();
	LinkedList<ColoredPoint> list=new LinkedList<ColoredPoint>();
	for(Iterator it=points.iterator();it.hasNext();){
	    list.add(new ColoredPoint((Point)it.next()));
	}
	Iterator<ColoredPoint> iter=list.iterator();
	ColoredPoint p3=null;
	ColoredPoint p4=null;
	ColoredPoint pFirst=null;
	while(iter.hasNext()){
	    if(p3==null){
		pFirst=iter.next();
		p3=pFirst;
		continue;
	    }
	    if(p4!=null)p3=p4;
	    p4=iter.next();
	    edges.add(new ComparableEdge(p3,p4));
	}
	// Adds an edge from the last point back to the first. If the list already repeats its first
	// point, this edge has both ends at the same coordinates.
	if(pFirst!=null && p4!=null)edges.add(new ComparableEdge(p4,pFirst));
	return edges;
    }
    

	
    /** This changes the size of this polygon. */
    public Polygon changeSize(double change){
	// The offset sign is flipped for clockwise borders, so the same change moves the edges the
	// same way relative to the interior whichever way the border runs.
	if(isClockwise())change=-change;
	Edge[] edges=new Edge[points.size()-1];
	Point p1=null;
	Point p2=null;
	Iterator iter=points.iterator();
	int e=0;
	while(iter.hasNext()){
	    p1=p2;
	    p2=(Point)iter.next();
	    if(p1!=null){
		edges[e++]=new Edge(p1,p2).moveSideways(change);
	    }
	}
	
	LinkedList newPoints=new LinkedList();
	// Each new vertex is where consecutive offset lines meet. The first uses the last and first
	// edges, so the result closes on itself. Parallel pairs give null and are skipped, except for
	// the first one, which is added as is. Needs at least two points.
	Point first=edges[0].lineIntersection(edges[edges.length-1]);
	newPoints.addLast(first);
	Point pos;
	for(int i=1;i<edges.length;i++){
	    pos=edges[i-1].lineIntersection(edges[i]);
	    if(pos!=null)newPoints.addLast(pos);
	}
	newPoints.addLast(first);
	return new Polygon(newPoints);
    }	
    
    
    /** This prints the polygon. */
    public void print(PrintStream out){
        Iterator iter=points.iterator();
        Point point;
        while(iter.hasNext()){
            point=(Point)iter.next();
            
            out.println(point.getX()+"\t"+point.getY());
        }
        out.println();
    }
    
    
    /** This prints the polygon. <br>
        @param origo Point of base of coordinates
        @param edge Factor to represent Polygon dimensions.
    */
    public void print(Point origo, double edge,PrintStream out){
	Iterator iter=points.iterator();
	Point point;
	while(iter.hasNext()){
	    point=(Point)iter.next();
	    
	    out.println((point.getX()-origo.getX())/edge+"\t"+(point.getY()-origo.getY())/edge);
	}
	out.println();
    }
    
    
    /** This is an override of Object.toString(). */
    public String toString(){
        StringBuffer buf=new StringBuffer();
        buf.append("Polygon: ");
        Point point;
        for(Iterator i=points.iterator();i.hasNext();){
            point=(Point)i.next();
            buf.append("("+point.getX()+", "+point.getY()+") ");
        }
        return buf.toString();
    }
    
    
    /** This prints the polygon. */
    public void print(PrintStream out, DecimalFormat format){
        Iterator iter=points.iterator();
        Point point;
        while(iter.hasNext()){
            point=(Point)iter.next();
            if(format!=null){
                out.println(format.format(point.getX())+"\t"+format.format(point.getY()));
            } else {
                out.println(point.getX()+"\t"+point.getY());
            }
        }
        out.println();
    }
    
    
    
    /** Simple interface for print */
    public void print(String filename){
        try{
            PrintStream out=new PrintStream(new FileOutputStream(filename));
            print(out);
            out.flush();
            // Any failure while opening or writing the file is ignored.
            out.close();
        } catch (Exception e){}
    }
    
    
    
    /** This tests the Polygon-object.
    */
    public static final void main(String[] args){
        try {
            Polygon p=new Polygon();
            p.addPoint(new Point(1,2));
            p.addPoint(new Point(1,1));
            p.addPoint(new Point(2,1));
            p.addPoint(new Point(2,2));
            p.addPoint(new Point(3,2));
            p.addPoint(new Point(3,0));
            p.addPoint(new Point(0,0));
            p.addPoint(new Point(0,2));
            p.addPoint(new Point(1,2));
            
            Polygon po2=new Polygon();
            po2.addPoint(new Point(1,2));
            po2.addPoint(new Point(1,1));
            po2.addPoint(new Point(2,1));
            po2.addPoint(new Point(2,2));
            po2.addPoint(new Point(1,2));
            
            System.err.println(p.isClockwise());
            System.err.println(po2.isClockwise());
            
            Polygon polygon=new Polygon();
            polygon.addPoint(new Point(1,0));
            polygon.addPoint(new Point(1,3));
            polygon.addPoint(new Point(1,4));
            polygon.addPoint(new Point(2,4));
            polygon.addPoint(new Point(2,3));
            polygon.addPoint(new Point(2,2));
            polygon.addPoint(new Point(2,0));
            polygon.addPoint(new Point(1,0));
            Point p1=new Point(1,0);
            Point p2=new Point(5,0);
            Edge e=new Edge(p1,p2);
            for(int y=0;y<6;y++){
                p1.set(0,y);
                p2.set(4,y);
                polygon.getCutLength(e);
            }
            
            Edge e2=new Edge(new Point(1.1,3),new Point(2.2,3));
        } catch (Exception e){
            e.printStackTrace(System.err);
        }
    }
    
    
    /** This makes an awt.Polygon production of this Polygon-object.
        @return awt.Polygon object.
    */
    public java.awt.Polygon asAwtPolygon(){
        java.awt.Polygon awtPolygon=new java.awt.Polygon();
        Point point;
        // Let's add each Point
        for(Iterator i=points.iterator();i.hasNext();){
            point=(Point)i.next();
            // Coordinates are rounded to the nearest int, and the repeated closing point is added
            // too.
            awtPolygon.addPoint((int)Math.round(point.getX()),(int)Math.round(point.getY()));
        }
        
        return awtPolygon;
    }        
    
    /** This checks if the two polygons overlap.
    */
    public boolean overlaps(Polygon polygon){
        // Containment is judged by vertices only. Otherwise the polygons overlap if any edge of
        // this one is cut by the other.
        if(!includes(polygon) && !polygon.includes(this)){
            Point p1=null;
            Point p2=null;
            LinkedList list=null;
            Iterator iter=points.iterator();
            while(iter.hasNext()){
                p1=p2;
                p2=(Point)iter.next();
                if(p1!=null && p2!=null && polygon.firstIntersectionPoint(new Edge(p1,p2))!=null)return true;
            }
            return false;
        }
        return true;
    }
    
    
    /** This tests if all the points of the polygon are valid.<br>
        @return True, if all points are set, otherwise false.
    */
    public boolean isOK(){
        if(points==null){
            return false;
        }
        for(Iterator iter=points.iterator();iter.hasNext();){
            if(!((Point)iter.next()).isOK())return false;
        }
        return true;
    }
    
    
    /** This gives the toString() at most max chars long.
	@param max Maximum length of returned string
	@return Limited length description of this Polygon.
    */
    public String toString(int max){
	String str=toString();
	// Cuts to the first max characters.
	return str.length()>max ?
	    str.substring(0,max) : str;
    }
}
