/*
 * A MapController in which each method does nothing or returns a fixed value: null, false, or a
 * new empty-named DefaultMap from importMapFrom. It keeps no state and has no side effects, so any
 * code that uses it gets inert answers. Calls such as newMap, changeMapImage and selectMap never
 * invoke a callback and never change anything.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.MapController;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class DummyMapService implements MapController {

    @Override
    public void removeActiveMap() {

    }

    /**
     * Returns null whatever stream is given, and never reads the stream.
     */
    public Map newMap(String name, InputStream imageStream) throws IOException, ImageManagerException, ImageLoaderException {
        return null;
    }

    @Override
    public void newMap(Optional<WindowContext> parent, File file, CommandCallback<Map> callback) {

    }

    @Override
    public Map importMapFrom(WcsFloor parsedFloor) throws IOException {
        // Returns a new non-null map on each call and ignores the parsed floor, so a caller that
        // stores the result into a mapping gets a usable object, not null.
        return new DefaultMap("");
    }

    @Override
    public MapRepository getMapRepository() {
        // Returns null, so callers must not dereference the repository or the selection from this
        // service.
        return null;
    }

    @Override
    public ActiveMapSelection getActiveMapSelection() {
        return null;
    }

    @Override
    public Map duplicateMap(Map mapToDuplicateFrom) throws UnknownImageFormatException, RecordNotFoundException,
            IOException, ImageLoaderException, ImageManagerException {
        return null;
    }

    @Override
    public void changeMapImage(Optional<WindowContext> parent, File file, CommandCallback<Map> callback) {

    }

    public CADImportController getCadImportController() {
        return null;
    }

    /**
     * Both file checks return false for every file, null included, so no file is ever treated as
     * CAD or PDF.
     */
    public boolean isCADFile(File file) {
        return false;
    }

    @Override
    public void setHeatmapSystem(HeatmapSystem heatmapSystem) {

    }

    public boolean isPDFFile(File file) {
        return false;
    }

    @Override
    public void selectMap(Map map) {

    }

    @Override
    public void startAnalyticsUsageTask(String s) {

    }

    @Override
    public void endAnalyticsUsageTask(String s) {

    }

    @Override
    public void trackUsageForAnalytics(String s, String s1, String s2) {

    }
}
