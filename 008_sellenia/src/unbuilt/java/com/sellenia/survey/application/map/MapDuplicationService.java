/*
 * Copies a map together with its walls and coverage areas. The map service first creates the
 * duplicate map, then the wall service and coverage repository copy their data from the source
 * onto that new map. Every checked failure is rethrown as ProgrammingError, so callers handle no
 * checked exceptions.
 */
package com.sellenia.survey.application.map;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.service.map.MapService;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;

import java.io.IOException;

public class MapDuplicationService {
	
	private final MapService mapService;
	private final WallService wallService;
	private final CoverageAreaRepository coverageAreaRepository;
	
	public MapDuplicationService(MapService mapService, WallService wallService, CoverageAreaRepository coverageAreaRepository) {
		this.mapService = mapService;
		this.wallService = wallService;
		this.coverageAreaRepository = coverageAreaRepository;
	}

	public void duplicate(Map map) {
		try {
			// The duplicate must exist before anything is copied, because it is the target of both
			// copy calls that follow.
			Map resultMap = this.mapService.duplicateMap(map);

			this.wallService.copyWallsBetweenMaps(map, resultMap);
			this.coverageAreaRepository.copyCoverageAreasBetweenMaps(map, resultMap);
		} catch (UnknownImageFormatException e) {
			throw new ProgrammingError(e);
		} catch (RecordNotFoundException e) {
			throw new ProgrammingError(e);
		} catch (IOException e) {
			throw new ProgrammingError(e);
		} catch (ImageLoaderException e) {
			throw new ProgrammingError(e);
		} catch (ImageManagerException e) {
			throw new ProgrammingError(e);
		}
	}
}
