/*
 * Implements every AccessPointToolBehaviour callback as an empty method; it is the instance
 * exposed as AccessPointToolBehaviour.NONE.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.model.map.Position;

class NoOpAccessPointToolBehaviour implements AccessPointToolBehaviour {

  @Override
  public void mouseMoved(final Position pos) {

  }

  @Override
  public void mouseExited(final Position pos) {

  }

  @Override
  public void startDragging(final AccessPoint accessPoint) {

  }

  @Override
  public void completeDragging(final AccessPoint accessPoint) {

  }

}
