package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;
import org.bouncycastle.util.Arrays;

/**
 * Offloads the handling of spectrum updates from the UI parts.
 *
 * Accumulating everything into a single object for statistics per time slot,
 * instead of drawing on a per spectrum received basis.
 *
 * This tracks the result in fixed two dimensional buffer of Nt x Nf width
 * representing aggregated measurements, where Nt represents time, and Nf
 * represents frequency dimensions. Then this class is able to convert that
 * to image or just return spectrum level for the given time/band.
 *
 * Supports efficient vertical and horizontal flipping.
 */
public class SInspectorSpectrumSummary
{
    private static final Logger LOGGER = Logger.getLogger(SInspectorSpectrumSummary.class);
    private static final javafx.scene.image.WritablePixelFormat<java.nio.ByteBuffer> byteBgraInstance = PixelFormat.getByteBgraPreInstance();

    /**
     * renderTo bridges gaps between filled time bins shorter than this by stretching the earlier
     * bin.
     */
    public static final double STRETCH_OVER_GAPS_MILLIS = 1000;
    public static final double POWER_RANGE_LOW = -100.0;
    public static final double POWER_RANGE_HIGH = -31.0;
    /**
     * Width of the power range: POWER_RANGE_HIGH minus POWER_RANGE_LOW.
     */
    public static final double POWER_RANGE = 69.0;

    private static final ExecutorService executor;
    private static Thread executorThread;
    static
    {
        // One executor serves all instances. The factory records its thread so runInExecutor can
        // detect calls made from it. Until the first task is submitted, executorThread is null and
        // every call is queued.
        executor = Executors.newSingleThreadExecutor(runnable -> {
            SInspectorSpectrumSummary.executorThread = new Thread(runnable, "SInspectorSpectrumSummary.Executor");
            return SInspectorSpectrumSummary.executorThread;
        });
    }

    private final FrequencyBand band;
    private final ObjectProperty<FrequencyInterval> focusInterval;
    private SInspectorFrequencyIntervalHelper freqIntervalHelper;

    // summary data, times being in terms of time-slots
    // this is contiguous buffer
    private byte[] emptyFrequencyChunk = null;
    private long fromTime = -1;
    private byte[] summaryBuffer = null;
    private int  timeBins = -1, freqBins = -1;
    private long duration = -1;
    private long millisecondsPerTimeBin;
    private short[] timeBinSpectrumCount = null;
    private long summaryBufferTimeOffset, summaryBufferBinShiftCumulative;


    private UpdateSupport summaryUpdated = new UpdateSupport();

    public SInspectorSpectrumSummary(FrequencyBand band, ObjectProperty<FrequencyInterval> focusInterval) {
        this.band = band;
        this.focusInterval = focusInterval;

        focusInterval.addListener((observable, oldValue, newValue) -> {
            revalidateFrequencyHelper();
        });
        // Built once now and again on every focus change. focusInterval must hold a non-null value
        // because Optional.of is used.
        revalidateFrequencyHelper();
    }

    private void revalidateFrequencyHelper() {
        SInspectorSpectrumSummary.runInExecutor(() -> {
            this.freqIntervalHelper = new SInspectorFrequencyIntervalHelper(SInspectorUtils.getFrequencyIntervalsByBand(band, Optional.of(focusInterval.get())));
            // Changing the frequency mapping invalidates the stored bins, so the buffers are
            // cleared.
            reset();
        });
    }

    public void setResolution(int timeBinCount, int freqBinCount, long durationMillis) {
        SInspectorSpectrumSummary.runInExecutor(() -> {
            this.timeBins = timeBinCount;
            this.freqBins = freqBinCount;
            this.duration = durationMillis;

            // Integer division: 10000 ms over 300 bins gives 33 ms per bin, so bin arithmetic does
            // not cover duration exactly. timeBinCount must not be zero.
            this.millisecondsPerTimeBin = durationMillis / timeBinCount;
            reset();
        });
    }

