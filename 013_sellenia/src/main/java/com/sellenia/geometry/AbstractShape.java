/*
 * Abstract Shape base whose includes reports that no shape is included.
 */
package com.sellenia.geometry;

public abstract class AbstractShape implements Shape {
    public boolean includes(Shape shape) {
	return false;
    }
}
