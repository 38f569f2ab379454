/*
 * Lays a regular grid over a floor or map and turns per-location signal values into AWT areas, one
 * per value range. The constructors store the floor geometry and optional map, then initGrid sizes
 * the grid from the owning PolygonCoverageMapper's margin, caps the cell counts, and creates the
 * GridGeometry, GridIndex and GridAreaBuilder. accumulateAreas fills the index in one of three
 * modes chosen by its two flags, builds outlines and adds them to the caller's areas. The margin
 * field on the shared mapper is read and may be rewritten here.
 */
package com.sellenia.engine;

import com.sellenia.geometry.Point;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.visualization.Range;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds grid based areas for the smooth overview visualization.
 *
 */
class SmoothOverviewVisualizer {

    /**
     *  Grid object that maps from 2D coordinates to map
     *  elements.
     */
    GridGeometry grid;

    /**
     * Grid index associated with this visualizer.
     */
    GridIndex gridIndex;

    /**
     * Grid area builder associated with this visualizer.
     */
    GridAreaBuilder areaBuilder;

    /**
     * The floor to which this request is related.
     */
    FloorGeometry settings;

    /**
     * The map to which this request is related.
     */
    Map map;

    /**
     * The owning visualizer that holds the grid size and the lookup services.
     */
    final PolygonCoverageMapper visualizerSettings;
    
 
	/**
	 * Creates a new <code>SmoothOverviewVisualizer</code> for the given <code>settings</code>.
	 * @param	visualizerSettings	holds data needed by this calculator
	 * @param	settings			floor geometry
	 */
    public SmoothOverviewVisualizer(PolygonCoverageMapper visualizerSettings, FloorGeometry settings) {
        this.visualizerSettings = visualizerSettings;
        this.settings = null;
        this.map = null;
 
        this.settings = settings;
        initGrid();
    }

    /**
     * Creates a new <code>SmoothOverviewVisualizer</code> for the given
     * <code>settings</code> and <code>map</code>.
     * @param	visualizerSettings	holds data needed by this calculator
     * @param	settings			floor geometry
     * @param	map		the map to visualize
     */
    public SmoothOverviewVisualizer(PolygonCoverageMapper visualizerSettings, FloorGeometry settings, Map map) {
        this.visualizerSettings = visualizerSettings;
        this.settings = null;
        this.map = null;

        this.settings = settings;
        this.map = map;
        // initGrid reads settings and map, so it must run after both are assigned.
        initGrid();
    }

    /**
     * Prepares map metrics and mapping to grid coordinates.
     */
    public void initGrid() {
        // A margin of zero or less would give a zero cell size, so it falls back to 5; the value
        // is written to the shared mapper.
        if (visualizerSettings.margin <= 0)
            visualizerSettings.margin = 5;

        if (map == null)
            buildGrid(settings.getId(), settings.getWidth(), settings.getHeight());
        else
            buildGrid(map.getPixelsPerMeter(), map.getWidth(), map.getHeight());
    }


