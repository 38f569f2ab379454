package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.locale.Messages;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.ui.requirements.MiniConstants;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorFrequencyIntervalHelper;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorUtils;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Manager for current signal spectrum. Responsible for collecting latest
 * spectrum from spectrum scanner and providing currently available data to get
 * painted.
 *
 */
public class SpectrumCurrentView {

    /**
     * Frequency bands defined to paint current spectrum.
     */
    static final FrequencyBand[] BANDS = new FrequencyBand[] { FrequencyBand.TWO, FrequencyBand.FIVE };

    /**
     * Color of the spectrum band separators.
     */
    static final Color BAND_SEPARATOR_COLOR = Color.LIGHTGRAY;

    /**
     * dBm level corresponding to minimum color band.
     */
    private final static double LOW_EDGE_DBM = -105d;
    /**
     * dBm level corresponding to maximum color band.
     */
    private final static double HI_EDGE_DBM = -40d;

    /**
     * Color palette for signal strength.
     */
    final static Color[] color = new Color[17];
    /**
     * Minimum update interval.
     */
    private static final int UPDATE_INTERVAL_MS = 400;

    /**
     * Timeout period for spectrum.
     */
    private static final int TIMEOUT_INTERVAL_MS = 3000;

    /**
     * Gap reserved between band areas. It also offsets every bar's x position and trims the bottom
     * of the separator lines.
     */
    private static final int BAND_SEPARATOR_WIDTH_PX = 3;

    static {
        // Entries run from the weakest level (index 0) to the strongest (index 16). The count must
        // stay equal to the array length of 17.
        int ix = 0;
        color[ix++] = Color.rgb(218, 237, 209);
        color[ix++] = Color.rgb(169, 213, 147);
        color[ix++] = Color.rgb(119, 188, 85);
        color[ix++] = Color.rgb(94, 172, 38);
        color[ix++] = Color.rgb(140, 182, 39);
        color[ix++] = Color.rgb(186, 191, 39);
        color[ix++] = Color.rgb(232, 201, 40);
        color[ix++] = Color.rgb(246, 160, 31);
        color[ix++] = Color.rgb(250, 102, 20);
        color[ix++] = Color.rgb(253, 43, 9);
        color[ix++] = Color.rgb(251, 2, 2);
        color[ix++] = Color.rgb(235, 10, 10);
        color[ix++] = Color.rgb(220, 19, 19);
        color[ix++] = Color.rgb(204, 27, 27);
        color[ix++] = Color.rgb(179, 25, 25);
        color[ix++] = Color.rgb(150, 21, 21);
        color[ix++] = Color.rgb(121, 16, 16);
    }

    /**
     * Latest spectrum.
     */
    Map<FrequencyBand, Spectrum> latestSpectrum = new HashMap<>();

    /**
     * Last update time in milliseconds.
     */
    private Map<FrequencyBand, Long> lastUpdateMs = new HashMap<>();

    /**
     * TimeSource to use for determining which spectrum is most recent.
     */
    private final TimeSource timeSource;
    /**
     * Manager for live spectrum data.
     */
    private final LiveSpectrum liveSpectrum;

    /**
     * Creates a new spectrum manager.
     *
     * @param timeSource   {@link TimeSource} to use
     */
    public SpectrumCurrentView(TimeSource timeSource) {
        this.timeSource = timeSource;
        liveSpectrum = new LiveSpectrum();
    }

    /**
     * Callback when a new spectrum has arrived to use for paint data.
     *
     * @param spectrum  latest spectrum
     * @return  {@code true} if spectrum was updated, {@code false} if update
       should not be executed yet.
     */
    public boolean newSpectrum(Spectrum spectrum) {
        // Returns after the first band that is due. One spectrum therefore updates at most one
        // band per call, and any other band waits for a later spectrum.
        for (FrequencyBand fBand : SInspectorUtils.getFrequencyBands(spectrum)) {
            if (shouldSpectrumBeUpdated(fBand)) {
                // The timestamp is recorded at once on the calling thread, so throttling holds
                // even before the JavaFX thread stores the spectrum.
                lastUpdateMs.put(fBand,
                                 timeSource.now()
                                     .asJavaUtilDate()
                                     .getTime());
                // The map is written on the JavaFX thread, the same thread painting reads it from.
                JavaFXUtil.runLaterInJfxThread(
                    () -> latestSpectrum.put(fBand, spectrum));
                return true;
            }
        }
        return false;
    }

