/*
 * Builds the two requirement-type legend sliders shown under the main heatmap legend and keeps
 * their visibility and tooltip in step with the heatmap state. createMainLegendSliders constructs
 * the sliders on the JavaFX thread and stores them in static fields. It then switches to the AWT
 * thread to set their initial hidden state, register listeners and fill in the greyout tooltip.
 * The greyout slider shows only when grayout is selected, the heatmap type is not coverage
 * planning and the legend pane is the border pane's center. The coverage-planning slider shows
 * only when the type is coverage planning and the legend pane is the center. The static getters
 * and range updaters read the fields those tasks fill in, so they see null until the JavaFX task
 * has run.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.text.MessageFormat;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;

public class MainLegendSliderBuilder {
    /**
     * Shared by all callers; each call to createMainLegendSliders overwrites these, while the
     * listeners it registers keep the instances passed to them as arguments.
     */
    private static LegendSlider requirementsGreyoutSlider;
    private static Label requirementsGreyoutSliderLabel;
    private static LegendSlider coveragePlanningSlider;
    private static Label coveragePlanningSliderLabel;

    public static void createMainLegendSliders(LegendModel model,
                                               HeatmapSystem heatmapSystem,
                                               CurrentDisplaySettings currentDisplaySettings,
                                               WlanAdapterService wlanAdapterService,
                                               RequirementsService requirementsService,
                                               BorderPane borderPane,
                                               AbstractLegendPane legendPane) {
        // Read once on the calling thread and used only for the initial hide state in the AWT task
        // below; the listeners later read the live selection from heatmapSystem instead.
        HeatmapType currentType = model.currentHeatmapType().getValue();

        DoubleProperty rangeLimitMinProperty = model.rangeLimitMin();
        DoubleProperty rangeLimitMaxProperty = model.rangeLimitMax();
        DoubleProperty requirementLimitProperty = model.requirementLimit();
        DoubleProperty cutoutRangeMinProperty = model.cutoutRangeMin();

        // The slider nodes are created on the JavaFX thread, and the AWT task is queued from
        // inside it, so the static fields are assigned before the listener and tooltip code use
        // them.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Both sliders share the rangeLimitMin/rangeLimitMax bounds; the greyout slider moves
            // requirementLimit and the coverage-planning slider moves cutoutRangeMin.
            requirementsGreyoutSlider = new LegendSlider(model, requirementLimitProperty, rangeLimitMinProperty, rangeLimitMaxProperty, false, false, true, LegendSlider.SliderType.REQUIREMENT);
            requirementsGreyoutSliderLabel = requirementsGreyoutSlider.getSliderNode();
            coveragePlanningSlider = new LegendSlider(model, cutoutRangeMinProperty, rangeLimitMinProperty, rangeLimitMaxProperty, false, false, true, LegendSlider.SliderType.REQUIREMENT);
            coveragePlanningSliderLabel = coveragePlanningSlider.getSliderNode();

            SwingUtilitiesSellenia.runInAwtThread(() -> {
                requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
                coveragePlanningSlider.setForceHide(!currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
                addListenersForSliders(model, heatmapSystem, currentDisplaySettings, wlanAdapterService, requirementsService, borderPane, legendPane,
                                       requirementsGreyoutSlider, requirementsGreyoutSliderLabel, coveragePlanningSlider, coveragePlanningSliderLabel);
                refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel);
            });
        });
    }

    /**
     * Both getters return null until the JavaFX task in createMainLegendSliders has assigned the
     * labels.
     */
    public static Label getGreyoutSliderLabel() {
        return requirementsGreyoutSliderLabel;
    }

    public static Label getCoveragePlanningSliderLabel() {
        return coveragePlanningSliderLabel;
    }

    /**
     * Registers the listeners that recompute force-hide and the greyout tooltip; the hide
     * expressions repeat the rule used at creation, but each reads the heatmap type currently
     * selected in heatmapSystem.
     */
    private static void addListenersForSliders(LegendModel model,
                                               HeatmapSystem heatmapSystem,
                                               CurrentDisplaySettings currentDisplaySettings,
                                               WlanAdapterService wlanAdapterService,
                                               RequirementsService requirementsService,
                                               BorderPane borderPane,
                                               AbstractLegendPane legendPane,
                                               LegendSlider requirementsGreyoutSlider,
                                               Label requirementsGreyoutSliderLabel,
                                               LegendSlider coveragePlanningSlider,
                                               Label coveragePlanningSliderLabel) {
        currentDisplaySettings.addUpdateListener(() -> {
            HeatmapType currentType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
            coveragePlanningSlider.setForceHide(!currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
        });
        // A change of the requirement limit re-evaluates only the greyout slider's visibility, not
        // the coverage-planning slider's.
        model.requirementLimit().addListener((observable, oldvalue, newValue) -> {
            HeatmapType currentType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
        });

        ChangeListener listener = (observable, oldValue, newValue) -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel);

        model.activeRequirement().addListener(listener);
        currentDisplaySettings.addRequirementGrayoutListener(() -> {
            HeatmapType currentType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
        });

        UpdateListener wlanSelectorListener = () -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel);
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(wlanSelectorListener);

        // A type change alters the related criterion type, so the tooltip is rebuilt; the greyout
        // check here asks currentDisplaySettings.isRequirementGrayout for the new type's name
        // rather than the grayout state object.
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(() -> {
            refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel);
            HeatmapType currentType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!currentDisplaySettings.isRequirementGrayout(currentType.getName()) || currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
            coveragePlanningSlider.setForceHide(!currentType.isCoveragePlanning() || !legendPane.equals(borderPane.getCenter()));
        });
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(() -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel));
        heatmapSystem.getRequirementGrayoutState().getFrequencyBandFilterModel().addUpdateListener(() -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel));
        // Uses the listener's newValue rather than borderPane.getCenter(), so the check sees the
        // center node being switched in.
        borderPane.centerProperty().addListener((observable, oldValue, newValue) -> {
            HeatmapType currentType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentType.isCoveragePlanning() || !legendPane.equals(newValue));
            coveragePlanningSlider.setForceHide(!currentType.isCoveragePlanning() || !legendPane.equals(newValue));
        });
    }

    /**
     * Builds the greyout tooltip from the quantity name of the criterion matching the heatmap
     * type's related criterion type and from the active requirement's display name; only the final
     * setTooltip is sent to the JavaFX thread, so the text itself is computed on the caller's
     * thread.
     */
    private static void refreshRequirementsSliderTooltip(LegendModel model,
                                                         HeatmapSystem heatmapSystem,
                                                         RequirementsService requirementsService,
                                                         Label requirementsGreyoutSliderLabel) {
        Requirement activeRequirement = model.activeRequirement().getValue();
        String relatedCriterionTypeName = heatmapSystem.getTypeSelection().getSelectedObject().getType().getRelatedCriterionTypeName();
        String targetName = null;
        // Criteria come from requirementsService's active requirement, while the display name
        // below comes from the model's activeRequirement property.
        List<RequirementCriterion> criterionList = requirementsService.getActiveRequirement().listCriteria();
        if (relatedCriterionTypeName != null) {
            // The loop does not stop at a match, so the last matching criterion wins: with
            // criteria of types A, B, A named x, y, z and related type A, targetName ends as z. A
            // null related type or no match leaves it null.
            for (RequirementCriterion criterium : criterionList) {
                if (criterium.getType().equals(relatedCriterionTypeName)) {
                    targetName = criterium.getQuantityName();
                }
            }
        }
        String requirementName = activeRequirement != null ? activeRequirement.getDisplayName() : null;
        // A null target or requirement name becomes an empty string, passed as format arguments 0
        // and 1.
        String toolTipText = MessageFormat.format(Messages.getString("SiteSurveyUI.requirementsSliderHint"),
                                                  targetName == null ? "" : targetName,
                                                  requirementName == null ? "" : requirementName);
        JavaFXUtil.runLaterInJfxThread(() -> {
            requirementsGreyoutSliderLabel.setTooltip(new Tooltip(toolTipText));
        });
    }

    /**
     * Requires the JavaFX task of createMainLegendSliders to have run; before that the static
     * slider is still null.
     */
    public static void updateGreyoutSliderRange(HeatmapLegendValues heatmapLegendValues) {
        requirementsGreyoutSlider.updateSliderRangeAndPos(heatmapLegendValues, true);
    }

    /**
     * Same precondition as updateGreyoutSliderRange, here for the coverage-planning slider.
     */
    public static void updateCoveragePlanningSliderRange(HeatmapLegendValues heatmapLegendValues) {
        coveragePlanningSlider.updateSliderRangeAndPos(heatmapLegendValues, false);
    }
}
