/*
 * Gives each inspector view a Pane holding a Canvas sized to that pane, and sends repaints through
 * update(), which hands the subclass's doUpdate to SInspectorUtils.runWhenSuspendCtrIsZero
 * together with the current shared update interval. Every view records how long its last ten
 * paints took. A single static scheduler thread runs once per second, sums a weighted average of
 * each visible view's history, and sets the shared interval so that painting fills the ideal
 * utilization share of it, kept between 40 and 500 ms. Views are tracked in a WeakHashMap keyed by
 * the view, whose equality rests on a per-instance identifier.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.math.series.Average;

import java.util.LinkedList;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

/**
 * Base class for survey inspector canvas views. Throttles the updates, adjusting the update interval to the measured paint times.
 */
public abstract class SInspectorAbstractGraphicsView {

    private static final Logger LOGGER = Logger.getLogger(SInspectorAbstractGraphicsView.class);

    /**
     * Despite the names, MAX is the shortest interval (the highest rate) and MIN the longest; the
     * system properties below pair up the same way.
     */
    private static final long DEFAULT_MAX_UPDATE_INTERVAL_MS = 40;
    private static final long DEFAULT_MIN_UPDATE_INTERVAL_MS = 500;
    /**
     * Share of each interval that painting should take.
     */
    private static final double DEFAULT_IDEAL_UTILIZATION = 0.8;

    private static final AtomicLong instanceIdCtr = new AtomicLong();

    private static final ScheduledExecutorService sInspectorThrottler = Executors
            .newSingleThreadScheduledExecutor(new NamedThreadFactory("SurveuInspectorThrottler"));

    private static final long maxUpdateIntervalMs;
    private static final long minUpdateIntervalMs;
    private static final double idealUtilization;

    private static final AtomicLong currUpdateIntervalMs = new AtomicLong(0);

    /**
     * Weights by age: index 0 is the newest paint time, because update() adds at the front. The
     * array length also caps the history size, so i never runs past the array.
     */
    private static final double[] UTILIZATION_HISTORY_WEIGHT = new double[] { 1, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2, 0.1 };

    /**
     * Weak keys let a view drop out once nothing else holds it; the throttler thread reads this
     * map to reach every view's history.
     */
    private static final WeakHashMap<SInspectorAbstractGraphicsView, LinkedList<Long>> allPaintTimeHistoryNanos = new WeakHashMap<>();

    static {
        // Values are parsed as long, or as double for utilization; a non-numeric value makes
        // parsing throw during class initialization.
        final String minRateStrg = System.getProperty("rtfm.repaint.max");
        maxUpdateIntervalMs = minRateStrg == null ? DEFAULT_MAX_UPDATE_INTERVAL_MS : Long.parseLong(minRateStrg);

        final String maxRateStrg = System.getProperty("rtfm.repaint.min");
        minUpdateIntervalMs = maxRateStrg == null ? DEFAULT_MIN_UPDATE_INTERVAL_MS : Long.parseLong(maxRateStrg);

        final String idealUtilizationStrg = System.getProperty("rtfm.repaint.utilization");
        idealUtilization = idealUtilizationStrg == null ? DEFAULT_IDEAL_UTILIZATION : Double.parseDouble(idealUtilizationStrg);

        // Starting value halfway between the two bounds: with the defaults, 500 + (40 - 500) / 2 =
        // 270 ms.
        currUpdateIntervalMs.set(minUpdateIntervalMs + ((maxUpdateIntervalMs - minUpdateIntervalMs) / 2));
        // First runs after one second, then once every second.
        sInspectorThrottler.scheduleAtFixedRate(() -> {
            long totaPaintTimeNanos = 0;
            final Average weightedA = new Average();
            for (final SInspectorAbstractGraphicsView graphicsV : allPaintTimeHistoryNanos.keySet()) {

                if (!graphicsV.pane.isVisible()) {
                    // Invisible panes are not painted, so leave them out of the total.
                    continue;
                }

                final LinkedList<Long> paintTimeHistoryNanos = graphicsV.paintTimeHistoryNanos;
                // Reused for each view, so it is reset before that view's history is fed in.
                weightedA.reset();
                int i = 0;
                // Locks the same list that update() writes to, so the history does not change
                // during iteration.
                synchronized (paintTimeHistoryNanos) {
                    for (final Long histEntry : paintTimeHistoryNanos) {
                        weightedA.update(histEntry.doubleValue(), UTILIZATION_HISTORY_WEIGHT[i++]);
                    }
                }
                totaPaintTimeNanos += (long) weightedA.getAverage();
            }

            // Choose the interval at which painting takes up idealUtilization of the time.
            long newInterval = (long) (totaPaintTimeNanos * (1.0 / idealUtilization)) / 1000000;
            // Bounds come from the DEFAULT constants. For example, a 32 ms total gives 32,000,000
            // / 0.8 = 40,000,000 ns, which is 40 ms and is kept; 20 ms gives 25 ms, raised to 40;
            // 600 ms gives 750 ms, lowered to 500.
            if (newInterval > DEFAULT_MIN_UPDATE_INTERVAL_MS) {
                newInterval = DEFAULT_MIN_UPDATE_INTERVAL_MS;
            } else if (newInterval < DEFAULT_MAX_UPDATE_INTERVAL_MS) {
                newInterval = DEFAULT_MAX_UPDATE_INTERVAL_MS;
            }
            LOGGER.debug("Survey inspector update interval is: " + newInterval + " ms");
            currUpdateIntervalMs.set(newInterval);
        }, 1, 1, TimeUnit.SECONDS);
    }

