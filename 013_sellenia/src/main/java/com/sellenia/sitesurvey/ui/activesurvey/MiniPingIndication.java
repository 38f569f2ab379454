package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.sitesurvey.ui.device.ScannerStatus;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * The mini ping indication of the active survey: the mode (ping, throughput, disabled) as its name,
 * the newest result as its value and a bar chart of the results of the last
 * MiniActiveSurveyModel.SHOW_HISTORY_IN_MILLIS, scaled to the model's range limit. While the model
 * has a warning, or the active survey is disabled, only the name is shown; PingTooltip tells the
 * warning.
 */
class MiniPingIndication extends IndicationBase {

    private final MiniActiveSurveyModel model;

    MiniPingIndication(MiniActiveSurveyModel model) {
        super(Indication.PING);
        this.model = model;
        update();
    }

    /**
     * The model is read and the panes are changed on the JavaFX thread.
     */
    void update() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String name = getName();
            String notification = model.notificationProperty().getValue();
            if ((notification != null && !notification.isEmpty()) || ScannerStatus.DISABLED.toString().equals(name)) {
                showName(name, null);
                return;
            }
            Set<String> visible = copyKeySet();
            List<ActiveSurveyResult> results = new ArrayList<>(model.getResults());
            String value = NO_VALUE;
            String unit = "";
            if (!results.isEmpty() && results.get(results.size() - 1).getResultString() != null) {
                // The result strings are "<value> <unit>", e.g. "12 ms" or "2.9 Mbit".
                String resultString = results.get(results.size() - 1).getResultString();
                int space = resultString.lastIndexOf(' ');
                value = space < 0 ? resultString : resultString.substring(0, space);
                unit = space < 0 ? "" : resultString.substring(space + 1);
            }
            IndicationShow show = getOrMake(name, value, unit, -1, Optional.of("999.9"));
            paintResults(show.getOrMakeGraphicsContext(CANVAS_WIDTH, CANVAS_HEIGHT), results);
            visible.remove(name);
            visible.forEach(this::removePane);
        });
    }

    private String getName() {
        String mode = model.activeSurveyModeStringProperty().getValue();
        return mode != null ? mode : ScannerStatus.DISABLED.toString();
    }

    /**
     * One bar per result at its time in the window; a result without a value (no reply, failed
     * test) is a full-height bar in its color.
     */
    private void paintResults(GraphicsContext gc, List<ActiveSurveyResult> results) {
        gc.clearRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        double rangeLimit = model.getRangeLimit().get();
        long start = System.currentTimeMillis() - MiniActiveSurveyModel.SHOW_HISTORY_IN_MILLIS;
        for (ActiveSurveyResult result : results) {
            long time = result.getTimestamp() - start;
            if (time < 0 || time > MiniActiveSurveyModel.SHOW_HISTORY_IN_MILLIS) {
                continue;
            }
            double x = ((double) time / MiniActiveSurveyModel.SHOW_HISTORY_IN_MILLIS) * (CANVAS_WIDTH - 2);
            double height = Double.isNaN(result.getResult()) || rangeLimit <= 0
                    ? CANVAS_HEIGHT
                    : Math.max(1, Math.min(CANVAS_HEIGHT, result.getResult() / rangeLimit * CANVAS_HEIGHT));
            gc.setFill(result.getFxColor() != null ? result.getFxColor() : Color.web(GRAY_COLOR_HEX));
            gc.fillRect(x, CANVAS_HEIGHT - height, 2, height);
        }
    }
}
