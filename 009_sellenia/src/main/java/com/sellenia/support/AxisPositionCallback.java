/*
 * Callback interface whose single method receives the chosen Position.
 */
package com.sellenia.support;

import com.sellenia.survey.model.map.Position;

public interface AxisPositionCallback {

    void onPositionChosen(Position position);

}
