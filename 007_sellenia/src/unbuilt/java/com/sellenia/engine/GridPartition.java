/*
 * Splits a width-by-height map into square cells, sized so their count is close to tpCount, and
 * deals the cells as MapArea objects round-robin into one list per worker. Each partition call
 * rebuilds the lists; getCells returns them and is an empty array until partition runs.
 */
package com.sellenia.engine;

import com.sellenia.visualization.MapArea;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

class GridPartition {
	long mapId;
	double width;
	double height;

	List[] cells;
    final PositioningModelRegistry owner;

	public GridPartition(PositioningModelRegistry owner, long mapId, double width, double height) {
        this.owner = owner;
        cells = new List[0];
		this.mapId = mapId;
		this.width = width;
		this.height = height;
	}

	public void partition(int workers, int tpCount) {
		cells = new List[workers];
		for (int i = 0; i < workers; i++) {
			cells[i] = new ArrayList();
		}

		// Cell side is sqrt(area / tpCount); e.g. width 100, height 50, tpCount 200 gives side 5,
		// so 20 by 10 cells, 200 in all.
		double division = Math.sqrt((width * height) / (double) tpCount);
		int cellsW = (int)Math.ceil(((double) width / division));
		int cellsH = (int)Math.ceil(((double) height / division));
		int cellIndex = 0;

		for (int i = 0; i < cellsW; i++) {
			for (int j = 0; j < cellsH; j++) {
				int x1 = (int)(i * division);
				// Adding 1 to the far edge after int truncation makes neighbouring cells overlap
				// by about one unit.
				int x2 = 1 + (int)((i + 1) * division);
				int y1 = (int)(j * division);
				int y2 = 1 + (int)((j + 1) * division);
				int xArr[] = new int[] { x1, x2, x2, x1 };
				int yArr[] = new int[] { y1, y1, y2, y2 };
				Polygon polygon = new Polygon(xArr, yArr, 4);
				Area area = new Area(polygon);
				MapArea mapArea = new MapArea(mapId, area);
				// Round-robin over workers, which must be positive: with 3 workers, cells 0, 3, 6
				// go to list 0 and cells 1, 4, 7 to list 1.
				cells[(cellIndex++) % workers].add(mapArea);
			}
		}
	}

	public List[] getCells() {
		return cells;
	}
}
