/*
 * Contract for map management: creating a map from an image file and replacing a map's image
 * report through a MapCallback instead of returning a value, while duplication and import return
 * the Map and throw checked exceptions. It also selects or removes the active map, exposes the
 * active selection and the repository, takes a HeatmapSystem, and records analytics usage as named
 * tasks with start and end calls plus category, action and label events.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

public interface MapService {

	public void newMap(Optional<WindowContext> parent, File imageFile, MapCallback<Map> callback);
        
      	public void selectMap(Map map);

	void removeActiveMap();
	
	public Map duplicateMap(Map map) throws IOException, ImageLoaderException, 
				ImageManagerException;
	
	public void changeMapImage(final Optional<WindowContext> windowContext, final File imageFile, 
			final MapCallback<Map> callback);

	
	public Map importMapFrom(WcsFloor floor) throws IOException;
        
	public ActiveMapSelection getActiveMapSelection();
        
        public MapRepository getMapRepository();

	void setHeatmapSystem(HeatmapSystem heatmapSystem);

	void startAnalyticsUsageTask(String taskName);

	void endAnalyticsUsageTask(String taskName);

	void trackUsageForAnalytics(String category, String action, String label);
	
}
