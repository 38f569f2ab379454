/*
 * Draws the live spectrum trace and a hover cursor on its own Canvas each JavaFX animation frame.
 * handle takes spectra from a deque shared with a producer, draining faster as the backlog grows.
 * It draws the held spectrum only while the model's graph mode is CURRENT, and clears the canvas
 * otherwise. Three rotating buffers let each frame show the current trace with fading traces of
 * the two frames before it. Hover listeners store the cursor position as fractions of the canvas
 * and, for a view that is not live, redraw the last offline spectrum so that the cursor appears.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;

import java.util.Deque;

import javafx.animation.AnimationTimer;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class SpectrumAnimation extends AnimationTimer {

    private final Color LIVE_COLOR = Color.rgb(0x00, 0x97, 0xE6);

    final Canvas canvas = new Canvas();
    private final InspectorFrequencyView view;
    private final Deque<Spectrum> spectrumFifo;
    private BooleanProperty zoomEnabledProperty;

    /**
     * Pacing accumulator: it grows by a tenth of the queue size each frame and drops by 1 for each
     * spectrum taken.
     */
    private double progress = 0;

    private Spectrum spectrum = null;
    /**
     * True once the canvas has been wiped, so clearSpectrum can skip wiping again on idle frames.
     */
    private boolean cleared = true;

    /**
     * Canvas y of the trace for each pixel column in the newest, previous and oldest frames. A 0
     * means nothing is drawn in that column.
     */
    private double[] yValues1 = null;
    private double[] yValues2 = null;
    private double[] yValues3 = null;
    private double[] offlineYValues = null;

    private boolean showFps = false;
    int frameCounter = 0;
    long millis = 0;
    int fps = 0;

    private Double howerPower = null;
    private double powerPercent;

    /**
     * Treated as Hz by the label code. Its width fraction comes from the interval helper at hover
     * time.
     */
    private Double hoverFrequency = null;
    private double frequencyPercent;

    // for text measuring
    Bounds frequencyBounds = new Text("00.0000 GHz0").getLayoutBounds();
    /**
     * Measured once from sample strings, and used to size and clamp the cursor labels.
     */
    Bounds powerBounds = new Text("0-00 dBm0").getLayoutBounds();

    /**
     * Set on every hover change so that clearSpectrum repaints the cursor on an otherwise idle
     * canvas. drawCursor resets it.
     */
    private boolean drawCursor = false;

    private Spectrum lastOfflineSpectrum = null;

    SpectrumAnimation(InspectorFrequencyView view,
                      Deque<Spectrum> spectrumFifo,
                      BooleanProperty showFps,
                      ObjectProperty<Frequency> hoverFrequency,
                      ObjectProperty<Power> hoverPower,
                      ReadOnlyObjectProperty<InspectorFrequencyIntervalHelper> freqIntervalHelper,
                      BooleanProperty zoomEnabledProperty) {

        this.view = view;
        this.spectrumFifo = spectrumFifo;

        this.zoomEnabledProperty = zoomEnabledProperty;

        // The FPS property may be null, but hoverFrequency and hoverPower must not be, because
        // listeners are added to them unconditionally.
        if (showFps != null) {
            showFps.addListener((observable, oldValue, newValue) -> this.showFps = newValue);
        }

        hoverFrequency.addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                this.frequencyPercent = freqIntervalHelper.get().getRelativePosition(newValue);
                this.hoverFrequency = newValue.getValue();
            } else {
                this.hoverFrequency = null;
            }
            drawCursor = true;
            if (!view.isLiveComponent() && this.lastOfflineSpectrum != null) {
                drawOfflineSpectrum(this.lastOfflineSpectrum);
            }
        });

        hoverPower.addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                this.howerPower = newValue.dBmValue();
                // Maps -95 dBm to 0 and -20 dBm to 1 linearly, so -57.5 dBm gives 0.5. Powers
                // outside that range give fractions outside 0..1, and the line then falls off the
                // canvas.
                this.powerPercent = (this.howerPower - (-95.0)) / (-20.0 - (-95.0));
            } else {
                this.howerPower = null;
            }
            drawCursor = true;
            if (!view.isLiveComponent() && this.lastOfflineSpectrum != null) {
                drawOfflineSpectrum(this.lastOfflineSpectrum);
            }

        });

    }

    @Override
    public void handle(long nowNanos) {
        // Any code that adds to the deque must lock on the same deque for this block to exclude
        // it.
        synchronized (spectrumFifo) {
            if (spectrumFifo.isEmpty()) {
                progress = 0;
                spectrum = null;
            } else {
                // A larger backlog drains faster. With 5 queued, progress goes 0, 0.5, 1.0, and
                // the third frame takes one spectrum and drops progress to 0. With 30 queued the
                // step is 3, and several frames in a row each take one.
                double nextProgress = spectrumFifo.size() / 10.0;
                if (progress > nextProgress) {
                    progress -= 1;
                    Spectrum spectrum = spectrumFifo.poll();
                    if (spectrum != null) {
                        this.spectrum = spectrum;
                    }
                } else {
                    progress += nextProgress;
                }
            }
        }

        // The held spectrum stays between polls and is redrawn every frame until a newer one
        // arrives or the queue empties.
        if (this.spectrum != null && InspectorMode.SpectrumGraphMode.CURRENT.equals(view.getModel().spectrumGraphMode().get())) {
            drawLiveSpectrum(spectrum);
        } else {
            clearSpectrum();
        }
    }

    private void drawLiveSpectrum(Spectrum spectrum) {
        long now = System.currentTimeMillis();
        // Publishes the frames counted in each one-second step. After a gap of more than two
        // seconds the counter restarts and shows 0 until a full second passes.
        if (now - millis > 2000) {
            millis = now;
            frameCounter = 0;
            fps = 0;
        } else {
            frameCounter++;
            if (now - millis > 1000) {
                millis += 1000;
                fps = frameCounter;
                frameCounter = 0;
            }
        }

        GraphicsContext g = canvas.getGraphicsContext2D();
        g.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

        if (showFps) {
            g.setTextBaseline(VPos.TOP);
            g.setTextAlign(TextAlignment.LEFT);
            g.setFill(Color.YELLOWGREEN);
            g.fillText(" fps=" + fps, 0, 0);
        }

        cleared = false;

        // The buffers only grow. Reallocating zeroes all three, so the trail starts over after the
        // canvas widens.
        if (yValues1 == null || canvas.getWidth() > yValues1.length) {
            yValues1 = new double[(int) canvas.getWidth()];
            yValues2 = new double[(int) canvas.getWidth()];
            yValues3 = new double[(int) canvas.getWidth()];
        }

        // Reuses the oldest array for the new trace and moves the other two back one place.
        double[] tmpValues = yValues3;
        yValues3 = yValues2;
        yValues2 = yValues1;
        yValues1 = tmpValues;
        view.prepareSpectrumForCanvas(canvas.getWidth(), canvas.getHeight(), spectrum, yValues1);

        g.setFill(LIVE_COLOR);
        for (int i = 0; i < yValues1.length; i++) {
            if (yValues1[i] != 0) {
                // Draw each pixel
                g.fillRect(i, yValues1[i], 1, 2);
                // If the previous frame also has a point, it is drawn with a 0.3-alpha bar joining
                // it to the new point. The oldest point is added at 0.5 alpha, and alpha is reset
                // to 1 before the next column.
                if (yValues2[i] != 0) {
                    g.fillRect(i, yValues2[i], 1, 2);
                    g.setGlobalAlpha(0.3);
                    g.fillRect(i, Math.min(yValues2[i], yValues1[i]), 1, Math.abs(yValues2[i] - yValues1[i]));
                    if (yValues3[i] != 0) {
                        g.setGlobalAlpha(0.5);
                        g.fillRect(i, yValues3[i], 1, 2);
                    }
                    g.setGlobalAlpha(1.0);
                }
            }
        }

        drawCursor();
    }

    void clearSpectrum() {
        // Wipes only when something was drawn or a cursor change is pending, so idle frames do
        // nothing. Setting drawCursor makes the cursor come back after the wipe.
        if (!cleared || drawCursor) {
            GraphicsContext g = canvas.getGraphicsContext2D();
            g.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
            cleared = true;
            drawCursor = true;
        }

        if (drawCursor) {
            drawCursor();
        }
    }

    public void drawOfflineSpectrum(Spectrum spectrum) {
        cleared = false;
        GraphicsContext g = canvas.getGraphicsContext2D();

        if (offlineYValues == null || canvas.getWidth() > offlineYValues.length) {
            offlineYValues = new double[(int) canvas.getWidth()];
        }
        view.prepareSpectrumForCanvas(canvas.getWidth(), canvas.getHeight(), spectrum, offlineYValues);

        g.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setFill(LIVE_COLOR);
        for (int i = 0; i < offlineYValues.length; i++) {
            if (offlineYValues[i] != 0) {
                g.fillRect(i, offlineYValues[i], 1, 2);
            }
        }

        // Kept so that the hover listeners can redraw this spectrum under the new cursor.
        lastOfflineSpectrum = spectrum;

        drawCursor();
    }

    private void drawCursor() {
        // When zoom is enabled nothing is drawn, but the pending flag is still cleared below.
        if (!zoomEnabledProperty.get()) {
            GraphicsContext gc = canvas.getGraphicsContext2D();

            // Both lines are drawn before the labels, so the labels sit on top of them.
            if (hoverFrequency != null) {
                double x = this.frequencyPercent * canvas.getWidth();
                gc.setStroke(InspectorStyle.HOVER_COLOR);
                gc.strokeLine(x, 0, x, canvas.getHeight());
            }

            if (howerPower != null) {
                double y = (1 - this.powerPercent) * canvas.getHeight();
                gc.setStroke(InspectorStyle.HOVER_COLOR);
                gc.strokeLine(0, y, canvas.getWidth(), y);
            }

            if (hoverFrequency != null) {
                double x = this.frequencyPercent * canvas.getWidth();
                double halfWidth = frequencyBounds.getWidth() / 2;
                // Only the label is clamped, so its pill stays whole inside the canvas while the
                // line keeps the true x. A hover at 2.412e9 Hz prints "2.4120 GHz".
                if (x < halfWidth) {
                    x = halfWidth;
                }
                if (x > canvas.getWidth() - halfWidth) {
                    x = canvas.getWidth() - halfWidth;
                }

                gc.setFont(InspectorStyle.MEDIUM_FONT);
                gc.setFill(InspectorStyle.HOVER_COLOR);
                gc.setTextBaseline(VPos.TOP);
                gc.setTextAlign(TextAlignment.CENTER);
                gc.fillRoundRect(x - frequencyBounds.getCenterX(), 0, frequencyBounds.getWidth(), frequencyBounds.getHeight(), frequencyBounds.getHeight(),
                        frequencyBounds.getHeight());
                gc.setFill(Color.WHITE);
                gc.fillText(String.format("%1.4f GHz", hoverFrequency * 1E-9), x, 0);
            }

            if (howerPower != null) {
                double y = (1 - this.powerPercent) * canvas.getHeight();
                double halfHeight = powerBounds.getHeight() / 2;
                if (y < halfHeight) {
                    y = halfHeight;
                }
                if (y > canvas.getHeight() - halfHeight) {
                    y = canvas.getHeight() - halfHeight;
                }

                gc.setFont(InspectorStyle.MEDIUM_FONT);
                gc.setFill(InspectorStyle.HOVER_COLOR);
                gc.setTextBaseline(VPos.TOP);
                gc.setTextAlign(TextAlignment.CENTER);
                gc.fillRoundRect(canvas.getWidth() - powerBounds.getWidth(), y - powerBounds.getHeight() / 2, powerBounds.getWidth(), powerBounds.getHeight(),
                        powerBounds.getHeight(), powerBounds.getHeight());
                gc.setFill(Color.WHITE);
                // Math.round rounds halves up, so -57.5 dBm prints as "-57 dBm". The pill is
                // aligned to the canvas's right edge.
                gc.fillText(String.format("%2d dBm", Math.round(howerPower)), canvas.getWidth() - powerBounds.getWidth() / 2, y - powerBounds.getHeight() / 2);
            }
        }
        drawCursor = false;
    }

}
