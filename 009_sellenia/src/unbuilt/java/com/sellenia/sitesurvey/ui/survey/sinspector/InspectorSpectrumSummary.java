/*
 * Accumulates spectrum sweeps into a ring of time-by-frequency cells that each hold the strongest
 * dBm seen, scrolls that ring as the visible time window moves, and paints it into an ARGB image
 * for a canvas. setResolution must supply positive bin counts and a duration before pushSpectrum,
 * updateFromTime or rendering have any effect. A change of focus interval rebuilds the frequency
 * mapping and clears the data. State changes are queued onto one shared worker thread, while the
 * public renderTo reads the same state under STATE_LOCK on the caller's thread. Each RenderContext
 * caches pixel buffers and a bin-to-pixel width map that is shifted, not rebuilt, when the ring
 * scrolls.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All instances share the static worker and lock, so queued tasks from every instance run one at a
 * time in submission order.
 */
public class InspectorSpectrumSummary {

    private static final Logger LOGGER = LoggerFactory.getLogger(InspectorSpectrumSummary.class);

    /**
     * Premultiplied int ARGB; the colour values written into the render buffer are passed to
     * setPixels in this format unchanged.
     */
    private final static WritablePixelFormat<IntBuffer> PIXEL_FORMAT = PixelFormat.getIntArgbPreInstance();
    /**
     * Set by the executor's thread factory and compared against the current thread in
     * runInExecutor.
     */
    private static Thread executorThread;
    /** Held by every queued task and by the public renderTo while they touch the mutable state. */
    private static final Object STATE_LOCK = new Object();
    /**
     * All mutable state is changed only from tasks on this single worker thread, and those tasks
     * hold STATE_LOCK while they run. The factory records the thread so that runInExecutor can tell
     * when it is already running on it.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        executorThread = new Thread(runnable, "SInspectorSpectrumSummary.Executor");
        return executorThread;
    });
    /** Assume that any gaps less than this value are noise and should be ignored when rendering historical time data */
    public static final double STRETCH_OVER_GAPS_MILLIS = 1000.0;

    /**
     * Measured levels are clamped into [POWER_RANGE_LOW, POWER_RANGE_HIGH] before storage; a cell
     * equal to POWER_RANGE_LOW is the blank value and is painted as background.
     */
    public static final double POWER_RANGE_LOW = -100.0;
    public static final double POWER_RANGE_HIGH = -31.0;
    /**
     * Equals POWER_RANGE_HIGH minus POWER_RANGE_LOW.
     */
    public static final double POWER_RANGE = 69.0;

    // frequency
    protected final FrequencyBand band;
    /**
     * Any change fires revalidateFrequencyHelper, which rebuilds freqIntervalHelper and clears the
     * summary.
     */
    private final ObjectProperty<FrequencyInterval> focusInterval;

    /**
     * Maps a frequency to a relative position across the focused band; pushSpectrum scales that by
     * freqBins and treats a NaN result as a frequency to skip.
     */
    protected InspectorFrequencyIntervalHelper freqIntervalHelper;
    /**
     * One row of freqBins blank bytes, copied over a time bin's row whenever updateFromTime
     * recycles that bin.
     */
    private byte[] emptyFrequencyChunk = null;

    // time
    private long fromTime = -1;
    /**
     * Row-major, timeBins rows of freqBins bytes: cell (row, f) is at row * freqBins + f and holds
     * a dBm value from -100 to -31. Rows form a ring, so visible time bin t lives in row (t +
     * getTimeOffsetInBins()) % timeBins.
     */
    private byte[] summaryBuffer = null;
    private int timeBins = -1;
    private int freqBins = -1;
    /**
     * timeBins, freqBins and duration all stay at -1 until setResolution, and isInitialized needs
     * each to be positive.
     */
    protected long duration = -1;

    // time accounting
    /** How many milliseconds is captured in each timeBin */
    private long millisecondsPerTimeBin;
    /** For each timeBin, keeps track of how many Spectrums are mapped to that */
    private short[] timeBinSpectrumCount = null;
    /** Time offset in milliseconds of the start of the summaryBuffer ring, wrapped to the duration */
    private long summaryBufferTimeOffset;
    /** Keeps track of cumulative summaryBuffer table "shifts" for the sake of re-using a timeBins -> renderBins mapping */
    private long summaryBufferBinShiftCumulative;

