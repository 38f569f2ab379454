package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * An interface defining controller methods related
 * to a map object.
 */
public interface MapController {

    /**
     * Creates a new map.
     *
     * @param windowContext The context for the messages
     * @param start The starting directory to navigate to.
     * @param callback Callback object
     */
    void newMap(Optional<WindowContext> windowContext, File start, CommandCallback<Map> callback);

    /**
     *Selects map as the active map
     *
     * @param map Map to select
     */
    void selectMap(Map map);

    /**
     * Removes the currently active map.
     */
    void removeActiveMap();

    /**
     * Duplicates a map.
     *
     * @param original The original map that will be copied.
     * @return A duplicate map of the passed one.
     * @throws RecordNotFoundException
     * @throws IOException
     * @throws UnknownImageFormatException
     * @throws ImageLoaderException
     * @throws ImageManagerException
     */
    Map duplicateMap(Map original) throws UnknownImageFormatException, RecordNotFoundException, IOException,
            ImageLoaderException, ImageManagerException;

    /**
     * Changes the currently selected map image
     *
     * @param windowContext The context for the messages
     * @param start Where to start navigating file system
     * @param callback Callback object
     */
    void changeMapImage(Optional<WindowContext> windowContext, File start, CommandCallback<Map> callback);

	/**
	 * Builds a map from a WcsFloor; declares IOException.
	 */
	Map importMapFrom(WcsFloor airmagnetFloor) throws IOException;

    /**
     * The selection that holds the currently active map.
     */
    ActiveMapSelection getActiveMapSelection();

	/**
	 * The repository holding all maps of the project.
	 */
	MapRepository getMapRepository();

	/**
	 * Sets the heatmap system the controller works with.
	 */
	void setHeatmapSystem(HeatmapSystem heatmapSystem);

    /**
     * Starts an analytics usage task identified by the given string.
     */
    void startAnalyticsUsageTask(String s);

    /**
     * Ends an analytics usage task identified by the given string.
     */
    void endAnalyticsUsageTask(String s);

    /**
     * Records one analytics usage event built from the three strings.
     */
    void trackUsageForAnalytics(String s, String s2, String s3);
}
