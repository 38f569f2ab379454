/*
 * Builds the tick marks for a spectrum inspector: a channel axis placed by each channel's relative
 * position in a frequency interval, and a power axis in dBm. Each scale is published as an
 * observable list of ScaleEntry values in pixels. channelScales and powerScales add listeners so
 * that any change to width, interval or regulatory domain rebuilds and replaces the whole list.
 * createScalePane listens to that list and redraws dashed grid Lines in a Pane, while the
 * GraphicsContext overload strokes the same lines onto a canvas. Only entries that carry a label
 * get a grid line.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

public class InspectorScaleHelper {

    /**
     * Candidate channels for the channel scale: legacy channels in their list order, followed by
     * every 6 GHz channel. The static block fills it once, and the regulatory domain filters it
     * again on each update.
     */
    private static final List<Channel> SCALE_CHANNELS = new ArrayList<>();

    static {
        for (Channel channel : Channel.KNOWN_LEGACY_CHANNELS) {
            switch (channel.getPrimaryNumber()) {
                case 34:  // Legacy channels 34, 38, 42 and 46 are left off the scale.
                case 38:
                case 42:
                case 46:
                    // This continue applies to the enclosing for loop, so these channels are never
                    // added.
                    continue;
                default:
                    SCALE_CHANNELS.add(channel);
            }
        }
        // The 6 GHz channels are appended without exclusions, so they always come after the legacy
        // ones.
        SCALE_CHANNELS.addAll(Channel.KNOWN_6GHZ_CHANNELS);
    }

    /**
     * The interval property must hold a value when this is called, because Optional.of rejects
     * null. The helper property sits between the interval and the scale: a new interval first
     * rebuilds the helper, and the helper's listener then recomputes the entries.
     */
    public static ObjectProperty<List<ScaleEntry>> channelScales(FrequencyBand frequencyBand,
                                                                 ObjectProperty<FrequencyInterval> frequencyIntervalProperty,
                                                                 ObjectProperty<RegulatoryDomain> regulatoryDomainProperty,
                                                                 DoubleProperty areaWidthProperty,
                                                                 int minimumDistanceBetweenTicksInPixels) {
        final ObjectProperty<InspectorFrequencyIntervalHelper> frequencyIntervalHelperProperty = new SimpleObjectProperty<>();
        frequencyIntervalHelperProperty.set(new InspectorFrequencyIntervalHelper(InspectorUtils.getFrequencyIntervalsByBand(frequencyBand,
                Optional.of(frequencyIntervalProperty.get()))));

        // Without this listener, zooming or panning the interval would leave the helper, and so
        // the tick positions, on the old range.
        frequencyIntervalProperty.addListener((observable, oldValue, newValue) -> {
            frequencyIntervalHelperProperty.set(new InspectorFrequencyIntervalHelper(InspectorUtils.getFrequencyIntervalsByBand(frequencyBand,
                    Optional.of(frequencyIntervalProperty.get()))));
        });
        final ObjectProperty<List<ScaleEntry>> scaleEntriesProperty = new SimpleObjectProperty<>();
        // On a domain change the interval is reset to the whole band on the JavaFX thread. Setting
        // the interval also fires the interval listener above, so the scale may be rebuilt more
        // than once here. Every pass reads the new domain, because the property already holds it.
        regulatoryDomainProperty.addListener((observable, oldValue, newValue) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                frequencyIntervalProperty.set(InspectorUtils.getWholeFrequencyIntervalByBand(frequencyBand));
                frequencyIntervalHelperProperty.set(new InspectorFrequencyIntervalHelper(InspectorUtils.getFrequencyIntervalsByBand(frequencyBand,
                        Optional.of(frequencyIntervalProperty.get()))));
                updateChannelScales(frequencyIntervalHelperProperty,
                        scaleEntriesProperty,
                        regulatoryDomainProperty.get(),
                        areaWidthProperty.get(),
                        minimumDistanceBetweenTicksInPixels,
                        frequencyBand);
            });
        });
        areaWidthProperty.addListener((observable, oldValue, newValue) -> {
            updateChannelScales(frequencyIntervalHelperProperty,
                    scaleEntriesProperty,
                    regulatoryDomainProperty.get(),
                    areaWidthProperty.get(),
                    minimumDistanceBetweenTicksInPixels,
                    frequencyBand);
        });
        frequencyIntervalHelperProperty.addListener(((observable, oldValue, newValue) -> {
            updateChannelScales(frequencyIntervalHelperProperty,
                    scaleEntriesProperty,
                    regulatoryDomainProperty.get(),
                    areaWidthProperty.get(),
                    minimumDistanceBetweenTicksInPixels,
                    frequencyBand);
        }));
        // Computes the first list right away, so callers get a filled property before any change
        // happens.
        updateChannelScales(frequencyIntervalHelperProperty,
                scaleEntriesProperty,
                regulatoryDomainProperty.get(),
                areaWidthProperty.get(),
                minimumDistanceBetweenTicksInPixels,
                frequencyBand);
        return scaleEntriesProperty;
    }

    /**
     * Walks SCALE_CHANNELS in order and keeps only channels the domain allows as 20 MHz primaries
     * in their band. Each kept channel is placed at areaWidth times its relative position. Labels
     * are thinned: a channel qualifies only when it lies more than the minimum distance past the
     * last qualifying one. Example with a 20 px minimum and channels at 0, 15, 25 and 45 px: 0
     * qualifies as the first, 15 does not (15 ≤ 20), 25 does (25 > 20), and 45 does not (45 − 25 =
     * 20, not more).
     */
    private static void updateChannelScales(ObjectProperty<InspectorFrequencyIntervalHelper> frequencyIntervalHelperProperty,
                                            ObjectProperty<List<ScaleEntry>> scaleEntriesProperty,
                                            RegulatoryDomain regulatoryDomain,
                                            double areaWidth,
                                            int minimumDistanceBetweenTicksInPixels,
                                            FrequencyBand frequencyBand) {
        List<ScaleEntry> scaleEntries = new ArrayList<>();
        // NaN stands for "no label yet", so the first positioned channel always qualifies.
        double coordinateOfLastLabel = Double.NaN;
        for (Channel channel : SCALE_CHANNELS) {
            if (!regulatoryDomain.getAllowed20MHzChannels().containsPrimaryNumberAt(channel.getFrequencyBand(),
                    channel.getPrimaryNumber())) {
                continue;
            }
            double position = frequencyIntervalHelperProperty.get().getRelativePosition(channel.getPrimaryFrequency());
            // The helper returns NaN for frequencies it cannot place, and those channels get no
            // entry at all.
            if (Double.isNaN(position)) {
                continue;
            }
            double locationInPixels = areaWidth * position;
            Optional<String> labelOption = Optional.empty();
            if (Double.isNaN(coordinateOfLastLabel) ||
                    (locationInPixels - coordinateOfLastLabel) > minimumDistanceBetweenTicksInPixels) {
                // Legacy-band channels always get their number as a label, but 6 GHz channels only
                // when they are preferred scanning channels. The coordinate still advances for an
                // unlabelled 6 GHz channel, so it keeps its spacing slot.
                if (channel.getFrequencyBand().isLegacy() ||
                        Channel.is6GHzPreferredScanningChannel(channel.getFrequencyBand(), channel.getPrimaryNumber())) {
                    labelOption = Optional.of(Integer.toString(channel.getPrimaryNumber()));
                }
                coordinateOfLastLabel = locationInPixels;
            }
            scaleEntries.add(new ScaleEntry(areaWidth * position, labelOption));
        }
        scaleEntriesProperty.set(scaleEntries);
    }

    /**
     * Only the width is observed; the dBm range is fixed when this is called.
     */
    public static ObjectProperty<List<ScaleEntry>> powerScales(double minimumPowerInDbm,
                                                               double maximumPowerInDbm,
                                                               DoubleProperty areaWidthProperty,
                                                               int minimumDistanceBetweenTicksInPixels) {
        final ObjectProperty<List<ScaleEntry>> scaleEntriesProperty = new SimpleObjectProperty<>();
        areaWidthProperty.addListener((observable, oldValue, newValue) -> {
            updatePowerScales(scaleEntriesProperty, minimumPowerInDbm, maximumPowerInDbm, areaWidthProperty.get(), minimumDistanceBetweenTicksInPixels);
        });
        updatePowerScales(scaleEntriesProperty, minimumPowerInDbm, maximumPowerInDbm, areaWidthProperty.get(), minimumDistanceBetweenTicksInPixels);
        return scaleEntriesProperty;
    }

    /**
     * Ticks start at the minimum rounded up to a multiple of the step and stop strictly below the
     * maximum. Example: −95 to −20 dBm, 300 px wide, 40 px minimum. The span is 75, so the step is
     * 20. −95 is not a multiple of 20, so the start is ceil(−4.75) × 20 = −80. That gives ticks at
     * −80, −60 and −40 dBm (−20 is excluded), and −80 sits at 15/75 × 300 = 60 px.
     */
    private static void updatePowerScales(ObjectProperty<List<ScaleEntry>> scaleEntriesProperty,
                                          double minimumPowerInDbm,
                                          double maximumPowerInDbm,
                                          double areaWidth,
                                          int minimumDistanceBetweenTicksInPixels) {
        List<ScaleEntry> entries = new ArrayList<>();
        double dbmDelta = maximumPowerInDbm - minimumPowerInDbm;
        double dbmPerTick = dbmIncrement(dbmDelta, areaWidth, minimumDistanceBetweenTicksInPixels);
        double power = minimumPowerInDbm;
        // Java's % on doubles keeps the dividend's sign, so any nonzero remainder, negative
        // included, means the minimum is off the grid. Math.ceil rounds toward positive infinity,
        // which keeps the start at or above the minimum.
        if (power % dbmPerTick != 0) {
            power = Math.ceil(power / dbmPerTick) * dbmPerTick;
        }
        while (power < maximumPowerInDbm) {
            double locationInPixels = ((power - minimumPowerInDbm) / dbmDelta) * areaWidth;
            Optional<String> labelOption = Optional.empty();
            // A tick closer to the origin than half the minimum spacing gets no label, and so no
            // grid line.
            if (locationInPixels >= (minimumDistanceBetweenTicksInPixels / 2.0d)) {
                // Power is a whole multiple of a whole-number step here, so the cast drops no
                // fraction.
                labelOption = Optional.of(Integer.toString((int) power));
            }
            entries.add(new ScaleEntry(locationInPixels, labelOption));
            power += dbmPerTick;
        }
        scaleEntriesProperty.set(entries);
    }

    /**
     * Turns the pixel spacing into dBm (spacing × dBm per pixel) and rounds it up to the next of
     * 1, 2, 5, 10, 20, 30 or 50. Any value of 30 or more gives 50. Example: 10 px over 60 dB in
     * 400 px gives 1.5, which becomes 2. A zero width gives an infinite or NaN increment, and both
     * end at 50.
     */
    private static double dbmIncrement(double dbmDelta,
                                       double areaWidth,
                                       int minimumDistanceBetweenTicksInPixels) {
        double dbmIncrement = minimumDistanceBetweenTicksInPixels * (dbmDelta / areaWidth);
        if (dbmIncrement < 1.0d) {
            return 1.0d;
        }
        if (dbmIncrement < 2.0d) {
            return 2.0d;
        }
        if (dbmIncrement < 5.0d) {
            return 5.0d;
        }
        if (dbmIncrement < 10.0d) {
            return 10.0d;
        }
        if (dbmIncrement < 20.0d) {
            return 20.0d;
        }
        if (dbmIncrement < 30.0d) {
            return 30.0d;
        }
        return 50.0d;
    }

    /**
     * Keeps its own list of the Lines it added, so each redraw removes exactly those and leaves
     * the pane's other children alone. Width changes reach it only through a new entry list, while
     * height changes are observed directly.
     */
    public static void createScalePane(Pane scalePane,
                                       ObjectProperty<List<ScaleEntry>> scaleEntries,
                                       boolean vertical) {
        ArrayList<Line> lines = new ArrayList<>();
        scalePane.heightProperty().addListener((observable, oldValue, newValue) -> {
            updateScale(scalePane, lines, scaleEntries.get(), vertical);
        });
        scaleEntries.addListener((observable, oldValue, newValue) -> {
            updateScale(scalePane, lines, scaleEntries.get(), vertical);
        });
        updateScale(scalePane, lines, scaleEntries.get(), vertical);
    }

    /**
     * With vertical set, each line stands at x equal to the entry location and spans the full
     * height. Otherwise the line is horizontal and measured up from the bottom, so location 0 is
     * the bottom edge.
     */
    private static void updateScale(Pane targetPane,
                                    List<Line> targetLines,
                                    List<ScaleEntry> scaleEntries,
                                    boolean vertical) {
        // The old Lines must be removed from the pane before the list is cleared, or they would be
        // lost and stay on screen.
        targetPane.getChildren().removeAll(targetLines);
        targetLines.clear();
        for (ScaleEntry entry : scaleEntries) {
            if (entry.getLabel().isEmpty()) {
                continue;
            }
            Line line = new Line();
            if (vertical) {
                line.setStartX(entry.getLocationInPixels());
                line.setStartY(0.0d);
                line.setEndX(entry.getLocationInPixels());
                line.setEndY(targetPane.getHeight());
            }
            else {
                line.setStartX(0);
                line.setStartY(targetPane.getHeight() - entry.getLocationInPixels());
                line.setEndX(targetPane.getWidth());
                line.setEndY(targetPane.getHeight() - entry.getLocationInPixels());
            }
            // Mouse-transparent lines let clicks pass through to the content beneath them.
            line.setMouseTransparent(true);
            line.setStroke(InspectorStyle.COMPONENT_GRID_COLOR);
            line.getStrokeDashArray().setAll(3.0d, 3.0d);
            line.setStrokeWidth(0.5d);
            targetLines.add(line);
        }
        targetPane.getChildren().addAll(targetLines);
    }

    /**
     * Uses the same geometry as the Pane variant but draws straight onto a canvas. The dash
     * pattern and line width are restored afterwards; the stroke paint is not, so it remains the
     * grid colour after return.
     */
    public static void updateScale(GraphicsContext graphicsContext,
                                   List<ScaleEntry> scaleEntries,
                                   double height,
                                   double width,
                                   boolean vertical) {
        double[] previousDash = graphicsContext.getLineDashes();
        double previousWidth = graphicsContext.getLineWidth();
        graphicsContext.setStroke(InspectorStyle.COMPONENT_GRID_COLOR);
        graphicsContext.setLineDashes(3.0d, 3.0d);
        graphicsContext.setLineWidth(0.5d);
        for (ScaleEntry entry : scaleEntries) {
            if (entry.getLabel().isEmpty()) {
                continue;
            }
            if (vertical) {
                graphicsContext.strokeLine(entry.getLocationInPixels(), 0.0d, entry.getLocationInPixels(), height);
            }
            else {
                graphicsContext.strokeLine(0.0d, height - entry.getLocationInPixels(), width, height - entry.getLocationInPixels());
            }
        }
        graphicsContext.setLineDashes(previousDash);
        graphicsContext.setLineWidth(previousWidth);
    }

    /**
     * An immutable tick position paired with an optional label. An empty label marks a tick that
     * has no text and no grid line.
     */
    public static class ScaleEntry {

        private final double locationInPixels;

        private final Optional<String> label;

        public ScaleEntry(double locationInPixels, Optional<String> label) {
            this.locationInPixels = locationInPixels;
            this.label = label;
        }

        public double getLocationInPixels() {
            return locationInPixels;
        }

        public Optional<String> getLabel() {
            return label;
        }

    }

}