    /**
     * Fired by updateFromTime only when it has cleared at least one time bin.
     */
    protected UpdateSupport summaryUpdated = new UpdateSupport();

    public InspectorSpectrumSummary(FrequencyBand band, ObjectProperty<FrequencyInterval> focusInterval) {
        this.band = band;
        this.focusInterval = focusInterval;

        focusInterval.addListener((ObservableValue<? extends FrequencyInterval> observable, FrequencyInterval oldValue, FrequencyInterval newValue) -> {
            revalidateFrequencyHelper();
        });
        // Builds the first helper; the reset it triggers returns early until setResolution has
        // run.
        revalidateFrequencyHelper();
    }

    private void revalidateFrequencyHelper() {
        runInExecutor(() -> {
            // Optional.of throws on null, so the focus interval property must hold a value
            // whenever this runs.
            this.freqIntervalHelper = new InspectorFrequencyIntervalHelper(InspectorUtils.getFrequencyIntervalsByBand(band, Optional.of(focusInterval.get())));
            // Already on the worker here, so runInExecutor runs this reset inline within the same
            // task.
            reset();
        });
    }

    public void setResolution(int timeBins, int freqBins, long duration) {
        runInExecutor(() -> {
            this.timeBins = timeBins;
            this.freqBins = freqBins;
            this.duration = duration;

            // Integer division, e.g. duration 60000 over 600 time bins gives 100 ms per bin;
            // timeBins must be non-zero or this division throws.
            this.millisecondsPerTimeBin = this.duration / this.timeBins;

            // Reallocates the buffers to the new sizes and clears them, so data pushed at the old
            // resolution is discarded.
            reset();
        });
    }

    /**
     * Adjust internal time offsets so that oldest visible time is updated
     */
    public void updateFromTime(long fromTime) {
        // Moves the ring start by the change in window start instead of copying rows: the
        // millisecond offset is advanced and wrapped into [0, duration), and the rows whose bin
        // index is stepped over are blanked so they can receive the newest data.
        // summaryBufferBinShiftCumulative tracks the net rows stepped over so renderers can shift
        // their width maps to match.
        runInExecutor(() -> {
            if (!isInitialized()) {
                return;
            }

            long timeDelta = (this.fromTime == -1) ? 0 : fromTime - this.fromTime;

            // A shift longer than the whole window leaves nothing in view, so every row is blanked
            // and the offset restarts at zero without touching the cumulative shift.
            if (Math.abs(timeDelta) > duration) {
                // we have shifted all the way beyond one full screenful, so can just reset everything
                Arrays.fill(summaryBuffer, (byte) -100);
                Arrays.fill(timeBinSpectrumCount, (short) 0);
                this.summaryBufferTimeOffset = 0;
            } else {
                int binShiftBefore = getTimeOffsetInBins();
                this.summaryBufferTimeOffset += timeDelta;
                // Going backward can make the offset negative, e.g. 50 - 120 = -70, which becomes
                // duration - 70.
                if (summaryBufferTimeOffset < 0) {
                    // wraparound
                    // LODO: might be a little off if it doesn't wrap around by exactly "duration"
                    summaryBufferTimeOffset = duration + (summaryBufferTimeOffset % duration);
                } else if (summaryBufferTimeOffset >= duration) {
                    // e.g. with duration 60000, an offset of 59950 plus 120 is 60070 and wraps to
                    // 70.
                    summaryBufferTimeOffset = summaryBufferTimeOffset % duration;
                }
                int binShiftAfter = getTimeOffsetInBins();

                // are we changing time bins from when we last updated? if so, we need to reset the bins
                if ((timeDelta != 0) && binShiftBefore != binShiftAfter) {
                    int binToReset;
                    // Forward moves blank from the old start row up to but not including the new
                    // one, wrapping past the last row; with 100 ms bins over 600 rows, moving from
                    // 59950 to 70 goes from row 599 to row 0, so only row 599 is cleared and the
                    // cumulative shift rises by one.
                    if (timeDelta > 0) {
                        binToReset = binShiftBefore;
                        do {
                            summaryBufferBinShiftCumulative++;
                            System.arraycopy(emptyFrequencyChunk, 0, summaryBuffer, binToReset * freqBins, freqBins);
                            timeBinSpectrumCount[binToReset] = 0;
                            binToReset++;
                            if (binToReset >= timeBins) {
                                binToReset = 0;
                            }
                        } while (binToReset != binShiftAfter);
                    } else {
                        // A backward scroll clears bins downward from just below the old start
                        // bin, through the new start bin.
                        binToReset = binShiftBefore;
                        // e.g. a move from row 10 to row 8 clears rows 9 and 8 and lowers the
                        // cumulative shift by two.
                        do {
                            summaryBufferBinShiftCumulative--;
                            binToReset--;
                            if (binToReset < 0) {
                                binToReset = timeBins - 1;
                            }
                            System.arraycopy(emptyFrequencyChunk, 0, summaryBuffer, binToReset * freqBins, freqBins);
                            timeBinSpectrumCount[binToReset] = 0;
                        } while (binToReset != binShiftAfter);
                    }
                    summaryUpdated.stateUpdated();
                }
            }
            // Stored on both paths so the next call measures its delta from this window start.
            this.fromTime = fromTime;
        });
    }

