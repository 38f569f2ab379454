/*
 * Receives positions as a PositionSink and moves the tracking marker in a TrackingView, reloading
 * the map image only when the new position is not included in the current position's map. Requests
 * to show the view, warn that no scanning device is present or report a tracking problem are
 * passed straight to the view.
 */
package com.sellenia.sitesurvey.ui.tracking;

import com.sellenia.sitesurvey.tracking.PositionSink;
import com.sellenia.sitesurvey.tracking.TrackingPresenter;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

public class DefaultTrackingPresenter implements PositionSink, TrackingPresenter {

    private final TrackingView view;
    /**
     * Starts as NullPosition, so the first setPosition asks the NullPosition's map whether it
     * includes the new position.
     */
    private Position currentPosition = NullPosition.INSTANCE;

    public DefaultTrackingPresenter(TrackingView view) {
        this.view = view;
    }

    public void setPosition(Position position) {
        // Reloading the image is skipped while the position stays within the current map, so only
        // the marker moves.
        if (!currentPosition.getMap().includes(position)) {
            view.updateMap(position.getMap().getImageResource());
        }
        view.update(position.getPoint());
        // Stored after the view is updated, so the next comparison is made against the map just
        // shown.
        currentPosition = position;
    }

    public void push(Position position) {
        setPosition(position);
    }

    public void showTrackingView() {
        view.setVisible(true);
    }
    
    public void showNoScanningDevicePresentWarning() {
        view.showNoScanningDevicePresentWarning();
    }
    
    public void showProblemReport() {
        view.showProblemReport();
    }

}
