/*
 * Derives legend display values for one heatmap type from a LegendModel. The constructor captures
 * granularity and coverage-planning state, then runs getHeatmapRanges once to choose the displayed
 * low and high bounds, the overflow and cutout marker flags and the cutout slider to hide. Ranges
 * are not recomputed later. refreshSliderValues collects slider positions and absolute limits; it
 * runs at construction except in coverage planning and may be called again to refresh them.
 * Callers read everything through the getters.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.diff.DiffSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;

import java.util.HashSet;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;

public class HeatmapLegendValues {

    private final LegendModel model;
    private final HeatmapType heatmapType;
    private final CurrentDisplaySettings currentDisplaySettings;

    private final boolean isCoveragePlanning;
    private final boolean isBluetooth;
    private final boolean isChannelOverlap;

    private final double spacing;
    private final double coveragePlanningValue;
    /**
     * A set, so equal positions collapse: if cutoutMin equals absoluteRangeMin only one entry
     * remains.
     */
    private final HashSet<Double> sliderValues = new HashSet<>();
    private final String heatmapTypeName;
    /**
     * Stays empty for the default and difference branches, and for centred-label types other than
     * channel overlap.
     */
    private Optional<DoubleProperty> sliderPropertyToHide = Optional.empty();

    private boolean showOverFlow;
    private boolean showLowOverFlow;
    private boolean showHighOverFlow;
    private boolean showLowCutout;
    private boolean showHighCutout;
    private boolean shouldDisplayLowValue;
    private boolean shouldCenterLabels;

    private double heatmapRangeLowValue = -100.0;
    private double heatmapRangeHighValue = 0.0;
    private double heatmapRange;
    private double heatmapAbsoluteRangeMin;
    private double heatmapAbsoluteRangeMax;
    /**
     * Returned as is until refreshSliderValues finds requirement grayout enabled for this type.
     */
    private double heatmapRequirementLimit = Double.MIN_VALUE;

    public HeatmapLegendValues(LegendModel model, HeatmapSystem heatmapSystem, CurrentDisplaySettings currentDisplaySettings, HeatmapType heatmapType) {
        this.model = model;
        this.heatmapType = heatmapType;
        heatmapTypeName = heatmapType.getName();
        this.currentDisplaySettings = currentDisplaySettings;

        spacing = model.granularity().get();
        isCoveragePlanning = model.currentHeatmapType().get().isCoveragePlanning();
        coveragePlanningValue = model.getCutoutMin();

        isChannelOverlap = isChannelOverlapHeatmap();
        isBluetooth = isBluetoothHeatmap();

        getHeatmapRanges();
        if (!isCoveragePlanning) {
            // In coverage planning this is skipped, so the absolute range min and max stay 0 until
            // a caller invokes it.
            refreshSliderValues();
        }

    }

    /**
     * Works in stages: pick bounds and flags by heatmap type, replace infinite bounds with the
     * type's level bounds, narrow to the cutouts, apply the coverage-planning override, derive
     * per-side overflow flags, then compute the span.
     */
    private void getHeatmapRanges() {
        // Only the first matching branch applies. Here the low bound comes from the cutout minimum
        // rather than the absolute minimum, and a low cutout is flagged only when that minimum is
        // finite.
        if (hideCutoutMaxSlider()) {
            heatmapRangeLowValue = model.getCutoutMin();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            sliderPropertyToHide = Optional.of(model.cutoutRangeMax());
            if (Double.isFinite(heatmapRangeLowValue)) {
                showLowCutout = true;
            }
            showOverFlow = true;
        } else if (hideCutoutMinSlider()) {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            sliderPropertyToHide = Optional.of(model.cutoutRangeMin());
            shouldDisplayLowValue = true;
            showHighOverFlow = true;
            // A zero low bound gets no low overflow marker from this branch.
            if (heatmapRangeLowValue != 0) {
                showLowOverFlow = true;
            }
        } else if (shouldCenterLabelsAndShowHigherRangeValues()) {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            shouldCenterLabels = true;
            showLowOverFlow = true;
            if (isChannelOverlap) {
                sliderPropertyToHide = Optional.of(model.cutoutRangeMax());
            }
        } else if (isOnlyColorRangeAndOverFlowHidingMin()) {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            sliderPropertyToHide = Optional.of(model.cutoutRangeMin());
            showOverFlow = true;
        } else if (isDifferenceHeatmap()) {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            showOverFlow = true;
        } else {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
        }

        // An infinite bound falls back to the type's level bound, so the span below stays finite
        // whenever those level bounds are finite.
        if (Double.isInfinite(heatmapRangeLowValue)) {
            heatmapRangeLowValue = heatmapType.getLevels().lowBound();
        }
        if (Double.isInfinite(heatmapRangeHighValue)) {
            heatmapRangeHighValue = heatmapType.getLevels().upBound();
        }

        // Narrows the range inward to the cutouts. Example: low -100 and cutoutMin -85 gives low
        // -85 with a low cutout shown. A cutout exactly at 0 narrows the range but is not marked.
        if (model.getCutoutMin() >= heatmapRangeLowValue) {
            heatmapRangeLowValue = model.getCutoutMin();
            if (heatmapRangeLowValue != 0) {
                showLowCutout = true;
            }
        }
        if (model.getCutoutMax() <= heatmapRangeHighValue) {
            heatmapRangeHighValue = model.getCutoutMax();
            if (heatmapRangeHighValue != 0) {
                showHighCutout = true;
            }
        }

        // Coverage planning always shows the fixed range -100 to 0 and drops cutout and general
        // overflow markers. Per-side overflow flags already set by a branch are not cleared here.
        if (isCoveragePlanning) {
            heatmapRangeLowValue = -100.0;
            heatmapRangeHighValue = 0.0;
            showLowCutout = false;
            showHighCutout = false;
            showOverFlow = false;
        }

        // Flags are only raised here: general overflow marks both sides, and a cutout marks
        // overflow on its own side.
        if (showOverFlow) {
            showLowOverFlow = true;
            showHighOverFlow = true;
        }
        if (showLowCutout) {
            showLowOverFlow = true;
        }
        if (showHighCutout) {
            showHighOverFlow = true;
        }

        // Centred labels count whole values inclusively. Example: low 1 and high 8 gives 1 + 7 =
        // 8, and low 0 and high 6 gives 7. For channel overlap a low below 2 becomes 0 without the
        // extra 1, so high 5 gives 5.
        heatmapRange = 0f;
        if (shouldCenterLabels) {
            if (isChannelOverlap && heatmapRangeLowValue < 2) {
                heatmapRangeLowValue = 0f;
            } else {
                heatmapRange += 1;
            }

            // With the range starting at 0 there is nothing below it, so low markers are cleared
            // even if set above.
            if (heatmapRangeLowValue == 0f) {
                showLowCutout = false;
                showLowOverFlow = false;
            }
        }
        heatmapRange += heatmapRangeHighValue - heatmapRangeLowValue;
    }

    /**
     * Names the types whose legend hides the cutout-max slider and takes its low bound from the
     * cutout minimum.
     */
    private boolean hideCutoutMaxSlider() {
        return InterferenceHeatmapType.NAME.equals(heatmapTypeName) ||
                SignalStrengthHeatmapType.NAME.equals(heatmapTypeName) ||
                SecondarySignalStrengthHeatmapType.NAME.equals(heatmapTypeName) ||
                TertiarySignalStrengthHeatmapType.NAME.equals(heatmapTypeName) ||
                SignalToNoiseHeatmapType.NAME.equals(heatmapTypeName) ||
                SpectrumChannelPowerHeatmapType.NAME.equals(heatmapTypeName);
    }

    /**
     * Names the types that hide the cutout-min slider and always show the low value.
     */
    private boolean hideCutoutMinSlider() {
        return ThroughputJitterHeatmapType.NAME.equals(heatmapTypeName) ||
                PingPacketLossHeatmapType.NAME.equals(heatmapTypeName);
    }

    /**
     * Names the count-like types whose labels are centred.
     */
    private boolean shouldCenterLabelsAndShowHigherRangeValues() {
        return ChannelOverlapHeatmapType.NAME.equals(heatmapTypeName) ||
                NumberOfAccessPointsHeatmapType.NAME.equals(heatmapTypeName) ||
                BluetoothCoverageHeatmapType.NAME.equals(heatmapTypeName);
    }

    /**
     * Names the capacity types that hide the cutout-min slider and show overflow on both sides.
     */
    private boolean isOnlyColorRangeAndOverFlowHidingMin() {
        return UniformApplMediumUsageHeatmapType.isHeatmapTypeName(heatmapTypeName) ||
                CapacityDistributionHeatmapType.NAME.equals(heatmapTypeName);
    }

    private boolean isDifferenceHeatmap() {
        return DiffSignalStrengthHeatmapType.NAME.equals(heatmapTypeName);
    }

    private boolean isChannelOverlapHeatmap() {
        return ChannelOverlapHeatmapType.NAME.equals(heatmapTypeName);
    }

    /**
     * Also matches by a literal type name, not only by a type constant.
     */
    private boolean isBluetoothHeatmap() {
        return BluetoothCoverageHeatmapType.NAME.equals(heatmapTypeName) ||
                "Bluetooth Signal Strength".equals(heatmapTypeName);
    }

    /**
     * Rebuilds the slider set from scratch. It always holds both cutouts, adds the absolute range
     * ends when the legend range is adjustable, and adds the requirement limit when grayout is on.
     * It does not change the computed display range.
     */
    public void refreshSliderValues() {
        heatmapAbsoluteRangeMin = model.rangeLimitMin().get();
        heatmapAbsoluteRangeMax = model.rangeLimitMax().get();

        this.sliderValues.clear();
        this.sliderValues.add(model.getCutoutMin());
        this.sliderValues.add(model.getCutoutMax());

        if (currentDisplaySettings.isAdjustableLegendRange(heatmapTypeName)) {
            this.sliderValues.add(model.absoluteRangeMin().get());
            this.sliderValues.add(model.absoluteRangeMax().get());
        }
        if (currentDisplaySettings.isRequirementGrayout(heatmapTypeName)) {
            this.sliderValues.add(model.requirementLimit().get());
            heatmapRequirementLimit = model.requirementLimit().get();
        }

    }

    public double getHeatmapRangeLowValue() {
        return heatmapRangeLowValue;
    }

    public double getHeatmapRangeHighValue() {
        return heatmapRangeHighValue;
    }

    public double getHeatmapRange() {
        return heatmapRange;
    }

    public double getHeatmapAbsoluteRangeMin() {
        return heatmapAbsoluteRangeMin;
    }

    public double getHeatmapAbsoluteRangeMax() {
        return heatmapAbsoluteRangeMax;
    }

    public double getHeatmapRequirementLimit() {
        return heatmapRequirementLimit;
    }

    public boolean showOverFlow() {
        return showOverFlow;
    }

    public boolean showLowOverFlow() {
        return showLowOverFlow;
    }

    public boolean showHighOverFlow() {
        return showHighOverFlow;
    }

    public boolean showLowCutout() {
        return showLowCutout;
    }

    public boolean showHighCutout() {
        return showHighCutout;
    }

    public boolean shouldCenterLabels() {
        return shouldCenterLabels;
    }

    public boolean shouldDisplayLowValue() {
        return shouldDisplayLowValue;
    }

    public double getSpacing() {
        return spacing;
    }

    public boolean isCoveragePlanning() {
        return isCoveragePlanning;
    }

    public boolean isChannelOverlap() {
        return isChannelOverlap;
    }

    public double getCoveragePlanningValue() {
        return coveragePlanningValue;
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }

    public Optional<DoubleProperty> getSliderPropertyToHide() {
        return sliderPropertyToHide;
    }

    /**
     * Returns the live set, so a later refreshSliderValues call changes what earlier callers hold.
     */
    public HashSet<Double> getSliderValues() {
        return sliderValues;
    }
}
