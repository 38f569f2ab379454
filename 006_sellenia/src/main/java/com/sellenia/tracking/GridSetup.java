/*
 * Describes a rectangular cell grid: a center point, a width and height in cells, and a cell size.
 * The cell count is computed once at construction, and contains() checks whether a cell index lies
 * on the grid.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;

public class GridSetup
{
    Point center;
    int width;
    int height;
    int cellCount;
    double cellSize;

    public GridSetup(Point center, int width, int height, double cellSize)
    {
        this.center=center;
        this.width=width;
        this.height=height;
        this.cellSize=cellSize;
        // Computed once from width and height. For example, 40 by 30 gives 1200. The int product
        // wraps for very large grids.
        cellCount=width*height;
    }

    public Point getCenter()
    {
        return center;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getCellCount()
    {
        return cellCount;
    }

    public double getCellSize()
    {
        return cellSize;
    }

    public boolean contains(int x, int y)
    {
        // Indices are zero-based and the upper bound is excluded. With width 40, x runs from 0 to
        // 39, and negative indices are rejected.
        return x>=0 && x<width && y>=0 && y<height;
    }

    @Override
    public String toString()
    {
        return  "GridSetup("+
            center.xyString()+","+
            width+","+
            height+","+
            cellCount+","+
            cellSize+
            ")";
    }

}
