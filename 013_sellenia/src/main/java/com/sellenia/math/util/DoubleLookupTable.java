/*
 * Sparse maxX-by-maxY grid of doubles held in one DoubleLookup at index y·maxX + x. Alongside it
 * sit running column sums (xSum), row sums (ySum) and per-column and per-row Markers of which
 * cells are set. Every write or clear of a cell adjusts both sums by the change in that cell, so
 * each sum tracks the total of its set cells. Before the auxiliary markers are touched, they are
 * passed the table's current mark through clearIfNecessary. clear() fully resets them only when
 * the table's mark drops.
 */
package com.sellenia.math.util;

import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Random;

public class DoubleLookupTable {

    
    private final int 
        maxX, 
        maxY, 
        size;
    
    /**
     * xSum holds, at index x, the sum of set cells in column x; ySum holds row sums by y.
     */
    private DoubleLookup xSum, ySum;
    /**
     * xMarker[x] flags which y positions are set in column x; yMarker[y] flags which x positions
     * are set in row y.
     */
    private Marker[] xMarker, yMarker;
    
    private DoubleLookup table;
    
    
    public DoubleLookupTable(final int maxX, final int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        // Cell count for the flat table; large dimensions can overflow int.
        size = maxX * maxY;
        
        xSum = new DoubleLookup(maxX);
        ySum = new DoubleLookup(maxY);
        
        xMarker = new Marker[maxX];
        yMarker = new Marker[maxY];
        int i;
        for (i=0; i<xMarker.length; i++) {
            xMarker[i] = new Marker(maxY);
        }
        for (i=0; i<yMarker.length; i++) {
            yMarker[i] = new Marker(maxX);
        }

        table = new DoubleLookup(size);
    }
    
    
    public void clear() {
        // Only if table.clear() lowers the mark number are the sums and markers fully reset.
        // Otherwise they rely on later clearIfNecessary calls.
        int markBefore = table.getMark();
        table.clear();
        if (table.getMark() < markBefore) {
            xSum.fullReset();
            ySum.fullReset();
            for (Marker xm: xMarker) xm.fullReset();
            for (Marker ym: yMarker) ym.fullReset();
        }
    }
    
    
    public void storeValue(int x, int y, double value) {
        int index = getIndex(x, y);
        if (table.hasMark(index)) {
            // For an existing cell, both sums shift by the difference: overwriting 5.5 with 3.5
            // subtracts 2.0. The old value must be read before table.storeValue overwrites it.
            double diff = value - table.lookupValue(index);
            xSum.updateValue(x, diff);
            ySum.updateValue(y, diff);
        } else {
            // For a fresh cell, the auxiliary markers are synced with the current mark before they
            // record the new cell.
            int mark = table.getMark();
            xMarker[x].clearIfNecessary(mark);
            yMarker[y].clearIfNecessary(mark);
            xSum.clearIfNecessary(mark);
            ySum.clearIfNecessary(mark);
            xSum.updateValue(x, value);
            ySum.updateValue(y, value);
            xMarker[x].setMark(y);
            yMarker[y].setMark(x);
        }
        table.storeValue(index, value);
    }
    
    
    /**
     * Adds to the cell and to its row and column sums by the same amount. A fresh cell is
     * registered in the markers first.
     */
    public void updateValue(int x, int y, double more) {
        int index = getIndex(x, y);
        if (table.hasMark(index)) {
            xSum.updateValue(x, more);
            ySum.updateValue(y, more);
        } else {
            int mark = table.getMark();
            xMarker[x].clearIfNecessary(mark);
            yMarker[y].clearIfNecessary(mark);
            xSum.clearIfNecessary(mark);
            ySum.clearIfNecessary(mark);
            xSum.updateValue(x, more);
            ySum.updateValue(y, more);
            xMarker[x].setMark(y);
            yMarker[y].setMark(x);
        }
        table.updateValue(index, more);
    }
    
    
    /**
     * Removes a set cell, subtracts its value from both sums and returns it. An unset cell returns
     * NaN. The sum entries stay marked even when they fall to zero.
     */
    public double clearValue(int x, int y) {
        int index = getIndex(x, y);
        if (table.hasMark(index)) {
            double val = table.lookupValue(index);
            xSum.updateValue(x, -val);
            ySum.updateValue(y, -val);
            xMarker[x].clearMark(y);
            yMarker[y].clearMark(x);
            table.clearMark(index);
            return val;
        }
        return Double.NaN;
    }
    
    
    
