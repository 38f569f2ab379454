/*
 * Callbacks that an access point tool forwards pointer moves, pointer exit, and the start and end
 * of dragging an access point to; NONE supplies an instance that ignores all four.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.model.map.Position;

public interface AccessPointToolBehaviour {

  void mouseMoved(Position pos);

  void mouseExited(Position pos);

  void startDragging(AccessPoint accessPoint);

  void completeDragging(AccessPoint accessPoint);

  public static AccessPointToolBehaviour NONE = new NoOpAccessPointToolBehaviour();
}