    public void pushSpectrum(Spectrum spectrum, Optional<Runnable> callbackAfterRedrawNeeded) {
        // Maps the spectrum's time span onto visible time bins and each on-band measurement onto
        // frequency bins, then raises every covered cell to the measurement's clamped dBm if that
        // is higher, so cells keep the peak of all spectra landing on them. The optional callback
        // runs when the spectrum lies wholly or partly outside the window; running it does not end
        // the task.
        runInExecutor(() -> {
            if (!isInitialized()) {
                if (callbackAfterRedrawNeeded.isPresent()) {
                    callbackAfterRedrawNeeded.get().run();
                }
            }

            final long spectrumFromTime = spectrum.getTimeInterval().start().asJavaUtilDate().getTime();
            final long spectrumToTime = spectrum.getTimeInterval().end().asJavaUtilDate().getTime();

            // Fractions of the window, e.g. fromTime 0, duration 60000 and a spectrum from 30000
            // to 30500 give 0.5 and about 0.5083, which with 600 time bins become bins 300 through
            // 305.
            double fractionFrom = (double) (spectrumFromTime - fromTime) / (double) duration;
            double fractionTo = (double) (spectrumToTime - fromTime) / (double) duration;

            if (fractionTo <= 0 || fractionFrom >= 1) {
                // rendered data is not visible, so no redraw will follow
                if (callbackAfterRedrawNeeded.isPresent()) {
                    callbackAfterRedrawNeeded.get().run();
                }
            }

            // handle underflow and overflow for the rendering below
            if (fractionFrom < 0d) {
                fractionFrom = 0d;
            }
            if (fractionTo > 1d) {
                fractionTo = 1d;
            }

            int timeBinStart = (int) (Math.floor(fractionFrom * timeBins));
            // A fraction clamped to exactly 1 would give timeBins, so the end bin is capped at the
            // last row.
            int timeBinEnd = Math.min(timeBins - 1, (int) (Math.floor(fractionTo * timeBins)));

            boolean modifiedSummaryBuffer = false;
            // Read once so every write in this push uses the same ring start.
            int timeOffsetInBins = getTimeOffsetInBins();
            for (SpectrumPart spectrumPart : spectrum.getParts()) {
                if (!InspectorUtils.isOnBand(spectrumPart, band)) {
                    continue;
                }
                // One compacted byte per frequency step: measurement i spans from the part's low
                // frequency plus i steps to plus i+1 steps.
                byte[] compactData = spectrumPart.getMeasurements().getMeasurementsCompacted();
                double frequencyFrom = spectrumPart.getFrequencyInterval().low().getValue();

                // LODO this could be restructured so that the render color is precalculated
                for (int measurementIndex = 0; measurementIndex < compactData.length; measurementIndex++) {
                    double freqRelativeFrom = freqIntervalHelper.getRelativePosition(frequencyFrom, false);
                    // Advanced before the NaN checks so that a skipped measurement still moves the
                    // frequency forward and the next index lines up with its own step.
                    frequencyFrom += spectrumPart.getStepResolution().getValue();

                    if (Double.isNaN(freqRelativeFrom)) {
                        continue;
                    }

                    int freqBinStart = (int) (Math.floor(freqRelativeFrom * freqBins));

                    double freqRelativeTo = freqIntervalHelper.getRelativePosition(frequencyFrom);

                    if (Double.isNaN(freqRelativeTo)) {
                        continue;
                    }

                    int freqBinEnd = (int) (Math.floor(freqRelativeTo * freqBins));

                    // A measurement whose start or end bin falls outside the frequency range is
                    // dropped whole, not clipped.
                    if (freqBinStart < 0 || freqBinStart >= freqBins) {
                        continue;
                    }
                    if (freqBinEnd < 0 || freqBinEnd >= freqBins) {
                        continue;
                    }

                    modifiedSummaryBuffer = true;

                    if (timeBinStart <= timeBinEnd) {
                        // Clamped into the stored range, then truncated toward zero by the cast,
                        // e.g. -45.7 dBm is stored as -45.
                        double dBmValue = Power.convertCompactToDbmDouble(compactData[measurementIndex]);
                        byte dBm;
                        if (dBmValue < POWER_RANGE_LOW) {
                            dBm = (byte) POWER_RANGE_LOW;
                        } else if (dBmValue > POWER_RANGE_HIGH) {
                            dBm = (byte) POWER_RANGE_HIGH;
                        } else {
                            dBm = (byte) (int) dBmValue;
                        }

                        for (int timeBin = timeBinStart; timeBin <= timeBinEnd; timeBin++) {
                            // % and * bind left to right, so this is ((timeBin + offset) %
                            // timeBins) * freqBins; e.g. offset 590, bin 20 and 600 bins give row
                            // 10.
                            int binOffset = (timeBin + timeOffsetInBins) % timeBins * freqBins;
                            for (int timeFreqBin = freqBinStart; timeFreqBin <= freqBinEnd; timeFreqBin++) {
                                if (summaryBuffer[binOffset + timeFreqBin] < dBm) {
                                    summaryBuffer[binOffset + timeFreqBin] = dBm;
                                }
                            }
                        }
                    }
                }
            }
            // Counted once per spectrum for each covered bin, not per part; renderTo skips rows
            // whose count is zero.
            if (modifiedSummaryBuffer) {
                for (int timeBin = timeBinStart; timeBin <= timeBinEnd; timeBin++) {
                    timeBinSpectrumCount[(timeBin + timeOffsetInBins) % timeBins]++;
                }
            }

            // the spectrum falls outside the current time bounds
            if (spectrumFromTime < fromTime || spectrumToTime > fromTime + duration) {
                if (callbackAfterRedrawNeeded.isPresent()) {
                    callbackAfterRedrawNeeded.get().run();
                }
            }
        });
    }

