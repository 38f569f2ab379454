/*
 * Contract for a tool that is activated and deactivated, receives positions through inspect,
 * exposes its active state as a JavaFX property and accepts update listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.map.Position;

import javafx.beans.property.BooleanProperty;

public interface PositionSelectionTool {
    void inspect(Position position);

    void activate();

    void deactivate();

    BooleanProperty activeProperty();

    void addUpdateListener(UpdateListener updateListener);

    boolean hasActiveSelection();

}
