/*
 * Holds the observable state behind a heatmap legend: value limits, a cutout range, an absolute
 * colour range, granularity, alpha, colour scheme, and the heatmap, requirement and adapter the
 * legend belongs to. The constructor wires listeners that keep both ranges ordered and inside
 * rangeLimitMin..rangeLimitMax, that raise the shared changeEvent when either range, granularity
 * or colours change, and that write those edits to CurrentDisplaySettings under the current
 * heatmap type's name. In the other direction, each settings update reloads the stored values for
 * that type into the properties, which runs the clamps again. Reads and writes for a type only
 * happen once currentHeatmapType is set, and most writes also need heatmap to be set.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.awt.Color;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Every value is a JavaFX property so a view can bind to it; the accessors return the live
 * property fields themselves.
 */
public class LegendModel {

    /**
     * Outer bounds for both ranges; the constructor's listeners clamp the four range edges into
     * rangeLimitMin..rangeLimitMax.
     */
    private final DoubleProperty rangeLimitMin = new SimpleDoubleProperty(0);
    private final DoubleProperty rangeLimitMax = new SimpleDoubleProperty(100);
    /**
     * Cutout edges start at the full 0..100 span, so getCutoutMin and getCutoutMax initially
     * report them as negative and positive infinity.
     */
    private final DoubleProperty cutoutRangeMin = new SimpleDoubleProperty(0);
    private final DoubleProperty cutoutRangeMax = new SimpleDoubleProperty(100);
    private final DoubleProperty absoluteRangeMin = new SimpleDoubleProperty(0);
    private final DoubleProperty absoluteRangeMax = new SimpleDoubleProperty(100);

    private final ObjectProperty<Requirement> activeRequirement = new SimpleObjectProperty<>();
    private final ObjectProperty<WlanAdapter> selectedAdapter = new SimpleObjectProperty<>();
    /**
     * Starts as NaN, meaning no limit is held yet; requirementType starts at NONE to match.
     */
    private final DoubleProperty requirementLimit = new SimpleDoubleProperty(Double.NaN);
    private final ObjectProperty<RequirementLimitType> requirementType = new SimpleObjectProperty<>(RequirementLimitType.NONE);
    private final BooleanProperty hasRelatedRequirement = new SimpleBooleanProperty();

    /**
     * Default granularity of 3 lies within its 1..20 limits, but this class attaches no clamp
     * between granularity and those limits.
     */
    private final DoubleProperty granularity = new SimpleDoubleProperty(3);
    private final DoubleProperty granularityLimitMin = new SimpleDoubleProperty(1);
    private final DoubleProperty granularityLimitMax = new SimpleDoubleProperty(20);

    private final IntegerProperty alpha = new SimpleIntegerProperty(180);

    private final ObjectProperty<ColorRange> colors = new SimpleObjectProperty<>();
    /**
     * The stored colour-scheme selection is used as an index into this list on reload, so its
     * order must match the indexes saved in CurrentDisplaySettings.
     */
    private final ObservableList<ColorRange> colorOptions = FXCollections.observableArrayList();

    private final ObjectProperty<UnitFormat> unitFormat = new SimpleObjectProperty<>();

    /**
     * Fired by changes to the four range edges, granularity and colors; outside code only sees it
     * as an Observable.
     */
    private final UpdateSupport changeEvent = new UpdateSupport();

    private final ObjectProperty<LegendType> legendType = new SimpleObjectProperty<>(LegendType.NONE);
    private final ObjectProperty<Heatmap> heatmap = new SimpleObjectProperty<>(null);
    private final ObjectProperty<HeatmapType> currentHeatmapType = new SimpleObjectProperty<>(null);

    private final ObjectProperty<List<Node>> customControlComponents = new SimpleObjectProperty<>();
    private final BooleanProperty isVisible = new SimpleBooleanProperty(true);
    private final BooleanProperty isSliderDragging = new SimpleBooleanProperty(false);

    public enum LegendType {
        NONE,
        RANGE,
        LEVEL
    }