    /**
     * Builds the grid structures used in smooth overview visualization.
     * @param ppm       Pixels pro meter
     * @param width     Of the map.
     * @param height    Of the map.
     */
    public void buildGrid(double ppm, double width, double height) {

        // number of grid cells along each axis, scaled back when there are too many
        double mapWidthInMeters = width / ppm;
        double mapHeightInMeters = height / ppm;

        // margin is in meters, so a cell is margin*ppm pixels wide; a 5 m margin at 20 px/m gives
        // 100 px cells, and a 1000 by 600 px map gives 10 by 6 cells.
        double cellSize = visualizerSettings.margin * ppm;
        double xsize_in_squares = Math.ceil(width / cellSize);
        double ysize_in_squares = Math.ceil(height / cellSize);
        // Counts at or above SQRT_MAX_INT shrink by repeated factors of 0.9 with truncation; the
        // same number of factors then scales the other axis to keep the aspect ratio, with neither
        // axis below 1. When x was small enough, counter is 0 and y is only truncated.
        if ((xsize_in_squares >= TopologyOverviewView.SQRT_MAX_INT) || (ysize_in_squares >= TopologyOverviewView.SQRT_MAX_INT)) {
            int counter = 0;
            double scaleBackFactor = 0.9;

            while (xsize_in_squares >= TopologyOverviewView.SQRT_MAX_INT) {
                xsize_in_squares = (int) (scaleBackFactor * xsize_in_squares);
                counter++;
            }

            ysize_in_squares = (int) ((Math.pow(scaleBackFactor,counter) * ysize_in_squares));
            if (ysize_in_squares == 0)
            	ysize_in_squares=1;

            counter=0;
            while (ysize_in_squares >= TopologyOverviewView.SQRT_MAX_INT) {
                ysize_in_squares = (int) (scaleBackFactor * ysize_in_squares);
                counter++;
            }

            if (counter>0)
            {
            	xsize_in_squares = (int) ((Math.pow(scaleBackFactor,counter) * xsize_in_squares));
            	if (xsize_in_squares == 0)
                	xsize_in_squares=1;
            }
        }
        int xcount = (int) xsize_in_squares;
        int ycount = (int) ysize_in_squares;
        if (xcount * ycount > TopologyOverviewView.MAX_POINTS) {
            if (TopologyOverviewView.LOG.isDebugEnabled())
                TopologyOverviewView.LOG.warn("SmoothOverviewVisualizer declares that the maximum number of grid elements is exceeded and forced reduction is carried out");
            // Even capped, the product can exceed MAX_POINTS; the counts are then reset so their
            // product is about MAX_POINTS with the same x:y ratio. For x=400, y=100 and MAX_POINTS
            // 10000: ratio 0.8, y=sqrt(10000*0.2/0.8)=50, x=10000/50=200.
            double ratio = xcount / ((double) xcount + ycount);
            ycount = (int) Math.sqrt(TopologyOverviewView.MAX_POINTS * (1.0 - ratio) / ratio);
            xcount = TopologyOverviewView.MAX_POINTS / ycount;
            // The new margin makes the columns span exactly the map width, so the x offset below
            // becomes 0.
            visualizerSettings.margin = mapWidthInMeters / xcount;
        }

        // adjust the grid to be centered over the map
        double xPt = (mapWidthInMeters - xcount * visualizerSettings.margin) * ppm / 2;
        double yPt = (mapHeightInMeters - ycount * visualizerSettings.margin) * ppm / 2;
        // The offsets centre the grid; a negative value means the whole cells overhang the map,
        // for example 10 cells of 5 m over a 48 m width give an x offset of -1 m times ppm.
        Point offset = new Point(xPt, yPt);
        grid = new GridGeometry(offset, xcount + 1, ycount + 1,
            visualizerSettings.margin * ppm);
        gridIndex = new GridIndex(grid);
        areaBuilder = new GridAreaBuilder(grid);
    }

