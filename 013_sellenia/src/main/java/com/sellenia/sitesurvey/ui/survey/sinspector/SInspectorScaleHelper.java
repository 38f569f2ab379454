/*
 * Produces pixel tick positions for the inspector's channel axis and dBm power axis, and draws the
 * labelled ticks as dashed grid lines. channelScales and powerScales each return a property whose
 * list is rebuilt by listeners whenever the pixel scale, the visible frequency interval or the
 * regulatory domain changes. createScalePane and the canvas form of updateScale then turn such a
 * list into lines. Each entry is a pixel offset plus an optional label, and only labelled entries
 * are ever drawn, so unlabelled ones act as minor ticks.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils;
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
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class SInspectorScaleHelper {

    public static ObjectProperty<List<ScaleEntry>> channelScales(
            FrequencyBand wifiBand, 
            ObjectProperty<FrequencyInterval> frequencyInterval,
            ObjectProperty<RegulatoryDomain> regulatoryDomain,
            DoubleProperty scale,
            int minLabelSpacingInPixels) {
        // Rebuilt whenever the visible interval changes; its own listener further down recomputes
        // the channel scale, so interval changes reach the result through this property.
        ObjectProperty<SInspectorFrequencyIntervalHelper> freqHelper = 
                new SimpleObjectProperty<>();
        // Optional.of throws NullPointerException on null, so frequencyInterval must already hold
        // an interval when this is called.
        freqHelper.set(new SInspectorFrequencyIntervalHelper(
                SInspectorUtils.getFrequencyIntervalsByBand(
                        wifiBand, Optional.of(frequencyInterval.get()))));
        frequencyInterval.addListener((o, oldValue, newValue) ->
        freqHelper.set(new SInspectorFrequencyIntervalHelper(
                SInspectorUtils.getFrequencyIntervalsByBand(
                        wifiBand, Optional.of(frequencyInterval.get())))));
        
        ObjectProperty<List<ScaleEntry>> channelScales = new SimpleObjectProperty<>();
        
        // If regulatory domain changes, then let's make sure that UI is updated for FrequencyInterval and channel scale change.
        regulatoryDomain.addListener((o, oldValue, newValue) -> {
            // Deferred to the JavaFX thread, where it resets the view to the whole band and
            // rebuilds the helper before recomputing. Setting frequencyInterval also fires its own
            // listener, so the scale may be recomputed more than once per domain change.
            JavaFXUtil.runLaterInJfxThread(() -> {
                frequencyInterval.set(SInspectorUtils.getWholeFrequencyIntervalByBand(wifiBand));
                freqHelper.set(new SInspectorFrequencyIntervalHelper(
                        SInspectorUtils.getFrequencyIntervalsByBand(wifiBand, Optional.of(frequencyInterval.get()))));
                updateChannelScales(freqHelper, channelScales, regulatoryDomain.get(), scale.get(), minLabelSpacingInPixels);
            });
        });
        
        scale.addListener((o, oldValue, newValue) -> updateChannelScales(
                freqHelper, channelScales, regulatoryDomain.get(), scale.get(), minLabelSpacingInPixels));
        freqHelper.addListener((o, oldValue, newValue) -> updateChannelScales(
                freqHelper, channelScales, regulatoryDomain.get(), scale.get(), minLabelSpacingInPixels));
        
        // Initial computation, so the returned property is filled before any listener has fired.
        updateChannelScales(freqHelper, channelScales, regulatoryDomain.get(), scale.get(), minLabelSpacingInPixels);
        
        return channelScales;
    }

    private static void updateChannelScales(ObjectProperty<SInspectorFrequencyIntervalHelper> freqHelper,
            ObjectProperty<List<ScaleEntry>> channelScales, RegulatoryDomain regulatoryDomain, double scale,
            int minLabelSpacingInPixels) {
        List<ScaleEntry> scaleEntries = new ArrayList<>();
        // NaN means no label has been placed yet, so the first visible allowed channel is always
        // labelled.
        double lastEntry = Double.NaN;
        for (final Channel spectrumChannel : SpectrumUtils.SPECTRUM_CHANNELS) {
            
            // Channels the domain does not allow get no entry at all, not even an unlabelled tick.
            if (!regulatoryDomain.getAllowedChannels().containsPrimaryNumber(spectrumChannel.getPrimaryNumber())) {
                continue;
            }
            
            double relativePosition = 
                    freqHelper.get().getRelativePosition(
                        spectrumChannel.getPrimaryFrequency());
            // A NaN relative position produces no entry.
            if (!Double.isNaN(relativePosition)) {
                double locationInPixels = scale * relativePosition;

                Optional<String> label = Optional.empty();
                // Spacing is measured from the last labelled tick, not the last tick. With a
                // spacing of 20 and ticks at 0, 15 and 25, ticks 0 and 25 get labels (25 - 0 > 20)
                // and 15 gets none.
                if (Double.isNaN(lastEntry) || locationInPixels - lastEntry > minLabelSpacingInPixels) {
                    label = Optional.of(Integer.toString(spectrumChannel.getPrimaryNumber()));
                    lastEntry = locationInPixels;
                }
                // Unlabelled ticks are still added; the drawing methods skip them.
                scaleEntries.add(new ScaleEntry(scale * relativePosition, label));
            }
        }
        channelScales.set(scaleEntries);
    }

    public static ObjectProperty<List<ScaleEntry>> powerScales(
            double minDbm, 
            double maxDbm,
            DoubleProperty scale,
            int minLabelSpacingInPixels) {
        final ObjectProperty<List<ScaleEntry>> result = new SimpleObjectProperty<>();
        // Only the scale is observed; minDbm and maxDbm are fixed for the life of the returned
        // property.
        scale.addListener( (o, oldValue, newValue) ->
                updatePowerScales(result, minDbm, maxDbm, scale.get(), minLabelSpacingInPixels));
        
        updatePowerScales(result, minDbm, maxDbm, scale.get(), minLabelSpacingInPixels);
        return result;
    }

    private static void updatePowerScales(
            ObjectProperty<List<ScaleEntry>> channelScales, 
            double minDbm, 
            double maxDbm,
            double pixels,
            int minLabelSpacingInPixels) {
        List<ScaleEntry> scaleEntries = new ArrayList<>();
        double dbmRange = maxDbm - minDbm;
        
        // Example: a -100 to 0 range over 400 pixels with spacing 30 gives 0.25 dBm per pixel and
        // 7.5 dBm per label, so the increment is 10.
        double dbmIncrement = dbmIncrement(dbmRange, pixels, minLabelSpacingInPixels);
        double dbm = minDbm;
        // Round up to the next multiple of the increment
        if (dbm % dbmIncrement != 0) {
            // Works for negative values too, because Java's % keeps the dividend's sign. For -95
            // with increment 10, -95 % 10 is -5, (10 + 5) % 10 is 5, so dbm becomes -90. For 3 it
            // becomes 10.
            dbm += (dbmIncrement - (dbm % dbmIncrement)) % dbmIncrement;
        }
        
        // maxDbm itself never gets a tick because of the strict comparison.
        while (dbm < maxDbm) {
            // Offset measured from the minDbm end. Continuing the example, -90 lands at (5 / 100)
            // * 400 = 20 pixels.
            double locationInPixels = ((dbm - minDbm) / dbmRange) * pixels;
            Optional<String> label = Optional.empty();
            
            // Ticks closer to the minDbm edge than half the spacing stay unlabelled. With spacing
            // 30, a tick at 10 pixels gets no label. The cast truncates toward zero.
            if (locationInPixels >= (minLabelSpacingInPixels / 2.0)) {
                label = Optional.of(Integer.toString((int)dbm));
            }
            
            scaleEntries.add(new ScaleEntry(locationInPixels, label));
            dbm += dbmIncrement;
        }
        channelScales.set(scaleEntries);
    }

    /**
     * Picks the smallest step from 1, 2, 5, 10, 20, 30, 50 that is larger than the dBm span one
     * label needs, capped at 50. A zero pixel size gives an infinite span and so 50.
     */
    private static double dbmIncrement(double dbmRange, double verticalSizeInPixels,
            int minLabelSpacingInPixels) {
        double dbmPerPixel = dbmRange / verticalSizeInPixels;
        double labelSizeInDbm = minLabelSpacingInPixels * dbmPerPixel;
        
        double result;
        if (labelSizeInDbm < 1) {
            result = 1;
        } else if (labelSizeInDbm < 2) {
            result = 2;
        } else if (labelSizeInDbm < 5) {
            result = 5;
        } else if (labelSizeInDbm < 10) {
            result = 10;
        } else if (labelSizeInDbm < 20) {
            result = 20;
        } else if (labelSizeInDbm < 30) {
            result = 30;
        } else {
            result = 50;
        }
        return result;
    }

    /**
     * lines holds only the lines this method added, so each redraw can remove them without
     * touching the pane's other children. Redraws happen on height changes and on scale list
     * changes, not on width changes.
     */
    public static void createScalePane(Pane parent, ObjectProperty<List<ScaleEntry>> scaleProperty, boolean vertical) {
        List<Line> lines = new ArrayList<>();
        
        parent.heightProperty().addListener((observable, oldValue, newValue) ->
                updateScale(parent, lines, scaleProperty.get(), vertical));
        
        scaleProperty.addListener( (o, oldValue, newValue) ->
                updateScale(parent, lines, scaleProperty.get(), vertical));
        
        updateScale(parent, lines, scaleProperty.get(), vertical);
    }

    private static void updateScale(Pane parent, List<Line> lines, List<ScaleEntry> scaleEntries, boolean vertical) {
        // Old lines must go first, or every redraw would stack a new set on top.
        parent.getChildren().removeAll(lines);
        lines.clear();
        for (ScaleEntry scaleEntry : scaleEntries) {
            if (!scaleEntry.getLabel().isPresent()) {
                continue;
            }
            
            Line line = new Line();
            
            // Vertical lines sit at the x offset and span the full height.
            if (vertical) {
                line.setStartX(scaleEntry.getLocationInPixels());
                line.setStartY(0);
                line.setEndX(scaleEntry.getLocationInPixels());
                line.setEndY(parent.getHeight());
            } else {
                line.setStartX(0);
                // Horizontal offsets count up from the bottom edge, so y is height minus offset.
                // For a height of 300 and offset 20, the line is at y 280.
                line.setStartY(parent.getHeight() - scaleEntry.getLocationInPixels());
                line.setEndX(parent.getWidth());
                line.setEndY(parent.getHeight() - scaleEntry.getLocationInPixels());
            }
            
            // Mouse-transparent so the grid does not take clicks meant for content beneath it.
            line.setMouseTransparent(true);
            line.setStyle("-fx-stroke-width: 0.5; -fx-stroke: rgba(192, 192, 192, 128); -fx-stroke-dash-array: 6 3;");
            lines.add(line);
            parent.getChildren().add(line);
        }
    }
    
    /**
     * Canvas form of the same grid, drawn with the same dash pattern and width. Dashes and line
     * width are saved and restored afterwards, but the stroke colour set here stays on the
     * context.
     */
    public static void updateScale(GraphicsContext gc, List<ScaleEntry> scaleEntries, double height, double width, boolean vertical) {
        final double[] previousDashes = gc.getLineDashes();
        double lineWidth = gc.getLineWidth();
        
        gc.setStroke(Color.rgb(192,192,192, .5));
        gc.setLineDashes(new double[]{ 6, 3 });
        gc.setLineWidth(0.5); 
        for (ScaleEntry scaleEntry : scaleEntries) {
            if (!scaleEntry.getLabel().isPresent()) {
                continue;
            }
            
            if (vertical) {
                gc.strokeLine(scaleEntry.getLocationInPixels(), 0, scaleEntry.getLocationInPixels(), height);
            } else {
                gc.strokeLine(0, height - scaleEntry.getLocationInPixels(), width, height - scaleEntry.getLocationInPixels());
            }
            
        }
        gc.setLineDashes(previousDashes);
        gc.setLineWidth(lineWidth);
        
    }

    /**
     * Immutable tick: a pixel offset along the axis and a label that is empty for minor ticks.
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