    /**
     * Bands that have a stored spectrum whose sweep ended no more than TIMEOUT_INTERVAL_MS ago.
     */
    public Set<FrequencyBand> getUpToDateBands() {
        Set<FrequencyBand> freqs = new HashSet<>();
        for (FrequencyBand freq : latestSpectrum.keySet()) {
            if (!hasSpectrumTimedOut(freq)) {
                freqs.add(freq);
            }
        }
        return freqs;
    }

    /**
     * Verifies if the spectrum can be updated. Spectrum cannot be updated if
     * enough time has not been elapsed from the previous update.
     *
     * @param band  band to check
     * @return  {@code true} if spectrum can get updated, {@code false} if too
                early to update.
     */
    private boolean shouldSpectrumBeUpdated(FrequencyBand band) {

        long currentMs = timeSource.now()
            .asJavaUtilDate()
            .getTime();
        // The first spectrum for a band is always accepted. The comparison is strict, so exactly
        // 400 ms after the last update is still too early.
        boolean shouldUpdate = ((!lastUpdateMs.containsKey(band))
            || (currentMs - lastUpdateMs.get(band)) > UPDATE_INTERVAL_MS);
        return shouldUpdate;
    }

    /**
     * Verifies if the spectrum has timed out and should not be used anymore.
     *
     * @param band  band to check for timeout
     *
     * @return {@code true} if the spectrum has timed out
     */
    boolean hasSpectrumTimedOut(FrequencyBand band) {
        Spectrum spectrum = latestSpectrum.get(band);
        if (spectrum == null)
            return true;
        // Age is measured from the sweep end, not from when the spectrum was stored. With now
        // 10000 and sweep end 6500, 3500 > 3000 means it has timed out.
        return (timeSource.now()
            .asJavaUtilDate()
            .getTime()
            - spectrum.getSweepEnd().getTime()) > TIMEOUT_INTERVAL_MS;
    }

    /**
     * Returns the {@link LiveSpectrum} related to this live spectrum manager.
     * @return  the live spectrum manager
     */
    public LiveSpectrum getLiveSpectrum() {
        return liveSpectrum;
    }

    /**
     * Class to paint the live spectrum. Gets the latest spectrum data from
     * the enclosing {@link SpectrumCurrentView}.
     *
     */
    public class LiveSpectrum {