    private boolean isInitialized() {
        return this.timeBins > 0 && this.freqBins > 0 && duration > 0;
    }

    /**
     * Zero until setResolution has run.
     */
    public long getMillisecondsPerTimeBin() {
        return millisecondsPerTimeBin;
    }

    public UpdateSupport getSummaryUpdated() {
        return summaryUpdated;
    }

    /**
     * Reads back a cell by rendering at one pixel per bin into a throwaway RenderContext on the
     * worker and matching the pixel colour at (x, y) against InspectorStyle.INTENSITY_COLORS,
     * where entry i stands for -100 + i dBm and the background colour for -100. The caller blocks
     * for up to 60 seconds and gets -127 when no colour matched or the wait timed out or was
     * interrupted. Before setResolution, renderTo never calls back, so the caller waits out the
     * full timeout.
     */
    protected byte getSummaryAt(int x, int y, boolean horizontalTime) {
        AtomicReference<Byte> summaryBufferValue = new AtomicReference<>(null);

        // The monitor is taken before the task is queued; the worker's notify below must take it
        // too, so it cannot run until this thread is inside wait, which releases it.
        synchronized (summaryBufferValue) {
            runInExecutor(() -> {
                RenderContext testRenderContext = new RenderContext();

                renderTo(horizontalTime ? timeBins : freqBins, horizontalTime ? freqBins : timeBins, horizontalTime, testRenderContext, new Consumer<Image>() {
                    @Override
                    public void accept(Image testImage) {
                        Color fxColor = testImage.getPixelReader().getColor(x, y);

                        byte dBm = -100;
                        for (Color intensityColor : InspectorStyle.INTENSITY_COLORS) {
                            // The background test sits inside the loop, so a background pixel
                            // matches on the first pass and yields -100.
                            if (fxColor.equals(InspectorStyle.getBackgroundColor()) || intensityColor.equals(fxColor)) {
                                summaryBufferValue.set(dBm);
                                break;
                            }
                            dBm++;
                        }
                        if (summaryBufferValue.get() == null) {
                            summaryBufferValue.set((byte) -127);
                        }
                        synchronized (summaryBufferValue) {
                            summaryBufferValue.notify();
                        }
                    }
                });
            });

            try {
                summaryBufferValue.wait(60_000L);
            } catch (InterruptedException e) {
            }
            return (summaryBufferValue.get() == null) ? (byte) -127 : summaryBufferValue.get();
        }
    }

