/*
 * Builds the two main-legend sliders, a requirement greyout slider and a coverage-planning slider,
 * and keeps them in static fields. It also keeps their visibility, and the greyout slider's
 * tooltip, in step with the display settings, the heatmap type selection, the WLAN adapter
 * selection and the legend wrapper's center node. createMainLegendSliders builds the JavaFX nodes
 * on the JavaFX thread, then moves to the AWT thread to set the first force-hide state, register
 * listeners and set the first tooltip. The static getters and range updaters read the shared
 * fields, so they only work once that JavaFX task has run; before then the fields are null.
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
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;

public class MainLegendSliderBuilder {

    /**
     * Static, so one set of sliders is shared by every caller, and each call to
     * createMainLegendSliders reassigns these fields when its JavaFX task runs.
     */
    private static LegendSlider requirementsGreyoutSlider = null;
    private static Label requirementsGreyoutSliderLabel = null;
    private static LegendSlider coveragePlanningSlider = null;
    private static Label coveragePlanningSliderLabel = null;

    public static void createMainLegendSliders(LegendModel model, HeatmapSystem heatmapSystem, CurrentDisplaySettings currentDisplaySettings,
                                               WlanAdapterService wlanAdapterService, RequirementsService requirementsService,
                                               BorderPane legendWrapperPane, AbstractLegendPane legendPane) {

        // The heatmap type is read once here and used only for the first hide state; the listeners
        // later read the live selection from heatmapSystem instead.
        HeatmapType currentHeatmapType = model.currentHeatmapType().get();
        DoubleProperty rangeMinProperty = model.rangeLimitMin();
        DoubleProperty rangeMaxProperty = model.rangeLimitMax();
        DoubleProperty requirementsSliderValue = model.requirementLimit();
        DoubleProperty cutoutMinProperty = model.cutoutRangeMin();

        // Slider nodes are created on the JavaFX thread, and everything after construction is
        // handed back to the AWT thread inside this task, so the sliders already exist when the
        // AWT work runs.
        JavaFXUtil.runLaterInJfxThread(() -> {
            requirementsGreyoutSlider = new LegendSlider(model, requirementsSliderValue, rangeMinProperty, rangeMaxProperty,
                    false, false, true, LegendSlider.SliderType.REQUIREMENT);
            requirementsGreyoutSliderLabel = requirementsGreyoutSlider.getSliderNode();
            // Bound to the cutout minimum instead of the requirement limit, but it shares the same
            // range minimum and maximum properties as the greyout slider.
            coveragePlanningSlider = new LegendSlider(model, cutoutMinProperty, rangeMinProperty, rangeMaxProperty,
                    false, false, true, LegendSlider.SliderType.REQUIREMENT);
            coveragePlanningSliderLabel = coveragePlanningSlider.getSliderNode();

            SwingUtilitiesSellenia.runInAwtThread(() -> {
                // The greyout slider is shown only when grayout is selected, the type is not
                // coverage planning and legendPane is the wrapper's center. For example, grayout
                // on, a non-coverage type and the legend centred give force-hide false.
                requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter()));
                // Shown only for a coverage-planning type while legendPane is centred; the greyout
                // rule needs a non-coverage type, so at most one of the two sliders is visible at
                // a time.
                coveragePlanningSlider.setForceHide(!currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter()));
                addListenersForSliders(model, heatmapSystem, currentDisplaySettings, wlanAdapterService, requirementsService, legendWrapperPane, legendPane,
                        requirementsGreyoutSlider, requirementsGreyoutSliderLabel, coveragePlanningSlider, coveragePlanningSliderLabel);
                // Sets the tooltip once directly, so the label has text even before any listener
                // fires.
                refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, requirementsGreyoutSliderLabel);
            });
        });
    }

    /**
     * Returns null until the JavaFX task started by createMainLegendSliders has run.
     */
    public static Label getGreyoutSliderLabel() {
        return requirementsGreyoutSliderLabel;
    }

    public static Label getCoveragePlanningSliderLabel() {
        return coveragePlanningSliderLabel;
    }

    /**
     * Each listener re-applies the same hide rules as the first setup, but reads the heatmap type
     * from the live selection, so the result follows the type selected at notification time.
     */
    private static void addListenersForSliders(LegendModel model, HeatmapSystem heatmapSystem, CurrentDisplaySettings currentDisplaySettings,
                                               WlanAdapterService wlanAdapterService, RequirementsService requirementsService,
                                               BorderPane legendWrapperPane, AbstractLegendPane legendPane,
                                               LegendSlider requirementsGreyoutSlider, Label greyoutSliderLabel,
                                               LegendSlider coveragePlanningSlider, Label coveragePlanningSliderLabel) {

        UpdateListener painterUpdateListener = () -> {
            HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(
                    !heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter())
            );
            coveragePlanningSlider.setForceHide(
                    !currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter())
            );
        };
        currentDisplaySettings.addUpdateListener(painterUpdateListener);

        // A move of the requirement limit re-evaluates only the greyout slider's visibility; the
        // coverage-planning slider is left as it is.
        ChangeListener<Number> requirementsSliderListener = (v,o,n) -> {
            HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(
                    !heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter())
            );
        };
        model.requirementLimit().addListener(requirementsSliderListener);

        // A change of active requirement changes the requirement name shown in the tooltip.
        ChangeListener<Requirement> requirementListener = (v,o,n) -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, greyoutSliderLabel);
        model.activeRequirement().addListener(requirementListener);

        UpdateListener greyOutListener = () -> {
            HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter()));
        };
        currentDisplaySettings.addRequirementGrayoutListener(greyOutListener);

        UpdateListener tooltipListener = () -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, greyoutSliderLabel);
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(tooltipListener);

        // On a heatmap type change, the tooltip is refreshed because its criterion depends on the
        // type, and both sliders' visibility is recomputed. Here the greyout test uses the
        // per-type greyout setting from currentDisplaySettings rather than the grayout state.
        UpdateListener requirementsTooltipGreyoutListener = () -> {
            refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, greyoutSliderLabel);
            HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();

            requirementsGreyoutSlider.setForceHide(!currentDisplaySettings.isRequirementGreyout(currentHeatmapType.getName())
                    || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter()));
            coveragePlanningSlider.setForceHide(!currentHeatmapType.isCoveragePlanning() || !legendPane.equals(legendWrapperPane.getCenter()));
        };
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(requirementsTooltipGreyoutListener);

        UpdateListener refreshRequirementsSliderTooltipListener = () -> refreshRequirementsSliderTooltip(model, heatmapSystem, requirementsService, greyoutSliderLabel);
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(refreshRequirementsSliderTooltipListener);

        // A frequency band filter change also refreshes the tooltip.
        heatmapSystem.getRequirementGrayoutState().getFrequencyBandFilterModel().addUpdateListener(refreshRequirementsSliderTooltipListener);

        // Compares against the new center n; when another node replaces legendPane in the wrapper,
        // both sliders are force-hidden.
        ChangeListener<Node> centerPaneListener = (v,o,n) -> {
            HeatmapType currentHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
            requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() || currentHeatmapType.isCoveragePlanning() || !legendPane.equals(n));
            coveragePlanningSlider.setForceHide(!currentHeatmapType.isCoveragePlanning() || !legendPane.equals(n));
        };
        legendWrapperPane.centerProperty().addListener(centerPaneListener);
    }


    /**
     * Builds the greyout slider's tooltip from two parts. The first is the quantity name of the
     * criterion whose type matches the selected heatmap type's related criterion type; the
     * criteria come from requirementsService's active requirement. The second is the display name
     * of the model's active requirement.
     */
    private static void refreshRequirementsSliderTooltip(LegendModel model, HeatmapSystem heatmapSystem, RequirementsService requirementsService, Label greyOutSliderLabel) {
        Requirement activeRequirement = model.activeRequirement().get();
        String relatedCriterionTypeName = heatmapSystem.getTypeSelection().getSelectedObject().getType().getRelatedCriterionTypeName();
        List<RequirementCriterion<?>> requirementCriterions = requirementsService.getActiveRequirement().listCriteria();
        String criterionTypeName = null;
        if (relatedCriterionTypeName != null) {
            // The loop does not stop at a match, so if several criteria share the type, the last
            // one's quantity name is used. With no related type, or no match, the name stays null.
            for (RequirementCriterion criterion : requirementCriterions) {
                if (criterion.getType().equals(relatedCriterionTypeName)) {
                    criterionTypeName = criterion.getQuantityName();
                }
            }
        }
        String requirementName = activeRequirement != null ? activeRequirement.getDisplayName() : null;
        // Null parts become empty strings and are passed as the first and second format arguments.
        // For example, no matching criterion and a requirement named X give the arguments "" and
        // "X".
        String tooltipText = MessageFormat.format(
                Messages.getString("SiteSurveyUI.requirementsSliderHint"),
                criterionTypeName == null ? "" : criterionTypeName,
                requirementName == null ? "" : requirementName);
        // The text is computed on the calling thread but attached to the label on the JavaFX
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            greyOutSliderLabel.setTooltip(new Tooltip(tooltipText));
        });
    }


    /**
     * Throws NullPointerException if called before the JavaFX task in createMainLegendSliders has
     * assigned the slider; the same holds for the coverage-planning updater below.
     */
    public static void updateGreyoutSliderRange(HeatmapLegendValues values) {
        requirementsGreyoutSlider.updateSliderRangeAndPos(values, true);
    }

    public static void updateCoveragePlanningSliderRange(HeatmapLegendValues values) {
        coveragePlanningSlider.updateSliderRangeAndPos(values, false);
    }

}
