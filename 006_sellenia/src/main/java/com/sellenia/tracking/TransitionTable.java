// Written from its callers (SpeedModel, TrackingAlgorithmFactory, the samplers): no part holds it.
package com.sellenia.tracking;

/**
 * Transition table of a speed model over a square grid of 2-D velocities (values are speeds times
 * 100). Cell i lies at grid row gridRow[i] and column gridCol[i] and stands for the velocity
 * (posX[i], posY[i]); neighbours[i] holds the quantised choice of next cells, cumulative the
 * choice of an initial cell. SpeedModel fills both.
 */
public class TransitionTable {

    final short speedStep;

    /** Cells per grid side; the zero velocity is at row and column center. */
    final int side;

    final int center;

    final int cellCount;

    final short[][] cellIndex;

    final short[] gridRow;

    final short[] gridCol;

    final short[] posX;

    final short[] posY;

    short[] cumulative;

    final short[][] neighbours;

    private String name;

    private int index;

    /**
     * A grid reaching maxSpeed in each direction in steps of speedStep: maxSpeed 200 and step 10
     * give 41 cells a side.
     */
    public TransitionTable(short maxSpeed, short speedStep) {
        this.speedStep = speedStep;
        this.center = maxSpeed / speedStep;
        this.side = 2 * center + 1;
        this.cellCount = side * side;
        this.cellIndex = new short[side][side];
        this.gridRow = new short[cellCount];
        this.gridCol = new short[cellCount];
        this.posX = new short[cellCount];
        this.posY = new short[cellCount];
        this.neighbours = new short[cellCount][];
        short cell = 0;
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                cellIndex[row][col] = cell;
                gridRow[cell] = (short) row;
                gridCol[cell] = (short) col;
                posX[cell] = (short) ((row - center) * speedStep);
                posY[cell] = (short) ((col - center) * speedStep);
                cell++;
            }
        }
    }

    /**
     * The cell of the velocity nearest to (speedX, speedY), clamped to the grid.
     */
    public short cellAt(short speedX, short speedY) {
        int row = clamp(Math.round((float) speedX / speedStep) + center);
        int col = clamp(Math.round((float) speedY / speedStep) + center);
        return cellIndex[row][col];
    }

    private int clamp(int i) {
        return Math.max(0, Math.min(side - 1, i));
    }

    public short xOf(short cell) {
        return posX[cell];
    }

    public short yOf(short cell) {
        return posY[cell];
    }

    /**
     * The speed of the cell: the length of its velocity.
     */
    public double offsetOf(short cell) {
        return Math.sqrt((double) posX[cell] * posX[cell] + (double) posY[cell] * posY[cell]);
    }

    /**
     * Drops the cell's next-cell choice before it is built again.
     */
    public void prepareCell(short cell) {
        neighbours[cell] = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
