/*
 * Lays out test positions on a regular grid for each floor's map and passes each grid to an area
 * listener. loadMaps must run before addPoints, because it creates the floor-to-map table that
 * addPoints walks. Grid points step 2.0 in x and y from 0 up to and including the map's width and
 * height, all at height 1.5. For example, width 4 and height 2 give x = 0, 2, 4 at y = 0 and 2, so
 * 6 positions.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.ModelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TestPointGenerator implements ModelAwareModule {
	private Hashtable mapsByFloorId;

	public TestPointGenerator(OverlapRangeHolder overlapRangeHolder) {
	}

	/**
	 * Calls the listener once per loaded floor id, in the table's iteration order.
	 */
	public void addPoints(AreaListener listener) {
		for (Iterator iterator = mapsByFloorId.keySet().iterator(); iterator
				.hasNext();) {
			long mapId = ((Long) iterator.next()).longValue();

			listener.onAreasAdded(mapId, createGrid(mapId));
		}
	}

	private List createGrid(long mapId) {
		ArrayList positions = new ArrayList();
		double xPos = 0D;
		double yPos = 0D;
		Map map = (Map) mapsByFloorId.get(mapId);

		// An unknown id yields the shared immutable empty list.
		if (map == null)
			return Collections.EMPTY_LIST;

		while (yPos <= map.getHeight()) {
			while (xPos <= map.getWidth()) {
				positions.add(new Position(xPos, yPos, 1.5, mapId));
				xPos += 2.0D;
			}

			yPos += 2.0D;
			// Resets x so that every row starts again at 0.
			xPos = 0.D;
		}

		return positions;
	}

	public void bindFactory(ObjectFactoryService factoryService) {
	}

	public void loadMaps(PlanningContext planningContext,
			ModelService modelService) {
		// Each call replaces the whole table, so floors from an earlier model do not persist.
		mapsByFloorId = new Hashtable();

		PlanningModel planningModel = planningContext.getPlanningModel();

		for (Iterator iterator = planningModel.getMapIds().iterator(); iterator
				.hasNext();) {
			long mapId = ((Long) iterator.next()).longValue();

			for (Iterator iterator2 = planningModel.getFloors(mapId)
					.iterator(); iterator2.hasNext();) {
				Floor floor = (Floor) iterator2.next();
				Map map = planningModel.getMap(floor.getFloorId());

				// A floor id that appears under several map ids keeps the last map stored; a null
				// map would make Hashtable.put throw NullPointerException.
				mapsByFloorId.put(floor.getFloorId(), map);
			}
		}
	}
}