    public void updateFromTime(long time) {
        SInspectorSpectrumSummary.runInExecutor(() ->
        {
            // not initialized yet, so our buffers does not exist, most likely due race condition
            if(!isInitialized())
            {
                return;
            }

            // shift offset to start from the newly given time
            long timeDelta = fromTime == -1 ? 0 : time - fromTime;

            // time overflow
            if(Math.abs(timeDelta) > duration)
            {
                Arrays.fill(summaryBuffer, (byte)-100);
                Arrays.fill(timeBinSpectrumCount, (short)0);

                // we use this offset to accelerate tailing
                summaryBufferTimeOffset = 0;
            }
            // we need to shift track offsets / clear new areas accordingly in order to create a ring style movable buffer
            else
            {
                int timeOffsetBins = getTimeOffsetInBins();
                // summaryBufferTimeOffset is kept in [0, duration) and marks where logical time
                // bin 0 sits in the ring. The physical row is (logical bin + offset bins) %
                // timeBins.
                summaryBufferTimeOffset += timeDelta;
                if(summaryBufferTimeOffset < 0)
                {
                    // Java's % keeps the sign of the dividend, so a negative offset is folded back
                    // into range. With duration 10000, an offset of -2500 becomes 10000 + (-2500)
                    // = 7500.
                    summaryBufferTimeOffset = duration + (summaryBufferTimeOffset % duration);
                }
                else if(summaryBufferTimeOffset >= duration)
                {
                    summaryBufferTimeOffset %= duration;
                }
                int timeOffsetBinsAfter = getTimeOffsetInBins();

                // we moved over our time bin buckets - we migrated to another time bin
                // and need to clear our data
                if(timeDelta != 0 && (timeOffsetBins != timeOffsetBinsAfter))
                {
                    // for summary buffer, clear the bins we moved over
                    if(timeDelta > 0)
                    {
                        // Clears rows from the old start row forward, stopping before the new
                        // start row; these rows are reused for the newest time. Each step is
                        // counted in summaryBufferBinShiftCumulative so renderTo can shift its
                        // pixel map by the same number of bins.
                        int bin = timeOffsetBins;
                        do
                        {
                            summaryBufferBinShiftCumulative += 1;
                            System.arraycopy(emptyFrequencyChunk, 0, summaryBuffer, bin * freqBins, freqBins);
                            timeBinSpectrumCount[bin] = 0;

                            // increment to the next bucket, but roll over upon overflow
                            if(++bin >= timeBins)
                            {
                                bin = 0;
                            }
                        }
                        while(bin != timeOffsetBinsAfter);
                    }
                    else {
                        // Walks back from the row before the old start row through the new start
                        // row; these rows are reused for the oldest time. The shift counter is
                        // decremented once per row.
                        int bin = timeOffsetBins;
                        do
                        {
                            summaryBufferBinShiftCumulative -= 1;

                            // decrement to the previous bucket, but roll over upon underflow
                            if(--bin < 0)
                            {
                                bin = timeBins - 1;
                            }
                            System.arraycopy(emptyFrequencyChunk, 0, summaryBuffer, bin * freqBins, freqBins);
                            timeBinSpectrumCount[bin] = 0;
                        }
                        while(bin != timeOffsetBinsAfter);
                    }
                    // Listeners are notified only when rows were cleared; a move within one bin
                    // changes nothing visible.
                    summaryUpdated.stateUpdated();
                }
            }

            this.fromTime = time;
        });
    }

