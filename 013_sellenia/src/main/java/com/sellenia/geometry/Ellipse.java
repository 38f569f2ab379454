/*
 * Models a rotated ellipse from its center, its squared axis lengths and an angle in radians.
 * initialize derives the axis lengths and two rotated axis vectors once, and getDistance and
 * insideEllipse reuse them. printEllipse writes a sampled outline scaled by r as tab-separated x
 * and y lines.
 */
package com.sellenia.geometry;

import com.sellenia.debug.Debug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Ellipse {
	
	private double x0; //x and y center
	private double y0;
	private double v1; //squared axis lengths
	private double v2;
	private double axis1Len; //Ellipse axes lengths
	private double axis2Len;
	private double angle =0;
	private double v1x=0;
	private double v1y=0;
	private double v2x=0;
	private double v2y=0;
	private double v1dot=0;
	private double v2dot=0;
	
	protected Ellipse() {
		
	}
	
	public Ellipse(double x0,double y0, double v1, double v2, double angle) {
		initialize(x0,y0,v1,v2,angle);
	}
	
	public void initialize(double x0,double y0, double v1, double v2, double angle) {
		
		this.x0 = x0;
		this.y0 = y0;
		// Negative squared lengths are clamped to zero so the square roots below never yield NaN.
		this.v1 = Math.max(0.000, v1);
		this.v2 = Math.max(0.000, v2);
		//Rotation angle in radians
		this.angle = angle;
		axis1Len = Math.sqrt(this.v1);
		axis2Len = Math.sqrt(this.v2);
		
		// Axis vectors are the axis lengths rotated by angle; the second axis is perpendicular to
		// the first.
		v1x = axis1Len*Math.cos(angle);
		v1y = axis1Len*Math.sin(angle);
		v2x = -axis2Len*Math.sin(angle);
		v2y = axis2Len*Math.cos(angle);
		// Squared lengths of the axis vectors, equal to v1 and v2 up to rounding.
		v1dot = v1x*v1x+v1y*v1y;
		v2dot = v2x*v2x+v2y*v2y;	
	}
	
	public double getX() {
		return x0;
	}
	
	public double getY() {
		return y0;
	}

	public Point getCenter() {
		return new Point(x0,y0);
	}

	public double getArea() {
		return Math.PI*axis1Len*axis2Len;
	}
	
	public double getAxis1Length() {
		return axis1Len;
	}
	
	public double getAxis2Length() {
		return axis2Len;
	}

	public void printEllipse(double r,String filename) {
		final int POINTS=30;
		final PrintStream out=Debug.getPrintStream(filename);
		// Samples POINTS+1 angles from 0 to 2π, so the first and last lines coincide and the
		// outline closes.
		for (int i = 0; i <= POINTS ; i++) {
			double ai = i * 2 * Math.PI / POINTS;
			double nx=Math.cos(ai)*axis1Len;
			double ny=Math.sin(ai)*axis2Len;
			
			double x = x0 + ( Math.cos(angle)*nx - Math.sin(angle)*ny) *r;
			double y = y0 + ( Math.sin(angle)*nx +Math.cos(angle)*ny) *r;
			out.println(x + "\t" + y);
		}
		out.close();
	}

	public void printEllipse(double r,File file) throws FileNotFoundException {
		final int POINTS=30;
		final PrintStream out=new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
		for (int i = 0; i <= POINTS ; i++) {
			double ai = i * 2 * Math.PI / POINTS;
			double nx=Math.cos(ai)*axis1Len;
			double ny=Math.sin(ai)*axis2Len;

			double x = x0 + ( Math.cos(angle)*nx - Math.sin(angle)*ny) *r;
			double y = y0 + ( Math.sin(angle)*nx +Math.cos(angle)*ny) *r;
			out.println(x + "\t" + y);
		}
		out.close();
	}

	public double getDistance(double x, double y) {
		x-=x0;
		y-=y0;
		// Projecting onto an axis vector and dividing by its squared length gives the offset in
		// units of that axis. For example, with axis1Len 2, angle 0 and center (0,0), the point
		// (2,0) gives dx = 4/4 = 1, so boundary points have distance 1.
		final double dx = (x*v1x+y*v1y)/v1dot;
		final double dy = (x*v2x+y*v2y)/v2dot;
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	/**
	 * r scales the ellipse; the point must lie strictly inside the scaled boundary.
	 */
	public boolean insideEllipse(double x, double y, double r) {
		final double d=getDistance(x,y);
		if (d < r) {
			return true;
		}
		return false;
	}

	public String toString() {
		return "Ellipse("+x0+","+y0+","+v1+","+v2+","+angle+")";
	}

	public double getDistance(Point point) {
		return getDistance(point.getX(),point.getY());
	}

}