    public LegendModel(CurrentDisplaySettings currentDisplaySettings) {
        // Keeps the cutout range ordered. Raising the minimum above the maximum drags the maximum
        // up, lowering the maximum below the minimum drags the minimum down, and moving a limit
        // inward drags the matching edge with it. Example: with the cutout at 20..60, setting
        // cutoutRangeMin to 75 also sets cutoutRangeMax to 75.
        ensureGreaterOrEqual(cutoutRangeMax, cutoutRangeMin);
        ensureLesserOrEqual(cutoutRangeMin, cutoutRangeMax);
        ensureLesserOrEqual(cutoutRangeMax, rangeLimitMax);
        ensureGreaterOrEqual(cutoutRangeMin, rangeLimitMin);

        // Same four ordering rules for the absolute range.
        ensureGreaterOrEqual(absoluteRangeMax, absoluteRangeMin);
        ensureLesserOrEqual(absoluteRangeMin, absoluteRangeMax);
        ensureLesserOrEqual(absoluteRangeMax, rangeLimitMax);
        ensureGreaterOrEqual(absoluteRangeMin, rangeLimitMin);

        // These clamp an edge that is set beyond a limit. Example: setting cutoutRangeMax to 150
        // while rangeLimitMax is 100 resets it to 100 during the same change notification.
        ensureNotSetGreaterThan(cutoutRangeMax, rangeLimitMax);
        ensureNotSetGreaterThan(absoluteRangeMax, rangeLimitMax);

        // Mirror of the rules above for the lower edges: an edge set below rangeLimitMin is raised
        // back to it.
        ensureNotSetLesserThan(cutoutRangeMin, rangeLimitMin);
        ensureNotSetLesserThan(absoluteRangeMin, rangeLimitMin);

        // One listener is shared by five numeric properties. Clamped values count as changes too,
        // so setting 150 and being pulled back to 100 fires stateUpdated twice.
        ChangeListener<Number> changeListener = (obs, oldV, newV) -> changeEvent.stateUpdated();
        cutoutRangeMin.addListener(changeListener);
        cutoutRangeMax.addListener(changeListener);
        absoluteRangeMin.addListener(changeListener);
        absoluteRangeMax.addListener(changeListener);
        granularity.addListener(changeListener);

        // The cutout minimum is stored in normalized form, so an edge at or below rangeLimitMin is
        // written as negative infinity. This writer uses currentHeatmapType as its guard, while
        // the writers below check heatmap.
        cutoutRangeMin.addListener((obs, oldV, newV) -> {
            if (currentHeatmapType.get() != null) {
                currentDisplaySettings.setColorCutoutLowerEdge(
                        currentHeatmapType.get().getName(), getCutoutMin());
            }
        });
        // The cutout maximum is likewise written through getCutoutMax, as positive infinity once
        // its rounded value reaches the rounded rangeLimitMax. The absolute edges and granularity
        // below are written as their raw new values.
        cutoutRangeMax.addListener((obs, oldV, newV) -> {
            if (heatmap.get() != null) {
                currentDisplaySettings.setColorCutoutUpperEdge(
                        currentHeatmapType.get().getName(), getCutoutMax());
            }
        });
        absoluteRangeMin.addListener((obs, oldV, newV) -> {
            if (heatmap.get() != null) {
                currentDisplaySettings.setColorLowerEdge(
                        currentHeatmapType.get().getName(), newV.doubleValue());
            }
        });
        absoluteRangeMax.addListener((obs, oldV, newV) -> {
            if (heatmap.get() != null) {
                currentDisplaySettings.setColorUpperEdge(
                        currentHeatmapType.get().getName(), newV.doubleValue());
            }
        });
        granularity.addListener((obs, oldV, newV) -> {
            if (heatmap.get() != null) {
                currentDisplaySettings.setLegendGranularity(
                        currentHeatmapType.get().getName(), newV.doubleValue());
            }
        });

        // The listener is attached before the default colours are set, so the red-to-green default
        // itself raises changeEvent.
        colors.addListener((obs, oldV, newV) -> changeEvent.stateUpdated());
        colors.set(ColorRange.create(Color.RED, Color.GREEN));

        // Reloads the settings stored for the current heatmap type. An empty stored string means
        // nothing was saved and leaves that property unchanged. Each set here also triggers the
        // write-back listeners above, which store the value again, possibly after clamping.
        currentDisplaySettings.addUpdateListener(() -> {
            if (currentHeatmapType.get() == null) {
                return;
            }
            if (!currentDisplaySettings.getColorLowerEdge(
                    currentHeatmapType.get().getName()).isEmpty()) {
                // Each value read here passes through the clamps, so a stored edge outside the
                // current limits ends up on the limit.
                absoluteRangeMin.set(Double.valueOf(currentDisplaySettings.getColorLowerEdge(
                        currentHeatmapType.get().getName())));
            }
            if (!currentDisplaySettings.getColorUpperEdge(
                    currentHeatmapType.get().getName()).isEmpty()) {
                absoluteRangeMax.set(Double.valueOf(currentDisplaySettings.getColorUpperEdge(
                        currentHeatmapType.get().getName())));
            }
            if (!currentDisplaySettings.getColorCutoutLowerEdge(
                    currentHeatmapType.get().getName()).isEmpty()) {
                cutoutRangeMin.set(Double.valueOf(currentDisplaySettings.getColorCutoutLowerEdge(
                        currentHeatmapType.get().getName())));
            }
            if (!currentDisplaySettings.getColorCutoutUpperEdge(
                    currentHeatmapType.get().getName()).isEmpty()) {
                // The stored upper cutout is normalized against rangeLimitMax, the same maximum
                // used when it is written. A stored edge at or beyond that maximum becomes
                // infinity, and the clamp on cutoutRangeMax then pulls it back to rangeLimitMax.
                double value = normalizeCutoutMax(Double.valueOf(currentDisplaySettings.getColorCutoutUpperEdge(
                        currentHeatmapType.get().getName())), rangeLimitMax.get());
                cutoutRangeMax.set(value);
            }
            if (!currentDisplaySettings.getLegendGranularity(
                    currentHeatmapType.get().getName()).isEmpty()) {
                granularity.set(Double.valueOf(currentDisplaySettings.getLegendGranularity(
                        currentHeatmapType.get().getName())));
            }
            if (!currentDisplaySettings.getColorSchemeSelection(
                    currentHeatmapType.get().getName()).isEmpty()) {
                // The scheme index is parsed as a double and truncated to an int, so a stored
                // "2.0" selects colorOptions index 2; a negative index keeps the current colours.
                int selectedColorIndex = Double.valueOf(
                        currentDisplaySettings.getColorSchemeSelection(
                                currentHeatmapType.get().getName())).intValue();
                if (selectedColorIndex >= 0) {
                    colors.set(colorOptions.get(selectedColorIndex));
                }
            }
        });
    }

