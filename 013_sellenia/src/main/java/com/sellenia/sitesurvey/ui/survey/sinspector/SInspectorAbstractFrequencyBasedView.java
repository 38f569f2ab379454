/*
 * Keeps, for one frequency band, an active frequency interval, a frequency-interval helper built
 * from it and channel scale entries, and repaints through the inherited update() whenever that
 * interval changes. The constructor picks where the interval comes from: either the model's focus
 * property for the band, which a regulatory-domain change resets to the whole band, or a fixed
 * property holding the whole band. Each change rebuilds the helper in revalidateFrequencyInterval,
 * and subclasses draw in doUpdate using getFreqIntervalHelper, getScaleEntries and isHorizontal.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.List;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * Base view for graphics laid out along the frequency axis of one band, with channel scale entries for that axis.
 */
public abstract class SInspectorAbstractFrequencyBasedView extends SInspectorAbstractGraphicsView {

    private final FrequencyBand band;
    // Either the model's focused frequency interval or the whole band.
    private final ObjectProperty<FrequencyInterval> activeFrequencyInterval;
    /**
     * Replaced by a new helper on each revalidation and exposed read-only, so callers can listen
     * for the replacement.
     */
    private final ObjectProperty<SInspectorFrequencyIntervalHelper> freqIntervalHelperRef = new SimpleObjectProperty<>();
    private final ObjectProperty<List<SInspectorScaleHelper.ScaleEntry>> scaleEntries;
    private final boolean horizontal;

    /**
     * Label size in pixels along the axis: cast to int and passed to the channel scale helper, as
     * width for horizontal views and height for vertical ones.
     */
    public static final double ESTIMATED_LABEL_WIDTH = 18.0;
    public static final double ESTIMATED_LABEL_HEIGHT = 12.0;

    public static final double MARKER_LINE_LENGTH = 3.0;
    public static final double GAP_LINE_LENGTH = 6.0;

    public SInspectorAbstractFrequencyBasedView(SInspectorStyle style, SInspectorModel model, FrequencyBand band, boolean horizontal,
            boolean useFocusInterval) {
        // Prefix carries the band name, e.g. "SInspectorAbstractFrequencyBasedView." plus the band
        // name, and the superclass appends an instance number.
        super(style, model, SInspectorAbstractFrequencyBasedView.class.getSimpleName() + "." + band.getName());
        this.band = band;
        this.horizontal = horizontal;

        // Follow the model's focused interval, or always show the whole band.
        if (useFocusInterval) {
            this.activeFrequencyInterval = model.focusFrequencyIntervalProperty(band);
        } else {
            activeFrequencyInterval = new SimpleObjectProperty<FrequencyInterval>(
                    SInspectorUtils.getWholeFrequencyIntervalByBand(band));
        }

        // Runs on the JavaFX thread and resets the model's focus interval for this band to the
        // whole band, even when this view uses a fixed interval. With useFocusInterval that set
        // also fires the listener below, so revalidation can run twice.
        model.regulatoryDomainProperty().addListener((Observable observable) -> JavaFXUtil.runLaterInJfxThread(() -> {
            model.focusFrequencyIntervalProperty(band).set(SInspectorUtils.getWholeFrequencyIntervalByBand(band));
            revalidateFrequencyInterval();
        }));

        activeFrequencyInterval.addListener((final ObservableValue<? extends FrequencyInterval> observable, final FrequencyInterval oldValue,
                final FrequencyInterval newValue) -> revalidateFrequencyInterval());
        revalidateFrequencyInterval();

        // Scale entries are built from the active interval, the regulatory domain and the canvas
        // length along the axis.
        scaleEntries = SInspectorScaleHelper.channelScales(band, activeFrequencyInterval, model.regulatoryDomainProperty(),
                horizontal ? getCanvas().widthProperty() : getCanvas().heightProperty(),
                (int) (horizontal ? ESTIMATED_LABEL_WIDTH : ESTIMATED_LABEL_HEIGHT));
        // Runs again now that scaleEntries is assigned, since the call above ran while it was
        // still null.
        revalidateFrequencyInterval();
    }

    /**
     * Rebuilds the helper from the band's intervals restricted to the active interval, then
     * requests a repaint. Optional.of throws NullPointerException on a null interval, so the
     * active property must never hold null.
     */
    private void revalidateFrequencyInterval() {
        freqIntervalHelperRef
                .set(new SInspectorFrequencyIntervalHelper(SInspectorUtils.getFrequencyIntervalsByBand(getBand(), Optional.of(activeFrequencyInterval.get()))));
        update();
    }

    /**
     * True only for FrequencyBand.FIVE.
     */
    public boolean is5gig() {
        return this.band == FrequencyBand.FIVE;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public SInspectorFrequencyIntervalHelper getFreqIntervalHelper() {
        return freqIntervalHelperRef.get();
    }

    public ReadOnlyObjectProperty<SInspectorFrequencyIntervalHelper> freqIntervalHelperProperty() {
        return freqIntervalHelperRef;
    }

    public ObjectProperty<List<SInspectorScaleHelper.ScaleEntry>> getScaleEntries() {
        return scaleEntries;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    @Override
    protected abstract void doUpdate();

}
