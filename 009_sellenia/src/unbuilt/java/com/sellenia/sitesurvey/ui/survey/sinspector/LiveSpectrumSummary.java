/*
 * Paints a time-scrolling picture of the live spectrum by copying slices of an image that
 * LiveSpectrum keeps per band. For each visible frequency interval, renderTo maps the frequencies
 * to image columns over the band's full range and to canvas columns through the inherited interval
 * helper. The image is drawn in two vertical pieces, so the wrap point moves down through it once
 * per duration. Pushed spectra and resets are ignored, and only the time window from setResolution
 * is kept.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveSpectrumSummary extends InspectorSpectrumSummary {

    private static final Logger LOGGER = LoggerFactory.getLogger(LiveSpectrumSummary.class);

    private final int width;
    private LiveSpectrum liveSpectrum;

    public LiveSpectrumSummary(FrequencyBand band, ObjectProperty<FrequencyInterval> visibleInterval, LiveSpectrum liveSpectrum) {
        super(band, visibleInterval);
        this.liveSpectrum = liveSpectrum;
        if (liveSpectrum != null) {
            // Width in pixels of the band's image. It stays 0 without a LiveSpectrum, and renderTo
            // then returns early.
            this.width = liveSpectrum.getWidth(band);
        } else {
            this.width = 0;
        }

    }

    @Override
    public void renderTo(GraphicsContext gc, double width, double height, boolean rotate90, RenderContext context) {
        List<FrequencyInterval> intervalList = freqIntervalHelper.getIntervals();
        if (intervalList == null || liveSpectrum == null) {
            return;
        }

        long now = System.currentTimeMillis();

        gc.save();

        gc.setImageSmoothing(true);
        // Turns the frequency axis vertical, then swaps width and height so the code below still
        // treats width as the frequency axis.
        if (rotate90) {
            gc.translate(width, height);
            gc.rotate(-90);
            gc.scale(1, -1);
            double tmp = width;
            width = height;
            height = tmp;
        }

        WritableImage pictureOfCurrentSpectrum = liveSpectrum.getImage(band, duration);
        for (FrequencyInterval interval : intervalList) {
            double vert = 2;
            double left = interval.low().getValue();
            double right = interval.high().getValue();
            final double intervalLeft = LiveSpectrum.intervals.get(band).low().getValue();
            final double intervalRight = LiveSpectrum.intervals.get(band).high().getValue();

            // Example: a band from 2400 to 2500, an interval from 2420 to 2440 and an image 1000
            // wide give srcX 200 and srcW 200.
            double srcX  = this.width * (left - intervalLeft) / (intervalRight - intervalLeft);
            // Wraps over the image's 180 rows once per duration, offset by vert. With duration
            // 10000 and now % duration at 2500, srcY is 180 - 45 + 2 = 137 and srcH is 43, which
            // is drawn at 43/178 of the height.
            double srcY = 180 - (now % duration) * 180.0 / duration + vert;
            double srcW = this.width * (right - left) / (intervalRight - intervalLeft);
            double srcH = 180 - srcY;

            // left
            double dstX = this.freqIntervalHelper.getRelativePosition(left) * width;
            // top
            double dstY = 0;
            double dstW = freqIntervalHelper.getRelativePosition(right) * width - dstX;
            double dstH = srcH / (180 - vert) * height;
            if (srcH > 0) {
                gc.drawImage(pictureOfCurrentSpectrum, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
            }

            // Takes srcY - vert rows from the image's top (135 in the example above) and places
            // them below the first piece, so the two draws fill the full height as one strip.
            srcH = srcY - vert;
            srcY = 0;
            dstY = dstH;
            dstH = height - dstH;
            if (srcH > 0) {
                gc.drawImage(pictureOfCurrentSpectrum, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
            }
        }

        // Undoes the rotation so later painters on this context are unaffected.
        gc.restore();
    }

    @Override
    public void pushSpectrum(Spectrum spectrum, Optional<Runnable> callback) {
    }

    @Override
    public void setResolution(int width, int height, long timeWindow) {
        // renderTo uses duration as a long modulus, so a timeWindow of 0 makes it throw
        // ArithmeticException.
        duration = timeWindow;
    }

    @Override
    public void reset() {
    }

    @Override
    public void updateFromTime(long value) {
        // The time value is not used; listeners are only told that the summary changed.
        this.summaryUpdated.stateUpdated();
    }

}