    /**
     * Limits value of min bound.
     */
    public DoubleProperty rangeLimitMin() {
        return rangeLimitMin;
    }

    /**
     * Limits value of max bound.
     */
    public DoubleProperty rangeLimitMax() {
        return rangeLimitMax;
    }

    /**
     * In cutout range, if value is out of range, it will not be shown.
     * This value is limited by {@link #rangeLimitMin}
     */
    public DoubleProperty cutoutRangeMin() {
        return cutoutRangeMin;
    }

    /**
     * In cutout range, if value is out of range, it will not be shown
     * This value is limited by {@link #rangeLimitMax}
     */
    public DoubleProperty cutoutRangeMax() {
        return cutoutRangeMax;
    }

    /**
     * In absolute range, if value is out of range, it will be shown with max or min color.
     * This value is limited by {@link #rangeLimitMin}
     */
    public DoubleProperty absoluteRangeMin() {
        return absoluteRangeMin;
    }

    /**
     * In absolute range, if value is out of range, it will be shown with max or min color.
     * This value is limited by {@link #rangeLimitMax}
     */
    public DoubleProperty absoluteRangeMax() {
        return absoluteRangeMax;
    }

    public DoubleProperty granularity() {
        return granularity;
    }

    public IntegerProperty alpha() {
        return alpha;
    }

    public DoubleProperty granularityLimitMin() {
        return granularityLimitMin;
    }

    public DoubleProperty granularityLimitMax() {
        return granularityLimitMax;
    }

    public ObjectProperty<ColorRange> colors() {
        return colors;
    }

    public ObservableList<ColorRange> colorOptions() {
        return colorOptions;
    }

    public DoubleProperty requirementLimit() {
        return requirementLimit;
    }

    public ObjectProperty<UnitFormat> unitFormat() {
        return unitFormat;
    }

    public ObjectProperty<Requirement> activeRequirement() {
        return activeRequirement;
    }

    public ObjectProperty<WlanAdapter> selectedAdapter() {
        return selectedAdapter;
    }

    /**
     * The last legend type that was selected
     */
    public ObjectProperty<LegendType> legendType() { return legendType; }