    public void pushSpectrum(Spectrum spectrum, Optional<Runnable> callback)
    {
        SInspectorSpectrumSummary.runInExecutor(() ->
        {
            if(!isInitialized())
            {
                if(callback.isPresent())
                {
                    callback.get().run();
                }
            }
            final long startTime = spectrum.getTimeInterval().start().asJavaUtilDate().getTime();
            final long endTime = spectrum.getTimeInterval().end().asJavaUtilDate().getTime();
            // position of the spectrum relative to the displayed duration
            double startRatio = (double)(startTime - fromTime) / duration;
            double endRatio = (double)(endTime - fromTime) / duration;

            // spectrum that is outside bins triggers the callback
            if((endRatio <= 0 || startRatio >= 1) && callback.isPresent())
            {
                callback.get().run();
            }

            // truncate out-of-bounds
            startRatio = Math.max(startRatio, 0);
            endRatio = Math.min(endRatio, 1);

            // get effective location of this spectrum in time bins (i.e, our summary Y)
            int binStart = (int)Math.floor(startRatio * timeBins);
            int binEnd = Math.min(timeBins - 1, (int)Math.floor(endRatio * timeBins));
            int timeOffsetBins = getTimeOffsetInBins();

            // map this summary to our summary data holder :)
            boolean measurementFilled = false;
            for(SpectrumPart part : (List<SpectrumPart>) (List) spectrum.getParts())
            {
                if(!SInspectorUtils.isOnBand(part, this.band))
                {
                    continue;
                }

                byte[] measurements = part.getMeasurements().getMeasurementsCompacted();
                double measurementFreq = part.getFrequencyInterval().low().getValue();

                // Each compacted value covers one step starting at measurementFreq. The frequency
                // must advance on every path, including the skips, to stay aligned with the value
                // index.
                for(int streamIdx = 0; streamIdx < measurements.length; streamIdx++)
                {
                    // resolution is the same
                    double freqRatio = freqIntervalHelper.getRelativePosition(measurementFreq);
                    double freqRatioNext = freqIntervalHelper.getRelativePosition(measurementFreq + part.getStepResolution().getValue());
                    if(Double.isNaN(freqRatio) || Double.isNaN(freqRatioNext))
                    {
                        // no match
                        measurementFreq += part.getStepResolution().getValue();
                        continue;
                    }

                    int freqStart = (int)Math.floor(freqRatio * freqBins);
                    int freqEnd = (int)Math.floor(freqRatioNext * freqBins);
                    if(freqStart < 0 || freqStart >= freqBins || freqEnd < 0 || freqEnd >= freqBins)
                    {
                        measurementFreq += part.getStepResolution().getValue();
                        continue;
                    }

                    double measurementPower;
                    // Values are clamped to POWER_RANGE_LOW..POWER_RANGE_HIGH so that value + 100
                    // stays a valid index into the intensity colors (0 to 69). The byte cast
                    // truncates toward zero, so -55.7 dBm becomes -55.
                    double dbm = Power.convertCompactToDbmDouble(measurements[streamIdx]);
                    if(dbm < POWER_RANGE_LOW)
                    {
                        measurementPower = POWER_RANGE_LOW;
                    }
                    else if(dbm > POWER_RANGE_HIGH)
                    {
                        measurementPower = POWER_RANGE_HIGH;
                    }
                    else {
                        measurementPower = dbm;
                    }

                    byte compact = (byte)measurementPower;
                    measurementFreq += part.getStepResolution().getValue();

                    // and fill in our values via binning
                    measurementFilled = true;
                    for(int binY = binStart; binY <= binEnd; binY++)
                    {
                        int summaryX = ((binY + timeOffsetBins) % timeBins) * freqBins;
                        for(int binX = freqStart; binX <= freqEnd; binX++)
                        {
                            // Max hold: a cell keeps the strongest power seen in its time and
                            // frequency range. Cleared cells hold -100, the same as the floor, so
                            // only timeBinSpectrumCount tells empty rows from quiet ones.
                            if(summaryBuffer[summaryX + binX] < compact)
                            {
                                summaryBuffer[summaryX + binX] = compact;
                            }
                        }
                    }

                }
            }
            // Rows are counted only when at least one measurement on this band landed, so renderTo
            // skips rows that received nothing.
            if(measurementFilled)
            {
                for(int binY = binStart; binY <= binEnd; binY++)
                {
                    timeBinSpectrumCount[(binY + timeOffsetBins) % timeBins]++;
                }
            }

            // we failed pushing spectrum to the buffer (spectrum outside of the bin range), this can happen when
            // we move ruler. so refetch data.
            if((startTime < fromTime || endTime > fromTime + duration) && callback.isPresent())
            {
                callback.get().run();
            }
        });
    }