	/**
	 * Accumulates the areas covered by the given ranges into <code>areas</code>.
	 */
    public void accumulateAreas(Range[] ranges, Area[] areas, SignalValues values,
            boolean all_pixels_visualized, boolean occupancy_in_pixels) {
        // Number of sample points registered for this floor ID; it bounds the map-object loops of
        // the first and third modes.
        int slot = visualizerSettings.owner.registry.getSampleCount(settings.getId());

        // With a map, its pixels-per-meter and ID feed the scale and the coordinate conversions;
        // without one, the floor's getId value serves for both.
        double ppm = (map != null) ? map.getPixelsPerMeter() : settings.getId();
        long timestamp = (map != null) ? map.getId() : settings.getId();
        double ppm_square = ppm * ppm;
        // Cleared so repeated calls do not add to earlier values.
        gridIndex.reset();

        // First mode: count samples per grid cell and range, then give each cell the midpoint of
        // its most frequent range.
        if (all_pixels_visualized && occupancy_in_pixels) {
            double[][] occupancy = new double[gridIndex.getCellCount()][ranges.length];

            CoordinateSystemManagerRef _csm = visualizerSettings.areaCache.getCoordinateSystemManager();
            HashMap index_map = new HashMap();
			for (int i = 0; i < slot; i++) {
                MapObjectRef mo = visualizerSettings.owner.registry.getMapObject(settings.getId(), i);
                MapLocation ileft = mo.getLocation();
                _csm.toPosition(timestamp, ileft.getX(), ileft.getY(), 0);
                MapPoint pIleft = _csm.toMapPoint(timestamp, settings.getId(), ileft.getX(), ileft.getY(), 0);
                MapLocation pleft = new MapLocation(pIleft, settings.getId());
                double actvalue = values.getValue(mo.getLocation());
                if (!Double.isNaN(actvalue)) {
                	int rangeIndex = visualizerSettings.findRangeIndex(ranges, actvalue);
                	if (rangeIndex >= 0) {
                		int pirange = gridIndex.getCellIndex(pleft.getX(), pleft.getY());
						// Keeps the last sample location seen in each cell; the second loop adds
						// that cell's value at this point.
						index_map.put(pirange, pleft);
						if (pirange >= 0)
                			occupancy[pirange][rangeIndex] += 1;
                	}
                }
			}
			for (int i = 0; i < occupancy.length; i++) {
				// pick the range with the most samples in this cell
				int masterRange = -1;
				double masterRangeOccupancy = 0;
				for (int r=0; r < occupancy[i].length; r++) {
					// Strictly greater keeps the lowest-numbered range on ties, so counts {2,3,3}
					// pick range 1; a cell with no samples keeps -1 and is skipped.
					if (occupancy[i][r] > 0 && masterRangeOccupancy < occupancy[i][r]) {
						masterRange = r;
						masterRangeOccupancy = occupancy[i][r];
					}
				}
				if (masterRange >= 0) {
					double actvalue = visualizerSettings.rangeMidpoint(ranges, masterRange);
					MapLocation pleft = (MapLocation) index_map.get(i);
					if (pleft != null)
						gridIndex.add(pleft.getX(), pleft.getY(), actvalue, 1);
				}
			}
        } else if (all_pixels_visualized && !occupancy_in_pixels) {
        	// Second mode: convert every cell centre to a map position, look up the point there,
        	// fall back to the region lookup when the point lookup finds nothing or is disabled,
        	// and take the value stored at that index.
        	for (int y = 0; y < gridIndex.getRowCount(); y++)
               	for (int x = 0; x < gridIndex.getColumnCount(); x++) {
    				Point pIres = gridIndex.getCellCenter(y, x);
            		Position position = visualizerSettings.areaCache.getCoordinateSystemManager().toPosition(timestamp, pIres.getX(), pIres.getY(), 0);
            		MapPoint pPos = new MapPoint(position.getMapId(), position.getX(), position.getY());

            		PointRef pref = visualizerSettings.owner.pointLookup.find(pPos, visualizerSettings.owner.pointLookupEnabled);
            		int pin = -1;

					if ((pref != null) && visualizerSettings.owner.pointLookupEnabled.isEnabled()) {
						pin = visualizerSettings.owner.registry.indexOfPoint(pref);
					} else {
						RegionRef rref = visualizerSettings.owner.regionLookup.find(pPos, visualizerSettings.owner.regionLookupEnabled);
						if (rref != null && visualizerSettings.owner.regionLookupEnabled.isEnabled()) {
							pin = visualizerSettings.owner.registry.indexOfRegion(rref);
						}
					}
					// Cells matching neither lookup keep -1, and NaN values are skipped, so both
					// stay empty.
					if (pin >= 0) {
						double actvalue = values.getValueAt(pin);
						if (!Double.isNaN(actvalue))
							gridIndex.addCell(y, x, actvalue, 1);
    				}
            	}
        } else {
			// Third mode: each sample with an area found for this timestamp and a non-NaN value
			// adds its bounding box, weighted by its area times ppm squared.
			for (int i = 0; i < slot; i++) {
	            MapObjectRef mo = visualizerSettings.owner.registry.getMapObject(settings.getId(), i);
                MapLocation ileft = mo.getLocation();
                double actvalue = values.getValue(mo.getLocation());
                if (visualizerSettings.areaCache.findArea(mo, timestamp) != null
                        && !Double.isNaN(actvalue))
                {
                    // Values exactly on a bound are nudged by 0.001 into one range: with ranges
                    // [0,10] and [10,20], 10 matches the last range's lower bound and becomes
                    // 10.001, ending the scan, while 20 matches the last upper bound and becomes
                    // 19.999.
                    for (int r = ranges.length - 1; r >= 0; r--) {
                        double lowerBound = ranges[r].getLowerBound();
                        double upperBound = ranges[r].getUpperBound();
                        if (actvalue == lowerBound) {
                            // move the value off the range boundary
                            actvalue += 0.001;
                            break;
                        }
                        if (actvalue == upperBound) {
                            if (r == ranges.length - 1)
                                actvalue -= 0.001;
                            else
                                actvalue += 0.001;
                        }
                    }
                    BoundsAccumulator bounds =
                        visualizerSettings.areaCache.getBounds(mo, timestamp);
                    gridIndex.addBounds(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(),
                        bounds.getMaxY(), actvalue,
                        mo.getArea() * ppm_square, all_pixels_visualized);
                }
			}
        }
        areaBuilder.build(gridIndex);
        // areas needs an element for every range; each range's outlines go into the slot with its
        // own index.
        for (int i = ranges.length - 1; i >= 0; i--) { // lowest ranges should come on the top
            double lowerBound = ranges[i].getLowerBound();
            double upperBound = ranges[i].getUpperBound();
            List polygons = areaBuilder.getAreas(lowerBound, upperBound, all_pixels_visualized);
            Iterator iter = polygons.iterator();
            while (iter.hasNext()) {
                com.sellenia.geometry.Area geomArea = (com.sellenia.geometry.Area) iter.next();
                // Each geometry area is converted by the owner and united into the caller's AWT
                // area.
                Area area = visualizerSettings.owner.toAwtArea(geomArea);
                areas[i].add(area);
            }
        }
    }
}