    private final Pane pane;
    private final Canvas canvas;
    private final SInspectorStyle style;
    private final SInspectorModel model;
    private final String identifier;
    private final LinkedList<Long> paintTimeHistoryNanos = new LinkedList<>();

    public SInspectorAbstractGraphicsView(SInspectorStyle style, SInspectorModel model, String identifierPrefix) {
        super();
        this.pane = new Pane();
        this.canvas = new Canvas();
        // Registers this view's history so the throttler includes it.
        allPaintTimeHistoryNanos.put(this, this.paintTimeHistoryNanos);
        this.style = style;
        this.model = model;
        // The counter makes every identifier unique, so equals and hashCode, which compare only
        // the identifier, keep each view a separate map key.
        this.identifier = identifierPrefix + "-" + Long.toString(instanceIdCtr.getAndIncrement());

        // Any canvas resize triggers a repaint.
        getCanvas().widthProperty().addListener((ChangeListener<Number>) (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> update());
        getCanvas().heightProperty().addListener((ChangeListener<Number>) (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> update());

        pane.getChildren().add(canvas);
        // Rounded to whole pixels. The resulting canvas size change fires the listeners above, so
        // a pane resize repaints.
        pane.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            canvas.setWidth(Math.round(newValue.doubleValue()));
        });
        pane.heightProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            canvas.setHeight(Math.round(newValue.doubleValue()));
        });
        // Repaints when the pane is shown again; when it is hidden, update() returns without
        // painting.
        pane.visibleProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> update());
    }

    public SInspectorModel getModel() {
        return model;
    }

    public Pane getPane() {
        return pane;
    }

    protected Canvas getCanvas() {
        return canvas;
    }

    public SInspectorStyle getStyle() {
        return style;
    }

    public String getIdentifier() {
        return identifier;
    }

    protected abstract void doUpdate();

    /**
     * Skips painting while the canvas has zero width or height or the pane is hidden. The paint
     * task times doUpdate and stores the duration at the front of the history, dropping the oldest
     * entry once ten are kept, so the list holds at most the last ten paints.
     */
    protected final void update() {

        final double width = getCanvas().getWidth();
        final double height = getCanvas().getHeight();
        if (width > 0 && height > 0 && pane.isVisible()) {
            SInspectorUtils.runWhenSuspendCtrIsZero(getModel(), identifier + ".doUpdate", () -> {
                final long paintStartNano = System.nanoTime();
                doUpdate();
                final long paintTimeNanos = System.nanoTime() - paintStartNano;
                synchronized (paintTimeHistoryNanos) {
                    if (paintTimeHistoryNanos.size() >= UTILIZATION_HISTORY_WEIGHT.length) {
                        paintTimeHistoryNanos.removeLast();
                    }
                    paintTimeHistoryNanos.addFirst(paintTimeNanos);
                }
            }, currUpdateIntervalMs.get());
        }
    }

    /**
     * Hashes only the identifier, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        final String identifierC = identifier;
        result = prime * result + (identifierC == null ? 0 : identifierC.hashCode());
        return result;
    }

    /**
     * Views are equal only when they have the same class and the same identifier.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SInspectorAbstractGraphicsView other = (SInspectorAbstractGraphicsView) obj;
        if (identifier == null) {
            if (other.identifier != null) {
                return false;
            }
        } else if (!identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }

}
