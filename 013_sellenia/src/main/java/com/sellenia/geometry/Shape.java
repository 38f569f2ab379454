/*
 * Declares a single containment test between two shapes.
 */
package com.sellenia.geometry;

public interface Shape {
    
	public boolean includes(Shape shape);
}