    public int getMaxX() {
        return maxX;
    }
    
    
    public int getMaxY() {
        return maxY;
    }
    
    
    public int getMarkedCount() {
        return table.getMarkedCount();
    }
    
    
    /**
     * markedNum is a position in the table's list of marked cells, not a cell index.
     */
    public int getMarkedIndex(int markedNum) {
        return table.getMarked(markedNum);
    }
    
    
    /**
     * With maxX 10, flat index 43 gives x = 3 and y = 4.
     */
    public int getMarkedX(int markedNum) {
        return getMarkedIndex(markedNum) % maxX;
    }
    
    
    public int getMarkedY(int markedNum) {
        return getMarkedIndex(markedNum) / maxX;
    }
    
    
    public double getMarkedValue(int markedNum) {
        return table.lookupValue(getMarkedIndex(markedNum));
    }
    
    
    /**
     * Marker of set y positions in column x, synced to the table's mark before it is handed out.
     */
    public Marker getXYMarker(int x) {
        Marker m = xMarker[x];
        m.clearIfNecessary(table.getMark());
        return m;
    }
    
    
    public Marker getYXMarker(int y) {
        Marker m = yMarker[y];
        m.clearIfNecessary(table.getMark());
        return m;
    }
    
    
    public Marker getXMarker() {
        xSum.clearIfNecessary(table.getMark());
        return xSum;
    }
    
    
    public Marker getYMarker() {
        ySum.clearIfNecessary(table.getMark());
        return ySum;
    }
    
    
    /**
     * NaN when xSum has no entry for column x.
     */
    public double getXSum(int x) {
        xSum.clearIfNecessary(table.getMark());
        return xSum.lookupValue(x);
    }
    
    
    public double getYSum(int y) {
        ySum.clearIfNecessary(table.getMark());
        return ySum.lookupValue(y);
    }
    
    
    public double lookupValue(int x, int y) {
        return
            table.lookupValue(getIndex(x, y));
    }
    
    
    public boolean hasMark(int x, int y) {
        return
            table.hasMark(getIndex(x, y));
    }
    
    
    /**
     * Row-major layout with no bounds check, so x ≥ maxX spills into the next row.
     */
    public int getIndex(int x, int y) {
        return y * maxX + x;
    }
    
    
    public int getX(int index) {
        return index % maxX;
    }
    
    
    public int getY(int index) {
        return index / maxX;
    }
    
    
    /**
     * Prints a header of column sums, then each row prefixed by its row sum. Unset sums and cells
     * show as "--".
     */
    public void print(PrintStream out) {
        DecimalFormat format = TextUtil.getDecimalFormat(2);
        out.print("SUM");

        xSum.clearIfNecessary(table.getMark());
        ySum.clearIfNecessary(table.getMark());

        int x, y;
        for (x=0; x<this.maxX; x++) {
            out.print('\t');
            if (xSum.hasMark(x)) {
                out.print(format.format(xSum.lookupValue(x)));
            } else {
                out.print("--");
            }
        }
        out.println();
        for (y=0; y<this.maxY; y++) {
            if (ySum.hasMark(y)) {
                out.print(format.format(ySum.lookupValue(y)));
            } else {
                out.print("--");
            }
            for (x=0; x<this.maxX; x++) {
                out.print('\t');
                double val = this.lookupValue(x, y);
                if (Double.isNaN(val)) {
                    out.print("--");
                } else {
                    out.print(format.format(val));
                }
            }
            out.println();
        }
    }
    
    
    
    /**
     * Demo: fills three cells, prints, clears and prints again, then applies 100 random stores or
     * updates and prints the result.
     */
    public final static void main(String[] args) {
        DoubleLookupTable table = new DoubleLookupTable(10, 5);
        table.storeValue(3, 4, 5.5);
        table.storeValue(8, 4, 3.5);
        table.storeValue(8, 0, 1.5);
        table.print(System.err);
        System.err.println();
        table.clear();
        table.print(System.err);
        System.err.println();

        Random random = new java.util.Random();
        int i;
        for (i=0; i<100; i++) {
            int x = random.nextInt(table.getMaxX());
            int y = random.nextInt(table.getMaxY());
            double more = random.nextInt(5);
            if (random.nextBoolean()) {
                table.storeValue(x, y, more);
            } else {
                table.updateValue(x, y, more);
            }
        }
        table.print(System.err);
    }
    
}
