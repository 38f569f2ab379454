/*
 * Maps a GPS point to a position on the first repository map that contains it. If no map contains
 * it, a GPS-only position is returned.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.model.map.GpsPosition;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public class GpsProjectionist {

	private final MapRepository mapRepository;

	public GpsProjectionist(MapRepository mapRepository) {
		this.mapRepository = mapRepository;
	}

	/**
	 * Maps are tried in listAll order. A map that rejects the point with IllegalArgumentException
	 * while checking or projecting is skipped, and the search moves on to the next map.
	 */
	public Position positionFor(GpsPoint gpsPoint) {
		List<Map> maps = mapRepository.listAll();
		for (Map map : maps) {
			try {
				if (!map.includes(gpsPoint)) {
					continue;
				}
				return GpsPosition.create(map, map.getProjectedPosition(gpsPoint).getPoint(), gpsPoint);
			} catch (IllegalArgumentException e) {
				continue;
			}
		}
		return GpsPosition.create(gpsPoint);
	}

}
