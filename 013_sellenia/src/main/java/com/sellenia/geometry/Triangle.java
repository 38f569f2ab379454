/*
 * Holds three vertices with a flag telling whether they form a usable triangle, and derives
 * centroid, area, longest edge and a two-way split from them. initialize sets the vertices and the
 * flag and clears the cached centroid. getCentroid, split and getArea check the flag before using
 * the vertices.
 */
package com.sellenia.geometry;

import static java.lang.Math.max;

public class Triangle {

	Point a,b,c,centroid=null;
	boolean isProperTriangle=false;

	public Triangle(Point pa, Point pb, Point pc){
		initialize(pa,pb,pc);
	}
	
	public Point getA(){
		return a;
	}
	
	public Point getB(){
		return b;
	}
	
	public Point getC(){
		return c;
	}
	
	public boolean isProperTriangle(){
		return isProperTriangle;
	}
	
	/**
	 * Returns the flag it sets. It is false when any vertex is null, in which case all vertices
	 * are cleared, or when any two vertices lie closer than 1e-6, in which case they are still
	 * stored.
	 */
	public boolean initialize(Point pa, Point pb, Point pc){
		this.isProperTriangle=true;
		if (pa==null || pb==null || pc==null){
			this.a=null;
			this.b=null;
			this.c=null;
			this.isProperTriangle=false;
		}else{
			if (pa.distance(pb)<0.000001 || pa.distance(pc)<0.000001 || pb.distance(pc)<0.000001){
				isProperTriangle=false;
			}
			this.a=pa;
			this.b=pb;
			this.c=pc;
			this.centroid=null;
		}
		return isProperTriangle;
	}
	
	/**
	 * Intersects the median from b to the midpoint of ac with the median from c to the midpoint of
	 * ab, and caches the result until the next initialize.
	 */
	public Point getCentroid(){
		if (!isProperTriangle){
			return null;
		}
		if (centroid!=null){
			return centroid;
		}
		Edge ab = new Edge(a,b);
		Edge ac = new Edge(a,c);
		
		Point abMiddle = ab.getMiddle();
		Point acMiddle = ac.getMiddle();
		
		Edge e1 = new Edge(acMiddle,b);
	    Edge e2 = new Edge(abMiddle,c);
	    
		centroid = e1.edgeIntersection(e2);
		return centroid;
	}
	
	public double getLongestEdgeLenght(){
		double ablen = a.distance(b);
		double bclen = b.distance(c);
		double aclen = a.distance(c);
		return max(ablen,max(bclen,aclen));
	}
	
	/**
	 * Cuts the strictly longest edge at its midpoint; when no edge is strictly longest, the bc
	 * branch is taken. For (0,0),(10,0),(10,2), ac at about 10.2 is longest, so the middle is
	 * (5,1) and the halves are a-b-(5,1) and b-c-(5,1).
	 */
	public Triangle[] split(){
		if (!isProperTriangle){
			return null;
		}
		Triangle[] result = new Triangle[2];
		double ablen = a.distance(b);
		double bclen = b.distance(c);
		double aclen = a.distance(c);
		
		Point middle;
		
		if (ablen>bclen && ablen> aclen){
			Edge ab = new Edge(a,b);
			middle = ab.getMiddle();
			result[0] = new Triangle(a,middle,c);
			result[1] = new Triangle(b,c,middle);
		}else if (aclen>ablen && aclen>bclen){
			Edge ac = new Edge(a,c);
			middle = ac.getMiddle();
			result[0] = new Triangle(a,b,middle);
			result[1] = new Triangle(b,c,middle);
		}else{
			Edge bc = new Edge(b,c);
			middle = bc.getMiddle();
			result[0] = new Triangle(a,middle,c);
			result[1] = new Triangle(a,b,middle);
		}
		return result;
	}
	
	public double getArea(){
		if (!isProperTriangle){
			return 0;
		}
		double ablen = a.distance(b);
		double bclen = b.distance(c);
		double aclen = a.distance(c);
		if (ablen==0 || bclen==0 || aclen ==0){
			return 0;
		}
		
		// Heron's formula; e.g. sides 3, 4 and 5 give s 6 and sqrt(6*3*2*1) = 6. Rounding on
		// nearly flat triangles can make the product slightly negative, and that case is returned
		// as 0.
		double s	=  0.5*(ablen+bclen+aclen);
		double value = s*(s-ablen)*(s-bclen)*(s-aclen);
		if (value < 0){
			return 0;
		}else{
			double area	=  Math.sqrt(value);
			return area;
		}
	}

    public String toString(){
        return a.toString()+"-"+b.toString()+"-"+c.toString();
    }
    
    /**
     * Prints the split of a sample triangle to standard error.
     */
    public static void main(String[] args) {
		Triangle t = new Triangle(new Point(0,0),new Point(10,0),new Point(10,2));
		Triangle[] twoTriangles = t.split();
		Triangle t1 = twoTriangles[0];
		Triangle t2 = twoTriangles[1];
		
		System.err.println("t:"+t);
		System.err.println("t1:"+t1);
		System.err.println("t2:"+t2);
	}
}