    /**
     * How far is the summaryBuffer rendering offset in the underlying data structure. I.e. so that the data chunk
     * representing time 0 isn't necessarily at index 0.  This method returns it converted to the bin units.
     */
    private int getTimeOffsetInBins() {
        // Before setResolution the per-bin size is zero, so the ring is treated as unshifted
        // instead of dividing by zero.
        if (millisecondsPerTimeBin == 0 || timeBins == 0) {
            return 0;
        }
        // The cast applies to the quotient before %, e.g. an offset of 250 ms with 100 ms bins and
        // 600 bins is row 2.
        return (int) (summaryBufferTimeOffset / millisecondsPerTimeBin) % timeBins;
    }

    public void reset() {
        // Reuses the arrays when their sizes still match and refills them every time; fromTime is
        // left as it is, so the next updateFromTime still measures from the previous window start.
        runInExecutor(() -> {
            if (!isInitialized()) {
                return;
            }

            byte blankValue = (byte) -100;

            if (summaryBuffer == null || summaryBuffer.length != timeBins * freqBins) {
                summaryBuffer = new byte[timeBins * freqBins];
            }
            if (timeBinSpectrumCount == null || timeBinSpectrumCount.length != timeBins) {
                timeBinSpectrumCount = new short[(int) timeBins];
            }
            if (emptyFrequencyChunk == null || emptyFrequencyChunk.length != freqBins) {
                emptyFrequencyChunk = new byte[freqBins];
            }

            for (int i = 0; i < emptyFrequencyChunk.length; i++) {
                emptyFrequencyChunk[i] = blankValue;
            }

            Arrays.fill(summaryBuffer, blankValue);
            Arrays.fill(timeBinSpectrumCount, (short) 0);
            this.summaryBufferTimeOffset = 0;
            // Zeroed together with the offset because the ring rows restart unshifted.
            this.summaryBufferBinShiftCumulative = 0;
        });
    }

    /**
     * Splits toWidth pixels over map entries [timeIndexStart, timeIndexEnd), carrying each
     * fractional remainder into the next entry; e.g. 800 pixels over 600 bins gives widths 1, 1, 2
     * repeating. Any rounding shortfall is added to the last entry so the widths sum to toWidth.
     * Widths are stored as bytes.
     */
    private void initTimeBinToRenderBinMap(byte[] timeBinToRenderMap, int timeIndexStart, int timeIndexEnd, int toWidth) {
        double renderBinWidth = ((double)toWidth) / (timeIndexEnd - timeIndexStart);
        double xPos = 0;
        int pixelSum = 0;
        for (int timeBin = timeIndexStart; timeBin < timeIndexEnd; timeBin++) {
            double newXPos = xPos + renderBinWidth;
            timeBinToRenderMap[timeBin] = (byte) Math.floor(newXPos);
            pixelSum += Math.floor(newXPos);
            xPos = newXPos - Math.floor(newXPos);
        }
        if (pixelSum != toWidth) {
            timeBinToRenderMap[timeIndexEnd - 1] += (toWidth - pixelSum);
        }
    }

