/*
 * Cuts a Zone2 surface, measured in pixels, into square cells and turns each cell that lies inside
 * or crosses a base polygon into a GraphNode. buildCells must run before the lookup methods, since
 * they all read the cell grid it fills. getCell, findNearestCell and toMapPoint map pixel
 * coordinates to cells, forEachCell visits a rectangular range, and accumulateWeights spreads a
 * value over the up to four cells around a point with normalised bilinear weights.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.util.IdentityPointFactory;
import com.sellenia.geometry.util.PolygonIntersectionCalculator;
import com.sellenia.geometry.util.PolygonUtils;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.Point;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ZonePart {
	final int cellSize;
	final int halfCell;
	int offsetX;
	int offsetY;
	int maxX;
	int maxY;
	final double area;
	IdentityPointFactory pointFactory;
	Zone2 surface;
	GraphNode[][] cells;
	Anchor[] regions;
	/**
	 * Neighbour offsets tried by findNearestCell: the four axis neighbours come first, then the
	 * four diagonals.
	 */
	static final int[] DX = { 1, 0, -1, 0, 1, -1, -1, 1 };
	static final int[] DY = { 0, 1, 0, -1, 1, 1, -1, -1 };
	/**
	 * Scratch buffer shared by every instance; accumulateWeights fills and reads it while holding
	 * its lock.
	 */
	static final double[] squareWeights = new double[4];

	ZonePart(Zone2 surface, IdentityPointFactory factory) {
		this.pointFactory = null;
		this.pointFactory = factory;
		this.surface = surface;
		this.area = surface.getArea();
		// The cell side in pixels grows with the square root of the area, for example an area of
		// 0.25 gives floor(0.5 * 100) = 50 pixels and a halfCell of 25.
		this.cellSize = (int) Math.floor(Math.sqrt(surface.getArea()) * 100.0);
		this.halfCell = this.cellSize / 2;
		this.offsetX = 0;
		this.offsetY = 0;
		this.maxX = surface.getWidth();
		this.maxY = surface.getHeight();
	}

	/**
	 * Ignores indices off the grid, so callers can mark the neighbours of a border corner without
	 * checks.
	 */
	void markCell(int x, int y, boolean[][] flags) {
		if (x >= 0 && y >= 0 && x < flags.length && y < flags[x].length) {
			flags[x][y] = true;
		}
	}

	int buildCells(PolygonIntersectionCalculator intersection, double scale, int nextId) {
		double d = scale * this.cellSize / 200.0;
		int w = this.surface.getWidth();
		int h = this.surface.getHeight();
		// Counts round up so a partial strip at the right or bottom still gets cells, for example
		// a width of 120 with 50-pixel cells gives 3 columns.
		int nx = w / this.cellSize;
		int ny = h / this.cellSize;
		double mpp = scale / 100.0;
		double baseX = this.surface.getOrigin().getX();
		double baseY = this.surface.getOrigin().getY();
		if (w % this.cellSize != 0) {
			++nx;
		}
		if (h % this.cellSize != 0) {
			++ny;
		}
		boolean[][] inside = new boolean[nx][ny];
		boolean[][] vertices = new boolean[nx + 1][ny + 1];
		boolean[][] edges = new boolean[nx][ny];
		// Corner arrays have one more row and column than the cell grid, since cell (i, j) spans
		// corners i to i+1 and j to j+1.
		Point[][] corners = new Point[nx + 1][ny + 1];
		ColoredPoint[][] coloredCorners = new ColoredPoint[nx + 1][ny + 1];
		ArrayList<Anchor> anchorList = new ArrayList<>();
		int i;
		for (i = 0; i < nx; ++i) {
			Arrays.fill(inside[i], false);
			Arrays.fill(edges[i], false);
		}
		Edge edge = new Edge(null, null);
		for (i = 0; i <= nx; ++i) {
			for (int j = 0; j <= ny; ++j) {
				int x = i * this.cellSize;
				int y = j * this.cellSize;
				double wx = baseX + x * mpp;
				double wy = baseY + y * mpp;
				coloredCorners[i][j] = this.pointFactory.createColoredPoint(wx, wy);
				corners[i][j] = new Point(wx, wy);
				boolean v = intersection.getBasePolygon().includes(coloredCorners[i][j]);
				vertices[i][j] = v;
				// A corner inside the polygon marks every cell, up to four, that shares it.
				if (v) {
					this.markCell(i, j, inside);
					this.markCell(i - 1, j, inside);
					this.markCell(i, j - 1, inside);
					this.markCell(i - 1, j - 1, inside);
				}
				if (i > 0 && j > 0) {
					// The horizontal edge from corner (i-1, j) to (i, j) is shared by cells (i-1,
					// j-1) and (i-1, j), so a polygon crossing marks both as border cells; the
					// vertical edge below does the same for cells (i-1, j-1) and (i, j-1).
					edge.set(coloredCorners[i - 1][j], coloredCorners[i][j]);
					if (intersection.getBasePolygon().intersectionPoint(edge) != null) {
						this.markCell(i - 1, j - 1, edges);
						this.markCell(i - 1, j, edges);
					}
					edge.set(coloredCorners[i][j - 1], coloredCorners[i][j]);
					if (intersection.getBasePolygon().intersectionPoint(edge) != null) {
						this.markCell(i - 1, j - 1, edges);
						this.markCell(i, j - 1, edges);
					}
				}
			}
		}
		this.cells = new GraphNode[nx][ny];
		for (i = 0; i < nx; ++i) {
			for (int j = 0; j < ny; ++j) {
				if (inside[i][j] || edges[i][j]) {
					int pixelX = i * this.cellSize + this.cellSize / 2;
					int pixelY = j * this.cellSize + this.cellSize / 2;
					TypedMapPoint coord = this.surface.getCoordinate(pixelX, pixelY);
					double dx = coord.getX();
					double dy = coord.getY();
					Polygon cell = new Polygon();
					cell.addPoint(coloredCorners[i][j]);
					cell.addPoint(coloredCorners[i + 1][j]);
					cell.addPoint(coloredCorners[i + 1][j + 1]);
					cell.addPoint(coloredCorners[i][j + 1]);
					cell.complete();
					// A cell with an inside corner and no polygon crossing keeps its whole square
					// and takes the surface's area as weight.
					if (inside[i][j] && !edges[i][j]) {
						// Cell lies fully inside: keep the whole square
						Point[][] groups = new Point[1][4];
						groups[0][0] = corners[i][j];
						groups[0][1] = corners[i + 1][j];
						groups[0][2] = corners[i + 1][j + 1];
						groups[0][3] = corners[i][j + 1];
						this.cells[i][j] = new GraphNode(nextId++, coord);
						this.cells[i][j].setEstimate(new ZoneConnection(this.surface.getId(), pixelX, pixelY));
						this.cells[i][j].setSourceInfos(this.surface.getSourceInfos(pixelX, pixelY));
						this.cells[i][j].setWeight(this.area);
						this.cells[i][j].setPointGroups(groups);
						anchorList.add(this.cells[i][j]);
					} else {
						// Border cell: clip it against the base polygon
						List intersections = intersection.calculateIntersection(cell);
						if (intersections == null || intersections.isEmpty()) {
							continue;
						}
						Point[][] groups = new Point[intersections.size()][];
						double area = 0.0;
						Area areaShape = new Area();
						com.sellenia.geometry.Point center = null;
						double maxArea = 0.0;
						int k = 0;
						for (Polygon part : (List<Polygon>) intersections) {
							double a = PolygonUtils.getArea(part);
							// The node is later placed at the mass point of the largest clipped
							// part, replacing the square centre.
							if (a > maxArea) {
								com.sellenia.geometry.Point p = PolygonUtils.getMassPoint(part);
								if (p != null) {
									center = p;
									maxArea = a;
								}
							}
							area += a;
							groups[k] = new Point[part.getPoints().size() - 1];
							Iterator it = part.getPoints().iterator();
							for (int i2 = 0; i2 < groups[k].length; ++i2) {
								com.sellenia.geometry.Point p = (com.sellenia.geometry.Point) it.next();
								groups[k][i2] = new Point(p.getX(), p.getY());
							}
							++k;
							if (part.getPoints().size() > 3) {
								areaShape.add(new Area(part.asAwtPolygon()));
							}
						}
						if (center != null) {
							coord = new TypedMapPoint(coord.getMapId(), coord.type, center.getX(), center.getY());
						}
						double weight = area / (scale * scale);
						this.cells[i][j] = new GraphNode(nextId++, coord);
						this.cells[i][j].setEstimate(new ZoneConnection(this.surface.getId(), pixelX, pixelY));
						this.cells[i][j].setSourceInfos(this.surface.getSourceInfos(pixelX, pixelY));
						this.cells[i][j].setWeight(weight);
						this.cells[i][j].setPointGroups(groups);
						anchorList.add(this.cells[i][j]);
					}
				}
			}
		}
		this.regions = anchorList.toArray(new Anchor[anchorList.size()]);
		// Ids are handed out consecutively, and the next free id is returned so a caller can
		// continue the numbering.
		return nextId;
	}

	public GraphNode getCell(int x, int y) {
		if (x < this.offsetX || y < this.offsetY || x >= this.maxX || y >= this.maxY) {
			return null;
		}
		int cx = (x - this.offsetX) / this.cellSize;
		int cy = (y - this.offsetY) / this.cellSize;
		if (cx >= this.cells.length || cy >= this.cells[cx].length) {
			return null;
		}
		return this.cells[cx][cy];
	}

	public GraphNode findNearestCell(int x, int y) {
		GraphNode cell = this.getCell(x, y);
		if (cell != null) {
			return cell;
		}
		// A point just off the surface is pulled back to half a cell inside it, for example x
		// equal to width + 10 becomes width - halfCell, before that cell and then its eight
		// neighbours are tried.
		if (x >= this.surface.getWidth()) {
			x = this.surface.getWidth() - this.halfCell;
		}
		if (y >= this.surface.getHeight()) {
			y = this.surface.getHeight() - this.halfCell;
		}
		if (x <= 0) {
			x = this.halfCell;
		}
		if (y <= 0) {
			y = this.halfCell;
		}
		int cx = x / this.cellSize;
		int cy = y / this.cellSize;
		if (this.cells[cx][cy] != null) {
			return this.cells[cx][cy];
		}
		for (int i = 0; i < DX.length; ++i) {
			int nx = cx + DX[i];
			int ny = cy + DY[i];
			if (nx >= 0 && ny >= 0 && nx < this.cells.length && ny < this.cells[0].length && this.cells[nx][ny] != null) {
				return this.cells[nx][ny];
			}
		}
		return null;
	}

	public MapPoint toMapPoint(int x, int y) {
		// Integer division snaps to the cell's corner before adding halfCell, so x = 130 with
		// 50-pixel cells maps to pixel 125.
		int cx = x / this.cellSize * this.cellSize + this.halfCell;
		int cy = y / this.cellSize * this.cellSize + this.halfCell;
		return this.surface.getCoordinate(cx, cy);
	}

	public void collectCells(GraphNode[] allCells, List[] listsByMap) {
		for (int x = 0; x < this.cells.length; ++x) {
			for (int y = 0; y < this.cells[0].length; ++y) {
				if (this.cells[x][y] != null) {
					int cx = x / this.cellSize + this.halfCell;
					int cy = y / this.cellSize + this.halfCell;
					GraphNode n = this.cells[x][y];
					// allCells is indexed by node id, so it must be longer than the highest id
					// buildCells handed out; nodes are also grouped by their owner's type.
					allCells[n.id] = n;
					listsByMap[n.getOwner().type].add(n);
				}
			}
		}
	}

	public void forEachCell(int min_x, int min_y, int max_x, int max_y, PointHandler handler) {
		// A negative bound leaves that side open, so max_x = -1 reaches the last column; right and
		// bottom are clamped to the grid and both ends are inclusive.
		int left = min_x >= 0 ? (min_x / this.cellSize) : 0;
		int top = min_y >= 0 ? (min_y / this.cellSize) : 0;
		int right = (max_x >= 0) ? (max_x / this.cellSize) : (this.cells.length - 1);
		int bottom = (max_y >= 0) ? (max_y / this.cellSize) : (this.cells[0].length - 1);
		if (right >= this.cells.length) {
			right = this.cells.length - 1;
		}
		if (bottom >= this.cells[0].length) {
			bottom = this.cells[0].length - 1;
		}
		for (int x = left; x <= right; ++x) {
			for (int y = top; y <= bottom; ++y) {
				GraphNode n = this.cells[x][y];
				if (n != null) {
					handler.handle(n);
				}
			}
		}
	}

	public void accumulateWeights(int center_x, int center_y, ParameterSetter values) {
		// The lock guards the shared squareWeights buffer, which every instance and thread uses.
		synchronized (squareWeights) {
			// Shifting by half a cell puts cell centres on whole numbers, for example with
			// 50-pixel cells center_x = 100 gives _x = 1.5, halfway between the centres of columns
			// 1 and 2.
			int x = center_x - this.halfCell;
			int y = center_y - this.halfCell;
			double _x = x / (double) this.cellSize;
			double _y = y / (double) this.cellSize;
			int ix = (int) Math.floor(_x);
			int iy = (int) Math.floor(_y);
			double w_offset_x = _x - ix;
			double w_offset_y = _y - iy;
			// The weights are paired with cells in the order (ix, iy), (ix + 1, iy), (ix + 1, iy +
			// 1), (ix, iy + 1).
			Geometry.getSquareWeights(w_offset_x, w_offset_y, squareWeights);
			double total_weight = 0.0;
			if (this.isCellPresent(ix, iy)) {
				total_weight += squareWeights[0];
			}
			if (this.isCellPresent(ix + 1, iy)) {
				total_weight += squareWeights[1];
			}
			if (this.isCellPresent(ix + 1, iy + 1)) {
				total_weight += squareWeights[2];
			}
			if (this.isCellPresent(ix, iy + 1)) {
				total_weight += squareWeights[3];
			}
			// Only weights of existing cells count toward the total, so dividing by it makes the
			// weights given to present cells add up to 1; with no cell present nothing is applied.
			if (total_weight > 0.0) {
				this.addWeighted(ix, iy, squareWeights[0] / total_weight, values);
				this.addWeighted(ix + 1, iy, squareWeights[1] / total_weight, values);
				this.addWeighted(ix + 1, iy + 1, squareWeights[2] / total_weight, values);
				this.addWeighted(ix, iy + 1, squareWeights[3] / total_weight, values);
			}
		}
	}

	private boolean addWeighted(int x, int y, double w, ParameterSetter values) {
		if (x < 0 || x >= this.cells.length || y < 0 || y >= this.cells[0].length || this.cells[x][y] == null) {
			return false;
		}
		values.apply(this.cells[x][y], w);
		return true;
	}

	private boolean isCellPresent(int x, int y) {
		return x >= 0 && x < this.cells.length && y >= 0 && y < this.cells[0].length && this.cells[x][y] != null;
	}

	public int getCellSize() {
		return this.cellSize;
	}
}