        /**
         * Paints the spectrum.
         *
         * @param gc a graphics context
         * @param width the width to paint
         * @param height the height to paint
         */
        public void paint(GraphicsContext gc, int width, int height) {
            if (width == 0 || height == 0) {
                return;
            }
            gc.clearRect(0d, 0d, width, height);
            // Always either 0 or BANDS.length, so when any band is live the layout keeps a slot
            // for every band.
            int bandCount = getBandCount();
            if (bandCount == 0) {
                gc.setFill(MiniConstants.MESSAGE_FILL_COLOR);
                gc.setFont(MiniConstants.VALUE_FONT);
                gc.fillText(Messages.getString("SpectrumCurrentView.NoSpectrum"), 10, height / 2d);
                return;
            }
            double width4band;
            if (bandCount == 1) {
                width4band = width;
            } else {
                // This is integer arithmetic before the assignment. Width 804 with two bands gives
                // (804 - 3) / 2 = 400, dropping the remainder.
                width4band = (width - (BAND_SEPARATOR_WIDTH_PX * (bandCount - 1))) / bandCount;
            }
            // With width4band 400 this is 397, the drawable width of one band.
            double wordWidth = width4band - BAND_SEPARATOR_WIDTH_PX;
            double drawHeight = height;
            double x = 0;
            int bandIx = -1;
            for (FrequencyBand band : BANDS) {
                ++bandIx;
                // A timed-out band still takes its slot, so the bands after it keep their
                // position.
                if (hasSpectrumTimedOut(band)) {
                    // skip this band
                    x += wordWidth;
                    // Separators go only between bands, never after the last one.
                    if (bandIx < bandCount - 1) {
                        // Paint separator
                        x += BAND_SEPARATOR_WIDTH_PX;
                        gc.setFill(BAND_SEPARATOR_COLOR);
                        // A 1 px line drawn just right of x, stopping BAND_SEPARATOR_WIDTH_PX
                        // short of the bottom.
                        gc.fillRect(x + 1d, (height - drawHeight), 1d,
                            drawHeight - BAND_SEPARATOR_WIDTH_PX);
                    }
                    continue;
                }
                Rectangle frame = new Rectangle(x, height - drawHeight, wordWidth,
                    drawHeight);
                SInspectorFrequencyIntervalHelper fiHelper = new SInspectorFrequencyIntervalHelper(
                    SInspectorUtils.getFrequencyIntervalsByBand(band, Optional.empty()));

                // The stored spectrum may hold parts from other bands, so each part is filtered by
                // band.
                List<SpectrumPart> parts = latestSpectrum.get(band).getParts();
                for (SpectrumPart part : parts) {
                    if (!SInspectorUtils.isOnBand(part, band)) {
                        continue;
                    }
                    SpectrumPowerMeasurements measurements = part.getMeasurements();
                    byte[] compacted = measurements.getMeasurementsCompacted();
                    int count = measurements.getMeasurementCount();
                    double freq = part.getFrequencyInterval().low().getValue();
                    // Each measurement covers an equal share of the part's interval. A length of
                    // 80 with 320 measurements advances 0.25 per sample.
                    double freqInc = part.getFrequencyInterval().length().getValue()
                        / count;
                    // Gathers the strongest sample among those falling on the same pixel column.
                    MaximumCalculator maximum = new MaximumCalculator();
                    double currentPixelPosition = 0;
                    for (int i = 0; i < count; i++) {
                        double dBmLevel = Power.convertCompactToDbmDouble(
                            compacted[i]);
                        // relative position of the frequency within the band
                        double pixelPosition = fiHelper.getRelativePosition(freq);
                        // Frequencies outside the band's intervals give non-finite positions and
                        // are skipped. freq still advances for them.
                        if (Double.isFinite(pixelPosition)) {
                            pixelPosition = frame.getX()
                                + (pixelPosition * frame.getWidth())
                                + BAND_SEPARATOR_WIDTH_PX;
                            // The collected maximum is painted only when the column changes and
                            // the maximum holds a number.
                            if (pixelPosition != currentPixelPosition
                                && !Double.isNaN(maximum.getValue())) {
                                // paint the collected maximum as a vertical bar
                                double value = (maximum.getValue() - LOW_EDGE_DBM)
                                    / (HI_EDGE_DBM - LOW_EDGE_DBM);
                                // Level maps -105..-40 dBm onto 0..1, so -72.5 dBm gives 0.5. The
                                // 0.99 cap keeps iy / height below 0.99, so the palette index
                                // stays at most floor(17 * 0.99) = 16.
                                if (value < 0d) {
                                    value = 0d;
                                } else if (value > 0.99d) {
                                    value = 0.99d;
                                }
                                // Value 0.5 on a 200 px frame gives a 100 px bar.
                                double areaHeight = Math.floor(value * frame.getHeight());
                                for (int iy = 0; iy < areaHeight; iy++) {
                                    // Colour depends on the row's height in the frame, so taller
                                    // bars climb through the palette. Row 100 of 200 gives
                                    // floor(17 * 0.5) = 8.
                                    int paletteIx = (int)Math.floor(color.length
                                        * (iy / frame.getHeight()));
                                    Color paintColor = color[paletteIx];
                                    gc.setFill(paintColor);
                                    gc.fillRect((int)pixelPosition,
                                                (int)(frame.getY() + frame.getHeight() - iy - 4),
                                                1, 1);
                                }
                                // Reset after painting so the next column's maximum starts fresh.
                                // The current sample then goes into it below.
                                currentPixelPosition = pixelPosition;
                                maximum.reset();
                            }
                            maximum.update(dBmLevel);
                        }
                        freq += freqInc;
                    }
                }
                x += wordWidth;
                if (bandIx < bandCount - 1) {
                    // Paint separator
                    x += BAND_SEPARATOR_WIDTH_PX;
                    gc.setFill(BAND_SEPARATOR_COLOR);
                    gc.fillRect(x + 1d, (height - drawHeight), 1d,
                        drawHeight - BAND_SEPARATOR_WIDTH_PX);
                }
            }
        }

        /**
         * Returns the number of bands to paint.
         */
        public int getBandCount() {
            // All-or-nothing: one live band makes the count BANDS.length.
            int count = 0;
            for (FrequencyBand band : BANDS) {
                if (!hasSpectrumTimedOut(band)) {
                    count = BANDS.length;
                }
            }
            return count;
        }

    }
}
