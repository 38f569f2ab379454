/*
 * Chooses a grid cell area for a Transmitter area and writes it back with setCellArea. A cell area
 * becomes a side length as sqrt(area) × 100 and converts back as distance² / 10000. With no
 * samples it takes the smallest of width, height and the maximum side. Otherwise it searches
 * upward from the preferred side, growing the spacing until the cells whose centres lie inside the
 * perimeter polygon have enough samples per cell and enough of them hold a sample, or until a
 * pivot-count or distance limit stops it.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Polygon;
import com.sellenia.modelservice.Point;
import com.sellenia.util.collections.IntPair;

import java.util.ArrayList;
import java.util.HashSet;

class GridSizer {
  Transmitter area;
  ArrayList samples;
  final ScanOutputExporter settings;


  GridSizer (ScanOutputExporter config, Transmitter area) {
    this.settings = config;
    this.samples = new ArrayList();
    this.area = area;
  }

  public void fitGrid (PositioningDataStore db) {
    // calculate best minimum pivotal point distances to fit grid size to
    int desiredDistance = (int) (Math.sqrt(this.settings.config.preferredCellArea) * 100.0d);
    int maxDistance = (int) (Math.sqrt(this.settings.config.maxCellArea) * 100.0d);

    // check that the number of pivotal points would not exceed the limit.
    int size = (this.area.getWidth() / maxDistance) * (this.area.getHeight() / maxDistance);
    if (size > this.settings.config.maxPivotCount) {
      // The factor sqrt(maxPivotCount/size) is below 1 here, so dividing by it enlarges
      // maxDistance; size 400 with a limit of 100 doubles it.
      maxDistance = (int) (maxDistance / Math.sqrt((double) this.settings.config.maxPivotCount / size));
    }

    if (this.samples.isEmpty()) {
      int edge = Math.min(this.area.getWidth(), Math.min(this.area.getHeight(), maxDistance));
      this.area.setCellArea(((float) (edge * edge)) / 10000.0f);
      return;
    }
    Polygon polygon = new Polygon();
    Point[] locatedPerimeter = this.area.getPerimeter();
    for (int i = 0; i < locatedPerimeter.length; i++) {
      polygon.addPoint(new com.sellenia.geometry.Point(locatedPerimeter[i].getX(), locatedPerimeter[i].getY()));
    }
    polygon.complete();
    com.sellenia.geometry.Point testPoint = new com.sellenia.geometry.Point(0.0d, 0.0d);

    // Starts from the larger of the preferred side and the area's current cell side, so the search
    // never begins below an already set cell size.
    double pivotalDistance = Math.max(desiredDistance, Math.sqrt(this.area.getCellArea()) * 100.0d);
    double lastValue = pivotalDistance;
    int coverage = 0;
    while (coverage == 0) {
      int sizeX = (int) (this.area.getWidth() / pivotalDistance);
      int sizeY = (int) (this.area.getHeight() / pivotalDistance);
      // Grid points per axis are cells plus one, e.g. 1000 / 200 = 5 cells gives 6 columns.
      int planes = (sizeX + 1) * (sizeY + 1);

      if (planes < this.settings.config.minPivotCount) {
        // stop if we went below minimum number of pivotal points
        break;
      }
      if (planes > this.settings.config.maxPivotCount) {
        double f = Math.sqrt((double) this.settings.config.maxPivotCount / planes);
        lastValue = pivotalDistance;
        // Grows by the factor needed to meet maxPivotCount, but by at least 100 units so the loop
        // always advances. maxDistance is raised with it so the distance limit below does not cut
        // the search short.
        pivotalDistance = Math.max(pivotalDistance / f, pivotalDistance + 100.0d);
        maxDistance = Math.max(maxDistance, (int) pivotalDistance);
        continue;
      } else if (pivotalDistance >= maxDistance) {
        // stop at the maximum pivotal point distance
        pivotalDistance = maxDistance;
        break;
      }

      // collect grid cells whose centre lies inside the area
      HashSet pivotPlanes = new HashSet();
      for (int x = 0; x <= sizeX; x++) {
        for (int y = 0; y <= sizeY; y++) {
          // Tests cell centres at (x + 0.5) × spacing, mapped through the area before the polygon
          // test.
          TypedMapPoint p = this.area.getMapPoint((int) ((x + 0.5d) * pivotalDistance), (int) ((y + 0.5d) * pivotalDistance));
          testPoint.set(p.getX(), p.getY());
          if (polygon.includes(testPoint)) {
            pivotPlanes.add(new IntPair(x, y));
          }
        }
      }
      if (pivotPlanes.isEmpty()) {
        // When no cell centre falls inside the perimeter, the spacing from the previous pass is
        // kept.
        pivotalDistance = lastValue;
        break;
      }

      lastValue = pivotalDistance;

      // check that there are enough samples
      if (((double) this.samples.size() / pivotPlanes.size()) < this.settings.config.minSamplesPerPivot) {
        pivotalDistance *= this.settings.config.growthFactor;
        continue;
      }
      // check that we do not have too much empty space
      HashSet observedPivotPlanes = new HashSet();
      for (int i = 0; i < this.samples.size(); i++) {
        ZoneLocation r = (ZoneLocation) this.samples.get(i);
        // Buckets each sample's column and row by the current spacing, giving the set of cells
        // that hold at least one sample.
        int x = (int) ((double) r.column / pivotalDistance);
        int y = (int) ((double) r.row / pivotalDistance);
        observedPivotPlanes.add(new IntPair(x, y));
      }
      // Example: 12 occupied cells out of 20 inside cells is 0.6 coverage, compared with
      // minCoverage.
      if (((double) observedPivotPlanes.size() / pivotPlanes.size()) < this.settings.config.minCoverage) {
        pivotalDistance *= this.settings.config.growthFactor;
        continue;
      }
      coverage = 1;
    }
    // Converts the final spacing back to a cell area, e.g. 300 becomes 9.
    this.area.setCellArea((float) (pivotalDistance * pivotalDistance) / 10000.0f);
  }
}