    private void renderTo(int width, int height, boolean horizontalTime, RenderContext renderContext, Consumer<Image> drawCallback) {
        // TODO: could restructure this so that color map is precalculated
        final int backgroundColorRGBA = InspectorStyle.getBackgroundColorRGBA();

        if (!isInitialized()) {
            return;
        }

        final int[] buffer = renderContext.getBuffer(width, height, timeBins, freqBins);
        // Unwrapped row offset; the % timeBins is applied where rows are looked up.
        final int timeOffset = (int) (summaryBufferTimeOffset / millisecondsPerTimeBin);
        // With horizontalTime, width is the time axis and height the frequency axis; otherwise the
        // reverse.
        final double freqWidth = horizontalTime ? height : width;
        final double timeWidth = horizontalTime ? width : height;
        final double freqBinWidth = freqWidth / freqBins;

        // Net rows the ring has scrolled since this context last rendered; shifting the map by
        // that amount keeps each bin's pixel width attached to it as it moves across the view.
        int binShiftDiff = (int)(summaryBufferBinShiftCumulative - renderContext.summaryBufferBinShiftCumulativeAtLastRender);

        // A first render, or a scroll of more than the whole ring, rebuilds the map from scratch.
        if (Math.abs(binShiftDiff) > timeBins || !renderContext.timeBinToRenderMapInited) {
            // need to reset timeBin -> renderBin map
            renderContext.timeBinToRenderMapInited = true;
            initTimeBinToRenderBinMap(renderContext.timeBinToRenderMap, 0, timeBins, (int)timeWidth);
        } else {
            // map still valid -- but we need to shift it if the displayed data has been shifted.
            if (binShiftDiff > 0) {
                // shift part of map over
                int pixelsToSet = 0;
                // e.g. a forward scroll of 3 with leading widths 1, 1 and 2 frees 4 pixels; the
                // rest of the map moves left and those 4 pixels are spread over the last 3
                // entries, so the total width is kept.
                for (int sourceBinIndex = 0; sourceBinIndex < binShiftDiff; sourceBinIndex++) {
                    pixelsToSet += renderContext.timeBinToRenderMap[sourceBinIndex];
                }
                System.arraycopy(renderContext.timeBinToRenderMap, binShiftDiff, renderContext.timeBinToRenderMap, 0, timeBins - binShiftDiff);
                // assign the slots of the shifted stuff
                initTimeBinToRenderBinMap(renderContext.timeBinToRenderMap, timeBins - binShiftDiff, timeBins, pixelsToSet);
            } else if (binShiftDiff < 0) {
                // shift part of map over
                int pixelsToSet = 0;
                int bits = Math.abs(binShiftDiff);
                // Mirror case: the widths of the last entries are freed, the map moves right, and
                // the freed pixels are spread over the first entries.
                for (int sourceBinIndex = 0; sourceBinIndex < bits; sourceBinIndex++) {
                    pixelsToSet += renderContext.timeBinToRenderMap[(timeBins - 1) - sourceBinIndex];
                }
                System.arraycopy(renderContext.timeBinToRenderMap, 0, renderContext.timeBinToRenderMap, bits, timeBins - bits);
                // assign the slots of the shifted stuff
                initTimeBinToRenderBinMap(renderContext.timeBinToRenderMap, 0, bits, pixelsToSet);
            }
        }

        // Recorded so the next render only applies scrolling that happens after this one.
        renderContext.summaryBufferBinShiftCumulativeAtLastRender = summaryBufferBinShiftCumulative;

        // Number of bins spanning STRETCH_OVER_GAPS_MILLIS, e.g. 100 ms bins give ceil(1000 / 100)
        // = 10.
        int timeBinsPerSecond = (int) Math.ceil(STRETCH_OVER_GAPS_MILLIS / (duration / (double) timeBins));

        double timeBinXPosition;
        int renderBinPosition = 0;
        // Starts each render blank; statsBuffer is indexed x * freqWidth + y with x along time,
        // whichever screen axis that is.
        Arrays.fill(renderContext.statsBuffer, (byte) -100);
        for (int timeBin = 0; timeBin < timeBins; timeBin++) {
            // A bin's first pixel is the sum of the widths of all earlier map entries.
            timeBinXPosition = renderBinPosition;
            renderBinPosition += renderContext.timeBinToRenderMap[timeBin];
            final int sourceTimeBin = (timeBin + timeOffset) % timeBins;
            if (timeBinSpectrumCount[sourceTimeBin] == 0) {
                // don't render empty bins
                continue;
            }

            double modifiedToWidth;
            {
                int binWidth = renderContext.timeBinToRenderMap[timeBin];
                int pixelsToNonZeroTimeBins = 0;
                // stretch this bin over a short gap up to the next non-empty bin
                // TODO could make a more intelligent distribution map to account for missing bin areas
                for (int forwardTimeBinOffset = 1; forwardTimeBinOffset < timeBinsPerSecond && timeBin + forwardTimeBinOffset < timeBins; forwardTimeBinOffset++) {
                    if (timeBinSpectrumCount[(timeBin + forwardTimeBinOffset + timeOffset) % timeBins] != 0) {
                        binWidth += pixelsToNonZeroTimeBins;
                        break;
                    }
                    pixelsToNonZeroTimeBins += renderContext.timeBinToRenderMap[timeBin + forwardTimeBinOffset];
                }
                // A bin with no pixels of its own still gets one.
                if (binWidth == 0) {
                    binWidth = 1;
                }
                modifiedToWidth = timeBinXPosition + binWidth;
                if (modifiedToWidth > timeWidth) {
                    modifiedToWidth = timeWidth;
                }
            }

            for (int freqBin = 0; freqBin < freqBins; freqBin++) {
                double dBm = summaryBuffer[sourceTimeBin * freqBins + freqBin];
                double freqBinFrom = freqWidth * (freqBin / (double) freqBins);
                // The end pixel is inclusive, so neighbouring frequency bins can share a boundary
                // pixel, where the larger value is kept below.
                double freqBinToPixel = Math.min(freqWidth - 1, freqBinFrom + freqBinWidth);

                for (int x = (int)timeBinXPosition; x < (int)modifiedToWidth; x++) {
                    for (int y = (int) freqBinFrom; y <= (int) (freqBinToPixel); y++) {
                        // y, x on purpose
                        int bufferOffset = (x * (int)freqWidth) + y;
                        // Several bins can map to one pixel; the strongest wins.
                        if (renderContext.statsBuffer[bufferOffset] < dBm) {
                            renderContext.statsBuffer[bufferOffset] = (byte) dBm;
                        }
                    }
                }
            }
        }

        // Colouring and the later pixel write hold the context's monitor.
        synchronized (renderContext) {
            int signalFreqRowIndex;
            int signalStrengthIndex;
            int rowStartIndex;
            int elementSignalStrength;
            int elementSignalStrengthRaw;

            int colorIndex = 0;
            if (horizontalTime) {
                // Rows run from the highest frequency pixel down, so frequency increases upward
                // and time runs left to right.
                for (int frequencyIndex = (int) freqWidth - 1; frequencyIndex >= 0; frequencyIndex--) {
                    for (int timeIndex = 0; timeIndex < (int) timeWidth; timeIndex++) {
                        // because horizontal, statsBuffer's dimensions are transposed
                        elementSignalStrengthRaw = renderContext.statsBuffer[timeIndex * (int) freqWidth + frequencyIndex];
                        // Offset by 100, so -100 maps to 0 and the background, and -31 to 69;
                        // INTENSITY_COLORS_RGBA therefore needs at least POWER_RANGE + 1 entries.
                        signalStrengthIndex = ((int) Math.floor(elementSignalStrengthRaw)) - (int) POWER_RANGE_LOW;
                        if (signalStrengthIndex == 0) {
                            buffer[colorIndex++] = backgroundColorRGBA;
                        } else {
                            buffer[colorIndex++] = InspectorStyle.INTENSITY_COLORS_RGBA[signalStrengthIndex];
                        }
                    }
                }
            } else {
                // Rows run from the last time pixel back to the first, so later time is at the top
                // and frequency increases left to right.
                for (int elementSignalFreqIndex = (int) timeWidth - 1; elementSignalFreqIndex >= 0; elementSignalFreqIndex--) {
                    // dBm as function of time
                    rowStartIndex = elementSignalFreqIndex * (int) freqWidth;
                    signalFreqRowIndex = rowStartIndex;
                    // dBm as function of freq
                    for (int k = 0; k < (int) freqWidth; k++) {
                        elementSignalStrengthRaw = (int) (renderContext.statsBuffer[signalFreqRowIndex++]);
                        elementSignalStrength = (int) (Math.floor(elementSignalStrengthRaw)) - (int) POWER_RANGE_LOW;
                        if (elementSignalStrength == 0) {
                            buffer[colorIndex++] = backgroundColorRGBA;
                        } else {
                            buffer[colorIndex++] = InspectorStyle.INTENSITY_COLORS_RGBA[elementSignalStrength];
                        }
                    }
                }
            }
        }

        final WritableImage image = renderContext.image;

        if (image == null) {
            return;
        }

        synchronized (renderContext) {
            // The scanline stride is width, so buffer must hold width * height pixels, which
            // getBuffer provides.
            image.getPixelWriter().setPixels(0, 0, width, height, PIXEL_FORMAT, buffer, 0, width);
        }

        // The callback receives the context's shared image, which the next render on the same
        // context overwrites.
        drawCallback.accept(image);
    }