    /**
     * Contains details related to the requirement limit type
     */
    public ObjectProperty<RequirementLimitType> requirementType() {
        return requirementType;
    }

    /**
     * Tells the legend view if the current active requirement has a matching
     * heatmap type
     */
    public BooleanProperty hasRelatedRequirementProperty() {
        return hasRelatedRequirement;
    }

    public ObjectProperty<Heatmap> heatmap() {
        return heatmap;
    }

    public ObjectProperty<HeatmapType> currentHeatmapType() {
        return currentHeatmapType;
    }

    /**
     * Contains extra ui components that can be used to customize the legend
     */
    public ObjectProperty<List<Node>> customControlComponents() {
        return customControlComponents;
    }

    public BooleanProperty isVisibleProperty() {
        return isVisible;
    }

    /**
     * A flag to determine whether range sliders are currently being dragged
     */
    public BooleanProperty isSliderDragging() {
        return isSliderDragging;
    }

    /**
     * Callers get the update support only through the Observable type.
     */
    public Observable changeEvent() {
        return changeEvent;
    }

    /**
     * Reports the cutout maximum rounded to a whole number, or positive infinity when it sits on
     * or beyond the upper limit; the same value is what gets persisted.
     */
    public double getCutoutMax() {
        return normalizeCutoutMax(cutoutRangeMax().get(), rangeLimitMax().get());
    }

    /**
     * A non-finite input, including NaN, yields positive infinity. Otherwise both sides are
     * rounded before comparing. Example with rangeMax 100: an input of 99.6 rounds to 100 and
     * returns infinity, while 99.4 returns 99.
     */
    private double normalizeCutoutMax(double value, final double rangeMax) {
        if (!Double.isFinite(value)) {
            return Double.POSITIVE_INFINITY;
        } else {
            value = Math.round(value);
            return ((int) value) >= ((int) Math.round(rangeMax)) ? Double.POSITIVE_INFINITY : value;
        }
    }

    /**
     * Reports the cutout minimum rounded to a whole number, or negative infinity when it sits on
     * or below the lower limit.
     */
    public double getCutoutMin() {
        return normalizeCutoutMin(cutoutRangeMin().get(), rangeLimitMin().get());
    }

    /**
     * Here only the value is rounded; rangeMin is compared as it is. Example with rangeMin 0: an
     * input of 0.4 rounds to 0 and returns negative infinity, while 0.6 returns 1.
     */
    private double normalizeCutoutMin(double value, final double rangeMin) {
        if (!Double.isFinite(value)) {
            return Double.NEGATIVE_INFINITY;
        } else {
            value = Math.round(value);
            return value <= rangeMin ? Double.NEGATIVE_INFINITY : value;
        }
    }


    /**
     * Watches obs2 and raises obs1 to match whenever obs2 moves above it; changes made to obs1
     * directly are not watched here.
     */
    private static void ensureGreaterOrEqual(DoubleProperty obs1, DoubleProperty obs2) {
        obs2.addListener((obs, oldV, newV) -> {
            if (obs2.doubleValue() > obs1.doubleValue()) {
                obs1.set(obs2.doubleValue());
            }
        });
    }

    /**
     * Watches obs2 and lowers obs1 to match whenever obs2 moves below it.
     */
    private static void ensureLesserOrEqual(DoubleProperty obs1, DoubleProperty obs2) {
        obs2.addListener((obs, oldV, newV) -> {
            if (obs2.doubleValue() < obs1.doubleValue()) {
                obs1.set(obs2.doubleValue());
            }
        });
    }

    /**
     * Watches obs1 itself and sets it back to obs2 when it goes above obs2. The nested set fires
     * obs1's listeners again with the clamped value.
     */
    private static void ensureNotSetGreaterThan(DoubleProperty obs1, DoubleProperty obs2) {
        obs1.addListener((obs, oldV, newV) -> {
            if (obs2.doubleValue() < obs1.doubleValue()) {
                obs1.set(obs2.doubleValue());
            }
        });
    }

    /**
     * Watches obs1 itself and raises it back to obs2 when it goes below obs2.
     */
    private static void ensureNotSetLesserThan(DoubleProperty obs1, DoubleProperty obs2) {
        obs1.addListener((obs, oldV, newV) -> {
            if (obs2.doubleValue() > obs1.doubleValue()) {
                obs1.set(obs2.doubleValue());
            }
        });
    }
}
