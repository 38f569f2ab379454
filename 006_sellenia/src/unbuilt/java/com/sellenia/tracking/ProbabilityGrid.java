/*
 * Spreads weighted values onto a rectangular grid of lazily created PdfAccumulator cells and reads
 * back each cell's expected value. Map coordinates become grid units by subtracting the geometry
 * center and dividing by the cell size. addBilinear splits a point sample over its four
 * surrounding cells. addRectangle slices an area into per-cell overlaps and feeds each overlap's
 * center through addBilinear. Samples that land on cells outside the geometry are skipped
 * silently.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;

public class ProbabilityGrid implements IndexedValueSource2 {

  private PdfAccumulator[] cells;
  private GridSetup geometry;

  int origin = 0;

  /**
   * Scratch buffer for the four bilinear weights, allocated on first use and shared by all calls;
   * the synchronized adders serialize access to it.
   */
  private double[] cellWeights = null;

  public ProbabilityGrid(GridSetup geometry) {
    this.geometry = geometry;
    this.cells = new PdfAccumulator[geometry.getCellCount()];
    
  }

  /**
   * Drops all cells; each is recreated on the next add that reaches it.
   */
  public void reset() {
    for(int i=0;i<cells.length;i++)
      cells[i] = null;
  }

  @Override
  public GridSetup getValues() {
    return geometry;
  }

  /**
   * Expects on-grid coordinates, because an index of -1 would be used directly. In this class it
   * is only reached through cellOrNull, after a contains check.
   */
  public PdfAccumulator getOrCreateCell(int x,int y) {
    int index = checkedIndex(x,y);
    if(index>=0 && cells[index]==null)
      cells[index] = new PdfAccumulator(this);
    return cells[index];
  }

  public Point getOrigin() {
    return geometry.getCenter();
  }

  public double getCellSize() {
    return geometry.getCellSize();
  }

  public int getColumns() {
    return geometry.getWidth();
  }

  public int getRows() {
    return geometry.getHeight();
  }

  public int getCellCount() {
    return geometry.getCellCount();
  }

  public boolean contains(int x,int y) {
    return geometry.contains(x,y);
  }

  // This is actually the expected value in each cell
  // or NaN if no data.
  @Override
  public double getValue(int index) {
    PdfAccumulator cell = cells[index];
    return (cell!=null) ? cell.expectedValue() : Double.NaN;
  }

  public synchronized void addBilinear(double x,double y,double value,double weight) {
    Point origin = geometry.getCenter();
    double size = geometry.getCellSize();

    // Example: center x of 10, cell size 2 and x of 15 give gridX 2.5, so gx is 2 and the fraction
    // cx is 0.5.
    double gridX = (x-origin.getX())/size;
    double gridY = (y-origin.getY())/size;

    int gx = (int)Math.floor(gridX);
    int gy = (int)Math.floor(gridY);

    double cx = gridX-gx;
    double cy = gridY-gy;

    if(cellWeights==null)
      cellWeights = new double[4];

    // The four weights are consumed in the order (gx,gy), (gx+1,gy), (gx+1,gy+1), (gx,gy+1),
    // matching the adds below.
    Geometry.getSquareWeights(cx,cy,cellWeights);

    // A corner that falls off the grid loses its share, and the remaining shares are not rescaled.
    addAt(gx,gy,value,cellWeights[0]*weight);
    addAt(gx+1,gy, value,cellWeights[1]*weight);
    addAt(gx+1,gy+1,value,cellWeights[2]*weight);
    addAt(gx,gy+1,value,cellWeights[3]*weight);
  }

  /**
   * Rounds to the nearest grid node rather than the containing cell. A fraction of 0.5 or more
   * moves to the next index, so gridX 2.5 gives column 3 and 2.4 gives column 2. Returns -1 off
   * the grid.
   */
  public synchronized int indexOf(double mapX,double mapY) {
    Point origin = geometry.getCenter();
    double size = geometry.getCellSize();

    double gridX = (mapX-origin.getX())/size;
    double gridY = (mapY-origin.getY())/size;

    int gx = (int)Math.floor(gridX);
    int gy = (int)Math.floor(gridY);

    double cx = gridX-gx;
    double cy = gridY-gy;

    if(cx<0.5) gx = gx;
    else gx = gx+1;

    if(cy<0.5) gy=gy;
    else gy = gy+1;

    return checkedIndex(gx,gy);
  }

  public synchronized void addRectangle(double x0,double y0,double x1,double y1,double value,double weight,boolean scale) {
    Point origin = geometry.getCenter();
    double size = geometry.getCellSize();

    double gridX0 = (x0-origin.getX())/size;
    double gridY0 = (y0-origin.getY())/size;

    double gridX1 = (x1-origin.getX())/size;
    double gridY1 = (y1-origin.getY())/size;

    // Weight per unit of grid area, so the whole rectangle receives the full weight. For example,
    // weight 8 over a 2 by 2 grid-unit rectangle gives 2 per unit area.
    double gridAmount = weight / ((gridX1-gridX0)*(gridY1-gridY0));

    int fromX = (int)Math.floor(gridX0);
    int fromY = (int)Math.floor(gridY0);

    // ceil makes the loops cover every cell the rectangle touches; an edge lying exactly on a cell
    // line adds no extra column or row.
    int toX = (int)Math.ceil(gridX1);
    int toY = (int)Math.ceil(gridY1);

    double totalWeight = 0.0;
    for(int x=fromX;x<toX;x++) {
      for(int y=fromY;y<toY;y++) {
        // Clips the rectangle to the cell from x to x+1 and y to y+1 and uses the overlap's
        // center. A zero-area overlap gets no sample.
        double fromRX = Math.max(gridX0,x);
        double fromRY = Math.max(gridY0,y);

        double toRX = Math.min(gridX1,x+1);
        double toRY = Math.min(gridY1,y+1);

        double centerX = (fromRX+toRX)/2.0;
        double centerY = (fromRY+toRY)/2.0;

        double cellWeight = (toRX-fromRX) * (toRY-fromRY) * gridAmount;
        totalWeight += cellWeight;
        if(cellWeight>0.0)
          addBilinear(centerX*size+origin.getX(),centerY*size+origin.getY(),value,cellWeight);
      }
    }
  }

  /**
   * Creates the cell on demand; coordinates off the grid are ignored.
   */
  public void addAt(int x,int y,double value, double weight) {
    PdfAccumulator cell = cellOrNull(x,y,true);
    if(cell!=null) {
      cell.addSample2(value,weight);
    }
  }

  // This does not check that the cell is really on
  // the grid:
  int flatIndex(int x,int y) {
    // Row-major layout: with 5 columns, cell (2,3) has index 17.
    return y*getColumns()+x;
  }

  // Returns index or -1 for non-existing cell:
  int checkedIndex(int x,int y) {
    return contains(x,y)?flatIndex(x,y):-1;
  }

  PdfAccumulator cellAt(int x,int y) {
    int index = flatIndex(x,y);
    return cells[index];
  }

  PdfAccumulator cellOrNull(int x,int y,boolean create) {
    if(!contains(x,y))
      return null;
    PdfAccumulator cell = cellAt(x,y);
    if(cell==null && create)
      cell = getOrCreateCell(x,y);
    return cell;
  }

  /**
   * Grid node (0,0) is the geometry center. For example, node (1,2) with cell size 2 maps to the
   * center plus (2,4).
   */
  public Point pointAt(int x,int y) {
    return new Point(getOrigin().getX()+x*getCellSize(),getOrigin().getY()+y*getCellSize());
  }

  public Point pointOfCell(int x,int y) {
    return pointAt(x,y);
  }

  @Override
  public String toString() {
    return "GRID("+geometry+")";
  }
}
