/*
 * Callback that receives a single Position through accept.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.map.Position;

public interface PositionCallback {

  void accept(Position position);

}