    /**
     * Resolution must be set with positive values before pushes, updates or renders do anything.
     */
    private boolean isInitialized() {
        return timeBins > 0 && freqBins > 0 && duration > 0;
    }

    public int getTimeBins() {
        return timeBins;
    }

    public int getFreqBins() {
        return freqBins;
    }

    public long getDuration() {
        return duration;
    }

    public long getMillisecondsPerTimeBin() {
        return millisecondsPerTimeBin;
    }

    public UpdateSupport getSummaryUpdated() {
        return summaryUpdated;
    }

    /**
     * Renders the whole summary at one pixel per bin and maps the pixel color back to a power
     * level by its index in the intensity colors. -127 means no matching color, or no result
     * within a minute. When vertical is false, the time and frequency dimensions swap.
     */
    protected byte getSummaryAt(final int x, final int y, final boolean vertical) {
        final AtomicReference<Byte> result = new AtomicReference<>();
        // The caller holds the lock while queueing the render, and wait() releases it. The notify
        // from the consumer therefore cannot arrive before the caller waits.
        synchronized (result)
        {
            SInspectorSpectrumSummary.runInExecutor(() -> {

                final SInspectorStyle style = new SInspectorStyle();
                final RenderContext context = new RenderContext();

                final int timeBins = vertical ? this.timeBins : this.freqBins;
                final int freqBins = vertical ? this.freqBins : this.timeBins;

                // Asynchronous mode delivers the image on the JavaFX thread, so a caller on that
                // thread waits out the full timeout.
                renderTo(timeBins, freqBins, vertical, style, context, new Consumer<Image>()
                {
                    @Override
                    public void accept(Image image) {
                        Color color = image.getPixelReader().getColor(x, y);
                        byte intensity = -100;

                        // would be nice to just map color back to the powerDbm, :-/
                        for(Color intensityColor : style.getIntensityColors())
                        {
                            if(intensityColor.equals(color))
                            {
                                result.set(intensity);
                            }
                            intensity++;
                        }

                        if(result.get() == null)
                        {
                            result.set((byte)-127);
                        }
                        synchronized (result)
                        {
                            result.notify();
                        }
                    }
                }, true); // async
            });

            // rendering the pixels takes a while,
            // so wait for one minute at most to avoid locking everything on the worst case
            try
            {
                result.wait(60 * 1000);
            }
            catch (InterruptedException e)
            {
                // ignored
            }

            return result.get() == null ? (byte)-127 : result.get();
        }
    }

    private int getTimeOffsetInBins() {
        int timeOffsetBins;
        if(millisecondsPerTimeBin == 0 || timeBins == 0)
        {
            timeOffsetBins = 0;
        }
        else
        {
            // Example: an offset of 2500 ms at 100 ms per bin with 50 bins gives row 25. The zero
            // check avoids dividing before setResolution has run.
            timeOffsetBins = (int)(summaryBufferTimeOffset / millisecondsPerTimeBin) % timeBins;
        }
        return timeOffsetBins;
    }