    /**
     * Holding STATE_LOCK keeps worker tasks from changing the ring while it is read; width and
     * height are truncated to whole pixels. The context remembers the size and scroll it last
     * rendered, so rendering a different size through it reallocates its buffers and rebuilds its
     * map.
     */
    public void renderTo(GraphicsContext gc, double width, double height, boolean horizontalTime, RenderContext renderContext) {
        synchronized (STATE_LOCK) {
            renderTo((int) width, (int) height, horizontalTime, renderContext, image -> {
                gc.drawImage(image, 0, 0);
            });
        }
    }

    /**
     * Runs inline when called on the worker, so a task that calls reset or another queued method
     * completes that work before continuing; from any other thread the work is queued under
     * STATE_LOCK and the call returns before it has run.
     */
    public static void runInExecutor(Runnable runnable) {
        if (Thread.currentThread().equals(executorThread)) {
            runnable.run();
        } else {
            executor.execute(() -> {
                synchronized (STATE_LOCK) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Per-output render cache, read and written by the outer class through its package-private
     * fields.
     */
    public static class RenderContext {

        /**
         * One byte of peak dBm per output pixel, time-major.
         */
        byte[] statsBuffer = null;
        /**
         * ARGB pixels ready for setPixels, laid out as on-screen rows.
         */
        private int[] buffer = null;
        WritableImage image = null;

        private int timeBins = -1;
        private int freqBins = -1;
        private int width = -1;
        private int height = -1;

        /**
         * Value of summaryBufferBinShiftCumulative at the last render, from which renderTo
         * measures how far to shift the map.
         */
        long summaryBufferBinShiftCumulativeAtLastRender = 0;
        /**
         * Pixel width of each visible time bin along the time axis.
         */
        byte[] timeBinToRenderMap = null;
        boolean timeBinToRenderMapInited;

        int[] getBuffer(int width, int height, int timeBins, int freqBins) {
            // Any change of output size or bin counts replaces every buffer and the image and
            // marks the map uninitialised, so the next renderTo rebuilds it rather than shifting
            // stale widths.
            if (buffer == null || this.width != width || this.height != height || timeBinToRenderMap == null || this.timeBins != timeBins || this.freqBins != freqBins) {
                statsBuffer = new byte[width * height];
                buffer = new int[width * height];
                image = new WritableImage(width, height);
                this.timeBins = timeBins;
                this.freqBins = freqBins;
                this.width = width;
                this.height = height;

                timeBinToRenderMap = new byte[timeBins];
                timeBinToRenderMapInited = false;
                summaryBufferBinShiftCumulativeAtLastRender = 0;
                Arrays.fill(timeBinToRenderMap, (byte)-1);
            }
            return buffer;
        }

    }
}
