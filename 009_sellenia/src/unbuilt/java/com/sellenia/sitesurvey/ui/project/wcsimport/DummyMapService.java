/*
 * MapService whose methods have no effect: every void method has an empty body, the lookups return
 * null or false, and importMapFrom returns a new DefaultMap without reading the floor. Code given
 * this service gets neither side effects nor real data from it.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.MapService;
import com.sellenia.support.MapCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class DummyMapService implements MapService {
  
  @Override
  public void startAnalyticsUsageTask(String taskName) {    
  }

  @Override
  public void endAnalyticsUsageTask(String taskName) {
  }

  @Override
  public void setHeatmapSystem(HeatmapSystem heatmapSystem) {
  }

  @Override
  public void removeActiveMap() {
  }

  @Override
  public void changeMapImage(Optional<WindowContext> windowContext, File mapFile, MapCallback<Map> callback) {
  }

  public CADImportController getCadImportController() {
    return null;
  }

  @Override
  public void selectMap(Map map) {
  }

  public boolean isPDFFile(File file) {
    return false;
  }

  public boolean isCADFile(File file) {
    return false;
  }

  @Override
  public Map duplicateMap(Map map) {
    // Callers receive null rather than a copy, so any use of the result must handle null.
    return null;
  }

  public Map newMap(String id, InputStream inputStream) throws IOException, ImageManagerException, ImageLoaderException {
    return null;
  }

  @Override
  public void newMap(Optional<WindowContext> windowContext, File file, MapCallback<Map> callback) {
  }

  /**
   * The declared IOException is never thrown, and each call returns a distinct new map while
   * leaving the floor argument unused.
   */
  @Override
  public Map importMapFrom(WcsFloor floor) throws IOException {
    return new DefaultMap("");
  }

  @Override
  public MapRepository getMapRepository() {
    // This also returns null, so code that reaches the repository or the active selection through
    // this service must tolerate null.
    return null;
  }

  @Override
  public ActiveMapSelection getActiveMapSelection() {
    return null;
  }

  @Override
  public void trackUsageForAnalytics(String s, String s1, String s2) {
    
  }
}