    public void reset() {
        SInspectorSpectrumSummary.runInExecutor(() -> {

            if(!isInitialized()) {
                return;
            }

            // create fresh buffer
            if(summaryBuffer == null || summaryBuffer.length != timeBins * freqBins)
            {
                // Arrays are reallocated only when their size changes; otherwise they are cleared
                // in place.
                summaryBuffer = new byte[timeBins * freqBins];
            }
            if(timeBinSpectrumCount == null || timeBinSpectrumCount.length != timeBins)
            {
                timeBinSpectrumCount = new short[timeBins];
            }
            if(emptyFrequencyChunk == null || emptyFrequencyChunk.length != freqBins)
            {
                emptyFrequencyChunk = new byte[freqBins];
            }
            for(int i = 0; i < emptyFrequencyChunk.length; i++)
            {
                // Row template of -100, used by updateFromTime to clear one time bin with a single
                // arraycopy.
                emptyFrequencyChunk[i] = -100;
            }

            Arrays.fill(summaryBuffer, (byte)-100);
            Arrays.fill(timeBinSpectrumCount, (short)0);
            summaryBufferTimeOffset = 0;
            summaryBufferBinShiftCumulative = 0;
        });
    }

    /**
     * Per-caller render state, kept between renderTo calls so buffers and the time-bin pixel map
     * are reused. The map's shift position is tracked against summaryBufferBinShiftCumulative.
     */
    public static class RenderContext
    {
        byte[] statsBuffer = null;
        private ByteBuffer buffer = null;
        WritableImage image = null;
        private int timeBins = -1, freqBins = -1, width = -1, height = -1;

        long summaryBufferBinShiftCumulativeAtLastRender = 0;
        byte[] timeBinToRenderMap = null;
        boolean timeBinToRenderMapInited;

        ByteBuffer getBuffer(int width, int height, int timeBins, int freqBins) {
            if (buffer == null
                || this.width != width || this.height != height || timeBinToRenderMap == null
                || this.timeBins != timeBins || this.freqBins != freqBins) {

                // All buffers are rebuilt together whenever the size or bin counts change, and
                // timeBinToRenderMap is reset so the next render rebuilds it. It is a byte array,
                // so no time bin may span more than 127 pixel rows.
                statsBuffer = new byte[width * height];
                buffer = ByteBuffer.allocate(width * height * 4);
                image = new WritableImage(width, height);
                this.timeBins = timeBins;
                this.freqBins = freqBins;
                this.width = width;
                this.height = height;

                timeBinToRenderMap = new byte[timeBins];
                timeBinToRenderMapInited = false;
                summaryBufferBinShiftCumulativeAtLastRender = 0;
                Arrays.fill(timeBinToRenderMap, (byte)-1);

                // initialize our byte buffer with alpha level in it
                byte[] raw = buffer.array();
                // Alpha bytes are set to 255 once here. The render loops skip every fourth byte,
                // so pixels stay opaque and the premultiplied format needs no scaling of color
                // values.
                for (int i = 3; i < raw.length; i+=4)
                {
                    raw[i] = (byte)255;
                }
            }
            return buffer;
        }
    }

    /**
     * Renders the summary on the executor thread into a width x height BGRA image. With async the
     * consumer runs later on the JavaFX thread. Otherwise the caller waits up to one minute and
     * the consumer runs on the caller's thread. Nothing is published if the summary is not
     * initialized.
     */
    public void renderTo(final int width, final int height, final boolean vertical, final SInspectorStyle style, final RenderContext context, final Consumer<Image> consumer, final boolean async) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<byte[]> pixelsRefSync = new AtomicReference<>();
        final AtomicReference<WritableImage> imageRefSync = new AtomicReference<>();

        // output result to UI control
        final Runnable publishImageTask = () -> {
            // Null when the render task returned early; then nothing is written or passed to the
            // consumer.
            final WritableImage image = imageRefSync.get(); // may got invalid
            if (image == null) return;

            synchronized (context)
            {
                image.getPixelWriter().setPixels(0, 0, width, height, byteBgraInstance, pixelsRefSync.get(), 0, width * 4);
            }
            consumer.accept(image);
        };

