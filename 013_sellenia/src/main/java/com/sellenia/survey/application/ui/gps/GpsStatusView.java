/*
 * Shows one label that carries either a receiver-status warning or the latest GPS point
 * description, and restarts the GPS run on request. The constructor subscribes to receiver status
 * changes and runs the status check once right away, so the label starts out matching the current
 * status. Each later status change clears the label when the status is OK and otherwise writes the
 * status display name. Points are written only while the status is OK, so a warning stays visible
 * until the receiver recovers. Every label write goes through JavaFXUtil.runLaterInJfxThread.
 */
package com.sellenia.survey.application.ui.gps;

import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.gps.GpsReceiverStatus;
import com.sellenia.sitesurvey.gps.GpsReceiverStatusController;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class GpsStatusView {
    private final GpsReceiverStatusController gpsReceiverStatusController;
    private final GpsRunStatusController gpsRunStatusController;
    private final Label coordinateOrWarningLabel;
    private final List<Node> nodes;

    public GpsStatusView(GpsReceiverStatusController gpsReceiverStatusController, GpsRunStatusController gpsRunStatusController) {
        this.gpsReceiverStatusController = gpsReceiverStatusController;
        this.gpsRunStatusController = gpsRunStatusController;
        // The label is created before the listener is registered on the next line, because the
        // status check that runs immediately schedules a write to it.
        this.coordinateOrWarningLabel = new Label();
        updateStatusWarningWhenStatusChanges(gpsReceiverStatusController);
        this.nodes = new ArrayList<>();
        this.nodes.add(coordinateOrWarningLabel);
    }

    /**
     * When already running: stop, schedule a blank label so the previous point or warning does not
     * linger, then start again. Otherwise it only starts.
     */
    public void startGps() {
        if (gpsRunStatusController.isRunning()) {
            gpsRunStatusController.stop();
            JavaFXUtil.runLaterInJfxThread(() -> {
                coordinateOrWarningLabel.setText("");
            });
            gpsRunStatusController.start();
        } else {
            gpsRunStatusController.start();
        }
    }

    private void updateStatusWarningWhenStatusChanges(GpsReceiverStatusController gpsReceiverStatusController) {
        gpsReceiverStatusController.addStatusListener(() -> updateStatusWarning());
        updateStatusWarning();
    }

    private void updateStatusWarning() {
        GpsReceiverStatus gpsReceiverStatus = this.gpsReceiverStatusController.getStatus();
        if (gpsReceiverStatus.equals(GpsReceiverStatus.OK)) {
            clearStatusWarning();
        } else {
            setStatusWarning(gpsReceiverStatus);
        }
    }

    private void setStatusWarning(GpsReceiverStatus status) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            coordinateOrWarningLabel.setText(status.getDisplayName());
        });
    }

    private void clearStatusWarning() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            coordinateOrWarningLabel.setText("");
        });
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public Label getCoordinateOrWarningLabel() {
        return coordinateOrWarningLabel;
    }

    /**
     * Ignored when the receiver status is anything but OK, which keeps the warning text from being
     * replaced by a coordinate.
     */
    public void displayGpsPoint(GpsPoint point) {
        if (this.gpsReceiverStatusController.getStatus().equals(GpsReceiverStatus.OK)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                coordinateOrWarningLabel.setText(point.getDescription());
            });
        }
    }

    public GpsReceiverStatusController getGpsReceiverStatusController() {
        return gpsReceiverStatusController;
    }
}
