/*
 * Base for canvas views that draw along a frequency axis for one band. The constructor picks the
 * active frequency interval and rebuilds an InspectorFrequencyIntervalHelper from it whenever that
 * interval or the regulatory domain changes. Each rebuild also asks the base class for a redraw.
 * Scale entries are derived once from the band, the active interval, the regulatory domain and the
 * canvas length along the frequency axis. Subclasses draw in doUpdate using the helper and these
 * scale entries.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * The stuff common to widgets drawn with the frequency on one axis.
 */
public abstract class InspectorAbstractFrequencyBasedView extends InspectorAbstractGraphicsView {

    public static final double ESTIMATED_LABEL_WIDTH = 18;
    public static final double ESTIMATED_LABEL_HEIGHT = 12;
    public static final double MARKER_LINE_LENGTH = 3;
    public static final double GAP_LINE_LENGTH = 6;

    private final FrequencyBand band;
    /**
     * Either the model's shared focus interval for this band or a private property that starts at
     * the whole band; it is the interval the helper and the scale entries are built from.
     */
    private final ObjectProperty<FrequencyInterval> activeFrequencyInterval;
    private final ObjectProperty<InspectorFrequencyIntervalHelper> freqIntervalHelperRef = new SimpleObjectProperty<>();

    private final ObjectProperty<List<InspectorScaleHelper.ScaleEntry>> scaleEntries;
    private final boolean horizontal;

    public InspectorAbstractFrequencyBasedView(InspectorModel model, FrequencyBand band, boolean horizontal, boolean useFocusFreqInterval) {
        super(model, "SInspectorAbstractFrequencyBasedView." + band.getName());
        this.band = band;
        this.horizontal = horizontal;

        if (useFocusFreqInterval) {
            activeFrequencyInterval = model.focusFrequencyIntervalProperty(band);
        } else {
            activeFrequencyInterval = new SimpleObjectProperty<FrequencyInterval>(InspectorUtils.getWholeFrequencyIntervalByBand(band));
        }
        // On any regulatory domain change this resets the model's focus interval for the band to
        // the whole band, even when this view uses its own private interval, and then rebuilds the
        // helper. The work runs on the JavaFX thread.
        model.regulatoryDomainProperty().addListener(
                (InvalidationListener) observable -> JavaFXUtil.runLaterInJfxThread(() -> {
                    model.focusFrequencyIntervalProperty(band).set(InspectorUtils.getWholeFrequencyIntervalByBand(band));
                    revalidateFrequencyInterval();
                }));
        activeFrequencyInterval.addListener((ChangeListener<FrequencyInterval>)(value, oldValue, newValue) -> revalidateFrequencyInterval());
        revalidateFrequencyInterval();

        // The axis length is the canvas width for a horizontal view and the height otherwise. The
        // label estimate is passed as an int, 18 for horizontal and 12 for vertical.
        scaleEntries = InspectorScaleHelper.
                channelScales(
                        band,
                        activeFrequencyInterval,
                        model.regulatoryDomainProperty(),
                        horizontal ? getCanvas().widthProperty() : getCanvas().heightProperty(),
                        (int)(horizontal ? ESTIMATED_LABEL_WIDTH : ESTIMATED_LABEL_HEIGHT));
        
        // Rebuilds again now that scaleEntries is assigned, so the helper and the update request
        // also come after the scale setup.
        revalidateFrequencyInterval();
    }

    private void revalidateFrequencyInterval() {
        // The active interval must not be null here, because Optional.of throws on null.
        freqIntervalHelperRef.set(new InspectorFrequencyIntervalHelper(InspectorUtils.getFrequencyIntervalsByBand(band, Optional.of(activeFrequencyInterval.get()))));
        update();
    }

    public FrequencyBand getBand() {
        return band;
    }

    public InspectorFrequencyIntervalHelper getFreqIntervalHelper() {
        return freqIntervalHelperRef.get();
    }

    public ReadOnlyObjectProperty<InspectorFrequencyIntervalHelper> freqIntervalHelperProperty() {
        return freqIntervalHelperRef;
    }
    
    public ObjectProperty<List<InspectorScaleHelper.ScaleEntry>> getScaleEntries() {
        return scaleEntries;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    @Override
    protected abstract void doUpdate();
}
