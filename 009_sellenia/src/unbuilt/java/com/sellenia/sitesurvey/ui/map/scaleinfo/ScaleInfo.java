/*
 * Decides whether the scale warning shows and what it says, reading the selected map on each call
 * rather than caching it.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;

public class ScaleInfo {

  private final ActiveMapSelection activeMapSelection;

  public ScaleInfo(ActiveMapSelection activeMapSelection) {
    this.activeMapSelection = activeMapSelection;
  }

  public boolean isEnabled() {
    return isNewMapRequired() || isScaleRequired();
  }

  public String getText() {
    // The missing-map check runs first, so with NullMap selected the NoMaps text wins over
    // NoScale; null is returned when neither applies.
    if (isNewMapRequired()) {
      return Messages.getString("ScaleInfo.NoMaps");
    }
    if (isScaleRequired()) {
      return Messages.getString("ScaleInfo.NoScale");
    }
    return null;
  }

  private boolean isScaleRequired() {
    return NullScale.getInstance().equals(getActiveMap().getScale());
  }

  private Map getActiveMap() {
    // The cast assumes the selection always holds a Map.
    return (Map) activeMapSelection.getSelectedObject();
  }

  public boolean isNewMapRequired() {
    return NullMap.INSTANCE.equals(getActiveMap());
  }
}
