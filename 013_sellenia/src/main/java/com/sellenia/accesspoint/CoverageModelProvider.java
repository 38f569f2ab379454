package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;

/**
 * Keeps a model of an active map and makes it available for coverage visualization. The model is
 * created on demand and kept until it is invalidated or while it has no map.
 */
public class CoverageModelProvider {

  private final SiteSurveyDomain domain;
  private final FloorManager floorManager;
  private final ActiveMapSelection mapSelection;
  
  private MapCoverageModel cachedModel = null;

  public CoverageModelProvider(
      final SiteSurveyDomain domain, 
      final FloorManager floorManager, 
      final ActiveMapSelection mapSelection) {
    this.domain = domain;
    this.floorManager = floorManager;
    this.mapSelection = mapSelection;
  }
  
  /**
   * Synchronized together with getModel so that an invalidation cannot interleave with a rebuild.
   */
  public synchronized void invalidate() {
    this.cachedModel = null;
  }
  
  public synchronized MapCoverageModel getModel() {
    // A model without a map is rebuilt on every call. A model with a map is kept, even after the
    // selection changes, until invalidate() is called.
    if(cachedModel == null || (cachedModel.hasMap() != true)) {
      // This assumes the selected object is a Map; any other type raises ClassCastException.
      cachedModel = new MapCoverageModel(domain, floorManager, mapSelection.getSelectedObject());
    }
    return cachedModel;
  }
}