        SInspectorSpectrumSummary.runInExecutor(() ->
        {
            try
            {
                if(!isInitialized()) {
                    return;
                }

                // prepare our render context
                ByteBuffer buffer = context.getBuffer(width, height, timeBins, freqBins);

                pixelsRefSync.set(buffer.array());

                // Not reduced modulo timeBins here; every use below applies % timeBins.
                int timeOffsetBins = (int) (summaryBufferTimeOffset / millisecondsPerTimeBin);

                // In vertical mode time runs along the height. Below, "Height" always names the
                // frequency extent and "Width" the time extent of statsBuffer, whatever the final
                // orientation.
                double renderMatrixMeasurementsHeight = vertical ? height : width;
                double renderMatrixMeasurementsWidth = vertical ? width : height;

                // = number of pixels in y direction to fill per one unit of actual measurement matrix
                double renderMatrixMeasurementsHeightRatio = renderMatrixMeasurementsHeight / freqBins;

                /**
                 * Create strechable across entire canvas map and which represents bins and the time represented by them
                 */
                int binSize = (int) (summaryBufferBinShiftCumulative - context.summaryBufferBinShiftCumulativeAtLastRender);
                // A shift larger than the buffer, or a first render, rebuilds the whole map.
                if (Math.abs(binSize) > timeBins || !context.timeBinToRenderMapInited)
                {
                    // rebuild the whole map
                    context.timeBinToRenderMapInited = true;
                    initTimeBinToRenderBinMap(context.timeBinToRenderMap, 0, timeBins, (int) renderMatrixMeasurementsWidth);
                }
                else if (binSize > 0)
                {
                    // Scrolled forward: the pixel rows of the bins that dropped off the start go
                    // to the new bins at the end. Bins still on screen keep their heights from one
                    // frame to the next.
                    int pixelsToTransformForBinSize = 0;
                    for (int bin = 0; bin < binSize; bin++)
                    {
                        pixelsToTransformForBinSize += context.timeBinToRenderMap[bin];
                    }

                    System.arraycopy(context.timeBinToRenderMap, binSize, context.timeBinToRenderMap, 0, timeBins - binSize);
                    initTimeBinToRenderBinMap(context.timeBinToRenderMap, timeBins - binSize, timeBins, pixelsToTransformForBinSize);

                }
                else if (binSize < 0)
                {
                    // Scrolled back: the rows of the bins that dropped off the end go to the new
                    // bins at the start.
                    int absBinSize = Math.abs(binSize);
                    int pixelsToTransformForBinSize = 0;
                    for (int bin = 0; bin < absBinSize; bin++)
                    {
                        pixelsToTransformForBinSize += context.timeBinToRenderMap[(timeBins - 1) - bin];
                    }

                    System.arraycopy(context.timeBinToRenderMap, 0, context.timeBinToRenderMap, absBinSize, timeBins - absBinSize);
                    initTimeBinToRenderBinMap(context.timeBinToRenderMap, 0, absBinSize, pixelsToTransformForBinSize);
                }
                context.summaryBufferBinShiftCumulativeAtLastRender = summaryBufferBinShiftCumulative;

                // Example: 10000 ms over 100 bins is 100 ms per bin, so the limit is 10 bins. A
                // filled bin stretches over the empty bins that follow only if another filled bin
                // appears fewer than 10 bins later.
                int maxInterpolationBinDistance = (int) Math.ceil(STRETCH_OVER_GAPS_MILLIS / ((double) duration / timeBins));
                // sink to our render statsBuffer
                Arrays.fill(context.statsBuffer, (byte)-100);

                int connematicY = 0;
                for (int y = 0; y < timeBins; y++)
                {
                    int renderMatrixY = connematicY;
                    connematicY += context.timeBinToRenderMap[y];

                    // total spectrum count is zero - just skip this bin to omit transparent time pixels
                    if(timeBinSpectrumCount[(y + timeOffsetBins) % timeBins] == 0) {
                        continue;
                    }

                    // get our drawing height - so we know height which one value represents when stretching.
                    int pixelHeight = context.timeBinToRenderMap[y];
                    int interpolatedPixels = 0;

                    // increase our height until there is next measurement with non-zero spectrum
                    for(int interpolationCandidate = 1; interpolationCandidate < maxInterpolationBinDistance; interpolationCandidate++)
                    {
                        int candidateBinIdx = y + interpolationCandidate;
                        if(candidateBinIdx >= timeBins)
                        {
                            // no more bins to interpolate next measurement - just give current as max
                            break;
                        }

                        int candidateTimeBinIdx = (candidateBinIdx + timeOffsetBins) % timeBins;
                        if(timeBinSpectrumCount[candidateTimeBinIdx] != 0)
                        {
                            // non-empty measurement detected, accept this height :-)
                            pixelHeight += interpolatedPixels;
                            break;
                        }

                        // expand with next pixel range of this gap
                        interpolatedPixels += context.timeBinToRenderMap[y + interpolationCandidate];
                    }

                    // Since how pixels interact, maybe sometimes we end up with zero height map as a result - so just
                    // fill one pixel in this case
                    pixelHeight = pixelHeight == 0 ? 1 : pixelHeight;

                    // get measurement line and fill it down to current line with pixels
                    final int lineOffset = ((y + timeOffsetBins) % timeBins) * freqBins;
                    double renderMatrixMeasurementStart;
                    double renderMatrixMeasurementEnd;
                    for (int x = 0; x < freqBins; x++)
                    {
                        byte intensity = summaryBuffer[lineOffset + x];
                        renderMatrixMeasurementStart = (double)x / (double)freqBins * renderMatrixMeasurementsHeight;
                        renderMatrixMeasurementEnd = renderMatrixMeasurementStart + renderMatrixMeasurementsHeightRatio;

                        // Each frequency bin covers at least its start column. The end is clamped
                        // to the last column so the loop stays inside the row.
                        renderMatrixMeasurementEnd = renderMatrixMeasurementEnd < renderMatrixMeasurementsHeight - 1 ? renderMatrixMeasurementEnd : renderMatrixMeasurementsHeight - 1;

                        // expand based on measurement frequency and time length drawn
                        for (int pixelY = renderMatrixY; pixelY < renderMatrixY + pixelHeight && pixelY < renderMatrixMeasurementsWidth; pixelY++)
                        {
                            for (int pixelX = (int) renderMatrixMeasurementStart; pixelX <= (int) renderMatrixMeasurementEnd; pixelX++)
                            {
                                if (context.statsBuffer[pixelY * (int) renderMatrixMeasurementsHeight + pixelX] < intensity)
                                {
                                    context.statsBuffer[pixelY * (int) renderMatrixMeasurementsHeight + pixelX] = intensity;
                                }
                            }
                        }
                    }
                }

                // convert our holder to color buffer
                // this must be sync
                synchronized (context)
                {
                    // The pixel array is the same one publishImageTask hands to setPixels on the
                    // JavaFX thread. Both sides lock the context, so a publish never reads a
                    // half-written frame.
                    int pixelIterator = 0;
                    final byte[] bgra = pixelsRefSync.get();

                    // Vertical output turns statsBuffer 90 degrees: output rows run from the
                    // highest frequency column to the lowest, each row across time. Otherwise rows
                    // are emitted last time row first, so time row 0 ends at the bottom.
                    if (vertical)
                    {
                        // rotate 90 degrees yes, colorize and fill in our buffer - alpha is filled at initialization
                        for (int renderMatrixFromRightToLeft = (int) renderMatrixMeasurementsHeight - 1; renderMatrixFromRightToLeft >= 0; renderMatrixFromRightToLeft--)
                        {
                            for (int renderMatrixFrom20ToAtLeft = 0; renderMatrixFrom20ToAtLeft < (int) renderMatrixMeasurementsWidth; renderMatrixFrom20ToAtLeft++)
                            {
                                final byte value = context.statsBuffer[(renderMatrixFrom20ToAtLeft * (int) renderMatrixMeasurementsHeight) + renderMatrixFromRightToLeft];

                                // Index 0 is -100 dBm and index 69 is -31 dBm; the stored values
                                // never leave that range.
                                Color color = style.getIntensityColors()[(int) Math.floor(value) + 100];
                                bgra[pixelIterator++] = (byte) (color.getBlue() * 255);
                                bgra[pixelIterator++] = (byte) (color.getGreen() * 255);
                                bgra[pixelIterator++] = (byte) (color.getRed() * 255);
                                // alpha
                                pixelIterator++;
                            }
                        }
                    }
                    else
                    {
                        // flip vertically, colorize and fill in our buffer - alpha is filled at initialization
                        for (int renderMatrixFromBottomToTop = (int) renderMatrixMeasurementsWidth - 1; renderMatrixFromBottomToTop >= 0; renderMatrixFromBottomToTop--)
                        {
                            int startRowOffset = renderMatrixFromBottomToTop * (int) renderMatrixMeasurementsHeight;
                            for (int renderMatrixFromLeftToRight = 0; renderMatrixFromLeftToRight < (int) renderMatrixMeasurementsHeight; renderMatrixFromLeftToRight++)
                            {
                                final byte value = context.statsBuffer[startRowOffset + renderMatrixFromLeftToRight];

                                Color color = style.getIntensityColors()[(int) Math.floor(value) + 100];
                                bgra[pixelIterator++] = (byte) (color.getBlue() * 255);
                                bgra[pixelIterator++] = (byte) (color.getGreen() * 255);
                                bgra[pixelIterator++] = (byte) (color.getRed() * 255);
                                // alpha
                                pixelIterator++;
                            }
                        }
                    }
                }
                imageRefSync.set(context.image);

                // publish the image on the JavaFX thread when asynchronous
                if(async)
                {
                    JavaFXUtil.runLaterInJfxThread(publishImageTask);
                }
            }
            finally
            {
                // Counted down even on an early return or an exception, so a synchronous caller
                // does not wait the full minute.
                latch.countDown();
            }
        });

