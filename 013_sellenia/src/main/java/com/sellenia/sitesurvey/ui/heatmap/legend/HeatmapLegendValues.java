/*
 * Computes the value range and the overflow and cutout flags a legend needs to draw one heatmap
 * type, using the legend model's absolute range, cutout limits and the type's level bounds. The
 * constructor snapshots granularity, coverage-planning state and the cutout minimum. It then calls
 * getHeatmapRanges, which picks a rule set by matching the type name against groups of heatmap
 * types and clamps the range to the cutouts. Slider values and range limits are filled by
 * refreshSliderValues, which the constructor calls unless coverage planning is active and callers
 * may call again later. All other results are fixed after construction and read through getters.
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
    /**
     * Cutout minimum captured at construction and exposed as the coverage planning value.
     */
    private final double coveragePlanningValue;
    /**
     * A set, so coinciding slider positions are held once, for example a cutout minimum that
     * equals the absolute range minimum.
     */
    private final HashSet<Double> sliderValues = new HashSet<>();

    private final String heatmapTypeName;

    /**
     * The cutout slider the legend should leave out for this type, or empty when both are shown.
     */
    private Optional<DoubleProperty> sliderPropertyToHide = Optional.empty();

    // Update these variables
    private boolean showOverFlow;
    private boolean showLowOverFlow;
    private boolean showHighOverFlow;
    private boolean showLowCutout;
    private boolean showHighCutout;
    private boolean shouldDisplayLowValue;
    private boolean shouldCenterLabels;
    /**
     * Every branch of getHeatmapRanges overwrites both ends, so these initial values never reach
     * the getters.
     */
    private double heatmapRangeLowValue = -100;
    private double heatmapRangeHighValue = 0;
    /**
     * High minus low, plus one when labels are centered and the low end is not moved to 0 (see the
     * end of getHeatmapRanges).
     */
    private double heatmapRange;
    /**
     * Copies of the model's range limits, distinct from the absolute range; they are set only by
     * refreshSliderValues and are 0 until it runs.
     */
    private double heatmapAbsoluteRangeMin;
    private double heatmapAbsoluteRangeMax;

    public HeatmapLegendValues(LegendModel model,
                               HeatmapSystem heatmapSystem,
                               CurrentDisplaySettings currentDisplaySettings,
                               HeatmapType heatmapType) {
        this.model = model;
        this.heatmapType = heatmapType;
        heatmapTypeName = heatmapType.getName();
        this.currentDisplaySettings = currentDisplaySettings;

        spacing = model.granularity().get();
        // Taken from the model's current type, not from the heatmapType argument.
        isCoveragePlanning = model.currentHeatmapType().get().isCoveragePlanning();
        coveragePlanningValue = model.getCutoutMin();
        isChannelOverlap = isChannelOverlapHeatmap();
        isBluetooth = isBluetoothHeatmap();

        // Must run after isChannelOverlap is assigned, since the range computation reads it.
        getHeatmapRanges();

        if (!isCoveragePlanning) {
            // With coverage planning this is skipped, leaving the slider set empty and the range
            // limits at 0 unless a caller refreshes later.
            refreshSliderValues();
        }
    }

    /**
     * Works in stages: a type-group branch sets the base range and initial flags; infinite ends
     * fall back to the type's level bounds; cutouts lying inside the range tighten it; then
     * coverage planning overrides, flags are propagated and heatmapRange is derived. Example,
     * signal strength with cutout min -85, absolute max -30 and cutout max 0: low -85, high -30,
     * low cutout shown, overflow at both ends, range 55.
     */
    private void getHeatmapRanges() {

        if (hideCutoutMaxSlider()) {
            // The low end starts at the cutout minimum, not the absolute minimum. A cutout minimum
            // of negative infinity is replaced by the level bound below and shows no low cutout.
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

            // The low overflow marker is shown only when the absolute minimum is nonzero; at 0 the
            // low end gets none.
            if (heatmapRangeLowValue != 0) {
                showLowOverFlow = true;
            }

        } else if (shouldCenterLabelsAndShowHigherRangeValues()) {
            heatmapRangeLowValue = model.absoluteRangeMin().get();
            heatmapRangeHighValue = model.absoluteRangeMax().get();
            shouldCenterLabels = true;
            showLowOverFlow = true;

            // Only channel overlap in this group hides the max cutout slider; number of access
            // points and Bluetooth coverage keep both.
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

        // An open-ended model range is replaced by the type's level bounds, so the width stays
        // finite.
        if (Double.isInfinite(heatmapRangeLowValue)) {
            heatmapRangeLowValue = heatmapType.getLevels().lowBound();
        }

        if (Double.isInfinite(heatmapRangeHighValue)) {
            heatmapRangeHighValue = heatmapType.getLevels().upBound();
        }

        // A cutout tightens the range only when it lies inside it. Equality counts, so a cutout
        // equal to the low end still sets showLowCutout unless its value is 0.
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

        // Coverage planning heatmap handled after other logic
        if (isCoveragePlanning) {
            // Runs after the cutout clamp, so the fixed -100 to 0 range wins over every value set
            // above. Low and high overflow flags already set by a type branch stay set.
            heatmapRangeLowValue = -100;
            heatmapRangeHighValue = 0;
            showLowCutout = false;
            showHighCutout = false;
            showOverFlow = false;
        }

        // Overall overflow implies a marker at both ends, and a visible cutout implies an overflow
        // marker at its end.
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

        heatmapRange = 0;
        // Example: number of access points with low 1 and high 5 gives range 1 + 4 = 5. Channel
        // overlap with low 1 moves low to 0, clears the low cutout and overflow, and with high 6
        // gives range 6.
        if (shouldCenterLabels) {
            if (isChannelOverlap && heatmapRangeLowValue < 2) {
                heatmapRangeLowValue = 0;
            } else {
                heatmapRange += 1;
            }
            if (heatmapRangeLowValue == 0) {
                showLowCutout = false;
                showLowOverFlow = false;
            }
        }

        heatmapRange += heatmapRangeHighValue - heatmapRangeLowValue;
    }

    /**
     * Types whose legend starts at the cutout minimum and hides the max cutout slider.
     */
    private boolean hideCutoutMaxSlider() {
        return InterferenceHeatmapType.NAME.equals(heatmapTypeName)
               || SignalStrengthHeatmapType.NAME.equals(heatmapTypeName)
               || SecondarySignalStrengthHeatmapType.NAME.equals(heatmapTypeName)
               || TertiarySignalStrengthHeatmapType.NAME.equals(heatmapTypeName)
               || SignalToNoiseHeatmapType.NAME.equals(heatmapTypeName)
               || SpectrumChannelPowerHeatmapType.NAME.equals(heatmapTypeName)
                ;
    }

    private boolean hideCutoutMinSlider() {
        return ThroughputJitterHeatmapType.NAME.equals(heatmapTypeName)
               || PingPacketLossHeatmapType.NAME.equals(heatmapTypeName)
                ;
    }

    private boolean shouldCenterLabelsAndShowHigherRangeValues() {
        return ChannelOverlapHeatmapType.NAME.equals(heatmapTypeName)
               || NumberOfAccessPointsHeatmapType.NAME.equals(heatmapTypeName)
               || BluetoothCoverageHeatmapType.NAME.equals(heatmapTypeName)
                ;
    }

    private boolean isOnlyColorRangeAndOverFlowHidingMin() {
        return UniformApplMediumUsageHeatmapType.isHeatmapTypeName(heatmapTypeName)
               || CapacityDistributionHeatmapType.NAME.equals(heatmapTypeName)
                ;
    }

    private boolean isDifferenceHeatmap() {
        return DiffSignalStrengthHeatmapType.NAME.equals(heatmapTypeName)
                ;
    }

    private boolean isChannelOverlapHeatmap() {
        return ChannelOverlapHeatmapType.NAME.equals(heatmapTypeName);
    }

    /**
     * Besides the Bluetooth coverage type, this also matches one further type by its literal name.
     */
    private boolean isBluetoothHeatmap() {
        return BluetoothCoverageHeatmapType.NAME.equals(heatmapTypeName)
               || "Bluetooth Signal Strength".equals(heatmapTypeName);
    }

    /**
     * Rebuilds the slider set from the model's current cutout ends. It adds the absolute range
     * ends when the display settings allow an adjustable range for this type, and the requirement
     * limit when requirement greyout is on. It also re-reads the range limits.
     */
    public void refreshSliderValues() {
        heatmapAbsoluteRangeMin = model.rangeLimitMin().get();
        heatmapAbsoluteRangeMax = model.rangeLimitMax().get();

        sliderValues.clear();
        sliderValues.add(model.getCutoutMin());
        sliderValues.add(model.getCutoutMax());

        // Also add the adjustable range ends, if the legend range is adjustable
        if (currentDisplaySettings.isAdjustableLegendRange(heatmapTypeName)) {
            sliderValues.add(model.absoluteRangeMin().get());
            sliderValues.add(model.absoluteRangeMax().get());
        }
        //Display the slider on the preset requirement value if requirement greyout is enabled
        if (currentDisplaySettings.isRequirementGreyout(heatmapTypeName)) {
            sliderValues.add(model.requirementLimit().get());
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
     * Returns the live set itself, which a later refreshSliderValues clears and refills in place.
     */
    public HashSet<Double> getSliderValues() {
        return sliderValues;
    }
}
