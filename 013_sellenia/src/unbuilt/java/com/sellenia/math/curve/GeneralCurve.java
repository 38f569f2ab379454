package com.sellenia.math.curve;

import com.sellenia.geometry.Point;

import java.util.Iterator;
import java.util.List;

/**
 * 	A curve given by its x-values and y-values.
 *  May be used for interpolation between points.
 */
public class GeneralCurve extends Curve{
	/**
	 * Must ascend and match y_values in length. The ends are read as minimum and maximum, and
	 * getIndex scans in order.
	 */
	protected double x_values[];
	
	
	public GeneralCurve(double[] x_values,double[] y_values){
		super(y_values);
		this.x_values = x_values;
	}
	
	public GeneralCurve(List<Point> data_points){
		// y_values is filled directly below instead of being passed up.
		super(null);
		x_values = new double[data_points.size()];
		y_values = new double[data_points.size()];
		Iterator<Point> iter = data_points.iterator();
		int i=0;
		while(iter.hasNext()){
			Point c = iter.next();
			x_values[i]=c.getX();
			y_values[i]=c.getY();
			i++;
		}
	}
	
	public double getMinX() {
		return x_values[0];
	}
	
	public double getMaxX(){
		return x_values[x_values.length-1];
	}
	
	public int size(){
		return y_values.length;
	}
	
	public double getNthX(int i){
		return x_values[i];
	}
	
	/**
	 * Returns the fractional index of x, interpolated linearly between
	 * the neighbouring x-values.
	 */
	public double getIndex(double x){
		// Values outside the range clamp to the first or last index. An empty array throws here.
		if(x<=getMinX())return 0;
		if(x>=getMaxX())return x_values.length-1;
		for(int i=0;i<x_values.length-1;++i){
			if(x_values[i+1]>=x){
				// For x_values {0, 10, 20} and x 15, this gives i 1 and over 0.5, so the index is
				// 1.5.
				double over = (x-x_values[i])/(x_values[i+1]-x_values[i]);
				double index = i + over; 
				return index;			
			}	
		}
		// This should happen if and only if x is NaN.
		if(Double.isNaN(x)){
			new Exception("x is Nan").printStackTrace();
		}
		return x_values.length-1;
	}

	/**
	 * Returns x-values and y-values both on single line
	 */
	public String toString() {
		StringBuffer representation = new StringBuffer();

		representation.append("x-values:");
		for(int i=0; i < x_values.length; i++)
			representation.append(" " + x_values[i]);
		
		representation.append(" y-values:");
		for(int i=0; i < y_values.length; i++)
			representation.append(" " + y_values[i]);

		return representation.toString();
	}	

}
