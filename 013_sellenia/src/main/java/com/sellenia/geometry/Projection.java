/*
 * Represents a 2D affine map. It stores a base point (x0,y0) that maps to (px0,py0), plus two
 * column vectors: the image of one unit step in x, (dx_x,dx_y), and the image of one unit step in
 * y, (dy_x,dy_y). The constructors derive these from three point correspondences or from the
 * images of the unit square's corners. getProjected* apply the map, getOriginal* invert it through
 * the determinant dx_x*dy_y - dx_y*dy_x, and the scale methods read vector lengths. All state is
 * set once in a constructor and only read afterwards.
 */
package com.sellenia.geometry;

public class Projection {
    private double dx_x, dx_y, dy_x, dy_y, x0, y0, px0, py0;
    
    public Projection(
            Point point1, Point projected1,
            Point point2, Point projected2,
            Point point3, Point projected3){
        this(
            point1.getX(),point1.getY(),projected1.getX(),projected1.getY(),
            point2.getX(),point2.getY(),projected2.getX(),projected2.getY(),
            point3.getX(),point3.getY(),projected3.getX(),projected3.getY());
                
    }
    
    
    public Projection(
        double x0, double y0,
        double px21, double py21,
        double x1, double y1,
        double px22, double py22,
        double x2, double y2,
        double px23, double py23){
    	
    	px0 = px21;
    	py0 = py21;
    	
    	this.x0 = x0;
    	this.y0 = y0;
    	
    	// Negated twice the signed area of the source triangle; it is zero exactly when the three
    	// source points are collinear or coincide, which leaves the map undetermined.
    	double denom1 = (x1*y0 - x2*y0 - x0*y1 + x2*y1 + x0*y2 - x1*y2);
    	double denom2 = -denom1;
    	
    	if (denom1==0 || denom2==0){
    		throw new IllegalArgumentException("Bad points given");
    	}
    	
    	
    	// Cramer's rule for the linear part. Example: sources (0,0),(1,0),(0,1) with projected x
    	// values 0,2,3 give denom1 -1, dx_x (-2)/-1 = 2 and dy_x 3/1 = 3.
    	dy_x = (px22*x0 - px23*x0 - px21*x1 + px23*x1 + px21*x2 - px22*x2) / (denom2);
    	dy_y = (py22*x0 - py23*x0 - py21*x1 + py23*x1 + py21*x2 - py22*x2) / (denom2);
    	dx_x = (px22*y0 - px23*y0 - px21*y1 + px23*y1 + px21*y2 - px22*y2) / (denom1);
    	dx_y = (py22*y0 - py23*y0 - py21*y1 + py23*y1 + py21*y2 - py22*y2) / (denom1);
    }
    
    public Projection(
            Point projected00,
            Point projected01,
            Point projected10){
        this(
            projected00.getX(),projected00.getY(),
            projected01.getX(),projected01.getY(),
            projected10.getX(),projected10.getY());
    }
    
    public Projection(double px_00, double py_00, double px_01, double py_01, double px_10, double py_10){
    	
    	this.px0 = px_00;
    	this.py0 = py_00;
    	
    	
    	// In the unit-square form, (0,0) maps to p00, (1,0) to p10 and (0,1) to p01, so the
    	// columns are plain differences; e.g. p00 (5,5), p10 (8,5) and p01 (5,7) send (1,1) to
    	// (8,7).
    	x0=0;
    	y0=0;
    	dx_x = px_10 - px_00;
    	dx_y = py_10 - py_00;
    	dy_x = px_01 - px_00;
    	dy_y = py_01 - py_00;
    }
    
    public double getProjectedX(double x, double y){
    	return px0 + dx_x*(x-x0) + dy_x*(y-y0);
    }
    
    public double getProjectedY(double x, double y){
    	return py0 + dx_y*(x-x0) + dy_y*(y-y0);
    }
    
    public Point getProjectedPoint(Point p){
        return new Point(
            getProjectedX(p.getX(), p.getY()),
            getProjectedY(p.getX(), p.getY()),
            p.getZ());
    }
    
    public double getOriginalX(double px, double py){
    	// Solves the 2x2 system back for x; a zero determinant gives Infinity or NaN rather than
    	// an exception.
    	return (dy_y*(px-px0+dx_x*x0) - dy_x*(py-py0+dx_y*x0))/(dx_x*dy_y - dx_y*dy_x);
    }
    
    public double getOriginalY(double px, double py){
    	return (-dx_y*(px-px0+dy_x*y0) + dx_x*(py - py0 + dy_y*y0))/(dx_x*dy_y - dx_y*dy_x);
    }
    
    /**
     * Uses the two-argument Point constructor, so z is not carried over as it is in
     * getProjectedPoint.
     */
    public Point getOriginalPoint(Point pP){
        return new Point(
                getOriginalX(pP.getX(), pP.getY()),
                getOriginalY(pP.getX(), pP.getY()));
    }
    
    public double getXScale(){
    	return Math.sqrt(dx_x*dx_x + dx_y*dx_y);
    }
    
    public double getYScale(){
    	return Math.sqrt(dy_x*dy_x + dy_y*dy_y);
    }
    
    /**
     * zx and zy are dy_y/det and -dx_y/det, the first column of the inverse matrix, weighted by dx
     * and dy. With dx (2,0), dy (0,4) and arguments 1,1 the result is 0.5, the reciprocal of
     * getXScale.
     */
    public double getProjectedXScale(double dx, double dy){
    	double _A1 = dx_x;
    	double _B1 = dx_y;
    	double _A2 = dy_x;
    	double _B2 = dy_y;
    	
    	double zx = _B2/(_A1*_B2-_A2*_B1);
    	double zy = _B1/(_A2*_B1-_A1*_B2);
    	zx *= dx;
    	zy *= dy;
    	
    	return Math.sqrt(zx*zx + zy*zy);
    }
    
    /**
     * Same pattern with the second inverse column, -dy_x/det and dx_x/det; the example above
     * yields 0.25 here.
     */
    public double getProjectedYScale(double dx, double dy){
    	
    	double _A1 = dx_x;
    	double _B1 = dx_y;
    	double _A2 = dy_x;
    	double _B2 = dy_y;

    	double zx = _A2/(_A2*_B1-_A1*_B2);
    	double zy = _A1/(_B2*_A1-_B1*_A2);
    	zx *= dx;
    	zy *= dy;
    	
    	
    	return Math.sqrt(zx*zx + zy*zy);
    	}

}