        if(!async)
        {
            try
            {
                if(latch.await(1, TimeUnit.MINUTES))
                {
                    publishImageTask.run();
                }
            }
            catch (InterruptedException e)
            {
                // ignored
            }
        }
    }

    /**
     * Spreads instancesToSpawn pixel rows over entries begin to binCount - 1 (binCount is an end
     * index), carrying fractional parts forward. Example: 10 rows over 4 bins gives 2, 3, 2, 3.
     * Any shortfall from floating-point rounding goes to the last entry.
     */
    private void initTimeBinToRenderBinMap(byte[] rendererMap, int begin, int binCount, int instancesToSpawn)
    {
        double ratio = (double) instancesToSpawn / (binCount - begin);
        double stackedRatios = 0;
        int totalInstancesCreated = 0;

        for (int instance = begin; instance < binCount; instance++)
        {
            final double toSpawn = stackedRatios + ratio;

            rendererMap[instance] = (byte) Math.floor(toSpawn);
            totalInstancesCreated += Math.floor(toSpawn);

            stackedRatios = toSpawn - Math.floor(toSpawn);
        }

        // got into a rounding error - adjust our last value with an error
        if(totalInstancesCreated != instancesToSpawn)
        {
            rendererMap[binCount - 1] += instancesToSpawn - totalInstancesCreated;
        }
    }

    /**
     * Every state change of this class runs on the one shared executor thread. A call made from
     * that thread runs inline instead of being queued, so nested calls such as reset() from
     * setResolution() finish before the outer task goes on, rather than waiting behind it.
     */
    public static void runInExecutor(Runnable task)
    {
        if(Thread.currentThread().equals(executorThread))
        {
            task.run();
        }
        else
        {
            executor.execute(task);
        }
    }
}
