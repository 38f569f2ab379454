/*
 * Builds the legend popup menu for the heatmap range legend. Unless the menu is compact, it adds
 * these options to legendOptions in order: a color scheme combo box, a legend adjusting bar, an
 * optional requirement grayout switch, an adjustable range switch, the inherited contours option
 * and a granularity option. Each control stores its choice in CurrentDisplaySettings under the
 * selected heatmap type name, and the color combo also updates the LegendModel and the adjusting
 * bar. The blockCtr counter shared with the superclass makes the combo's action handler ignore
 * values this class sets itself, so those changes don't loop back into the model.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.options.ColorRangesOption;
import com.sellenia.survey.application.ui.analysis.options.GranularityOption;
import com.sellenia.survey.application.ui.analysis.options.SwitchOption;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

public class LegendRangePopupMenu extends LegendPopupMenu {
    private static final String ADJUST_LEGEND_OPTION_TEXT = Messages.getString("RangeLegendPane.LegendRange");
    private static final String COLOR_ADJUSTING_OPTION_TEXT = Messages.getString("LegendRightClickMenu.AdjustableLegendRange");
    private static final String GRAYOUT_OPTION_TEXT = Messages.getString("LegendRightClickMenu.RequirementGreyOut");
    private static final String GRAYOUT_TOOLTIP_TEXT = Messages.getString("RangeLegendPane.RequirementGreyOutHelpTooltip");

    private final LegendModel model;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final HeatmapSystem heatmapSystem;

    /**
     * Tracks the current parent of the options panel and is handed to the PopupLegendAdjustingBar,
     * so the bar sees each later parent change through it.
     */
    final SimpleObjectProperty<Parent> popupPaneParentProperty = new SimpleObjectProperty<>();
    private ComboBox<ColorRange> colorRangesComboBox;
    private PopupLegendAdjustingBar legendAdjustingBar;

    public LegendRangePopupMenu(List<ColorPair> colors, LegendModel model, ContourVisibilityModel contoursModel,
            UpdateSupport updater, boolean isRequirementGrayoutOption, CurrentDisplaySettings currentDisplaySettings,
            HeatmapSystem heatmapSystem, HeatmapLegendValues legendValues, RequirementsService requirementsService,
            WlanAdapterService adapterService, boolean isCompact) {
        super(model, contoursModel);
        this.model = model;

        this.currentDisplaySettings = currentDisplaySettings;
        this.heatmapSystem = heatmapSystem;
        // Drops any options the superclass put in legendOptions, so a compact menu ends up with
        // none and a full one holds only the options added below.
        legendOptions.clear();

        if (!isCompact) {
            ColorRangesOption colorRangesOption = createColorRangesOption();
            legendOptions.add(colorRangesOption);

            // This must be created before the user can act on the color combo, because
            // colorsToModel calls legendAdjustingBar, which is assigned here.
            Pane legendAdjustingBarOption = createLegendAdjustingBarOption(requirementsService, adapterService, colors,
                    legendValues, updater);
            legendOptions.add(legendAdjustingBarOption);

            if (isRequirementGrayoutOption) {
                SwitchOption legendGrayoutOption = createLegendGrayoutOption(legendValues);
                legendOptions.add(legendGrayoutOption);
            }

            SwitchOption legendColorAdjustingOption = createLegendColorAdjustingOption();
            legendOptions.add(legendColorAdjustingOption);

            // contours option
            legendOptions.add(contoursOption);

            GranularityOption granularityOption = new GranularityOption(model, blockCtr);
            legendOptions.add(granularityOption);
        }
    }

    @Override
    protected void addToOptionsView(VisualizationOptionsView view) {
        // A null parent is still copied into popupPaneParentProperty before the listener detaches
        // itself.
        ChangeListener<Parent> optionsPanelParentListener = new ChangeListener<Parent>() {
            @Override
            public void changed(ObservableValue<? extends Parent> observable, Parent oldValue,
                    Parent newValue) {
                popupPaneParentProperty.set(newValue);
                if (newValue == null) {
                    // The options panel has been detached, so stop listening to it.
                    view.getOptionsPanel().parentProperty().removeListener(this);
                }
            }
        };
        view.getOptionsPanel().parentProperty().addListener(optionsPanelParentListener);
        super.addToOptionsView(view);
    }

    private ColorRangesOption createColorRangesOption() {
        ColorRangesOption colorRanges = new ColorRangesOption();
        colorRangesComboBox = colorRanges.getComboBox();

        colorRangesComboBox.setOnAction(a -> {
            // Only user selections reach the model; while blockCtr is above zero, this class set
            // the value itself.
            if (blockCtr.get() == 0){
                colorsToModel();
            }
        });

        ObservableList<ColorRange> options = model.colorOptions();
        ColorRange currentOption = model.colors().get();
        // Pick the options object that equals the one from the model.
        if(colorRangesComboBox != null) {
            colorRangesComboBox.getItems().setAll(options);
            for (ColorRange option : options) {
                if (option.equals(currentOption)) {
                    // setValue fires the combo's action handler, and raising blockCtr keeps
                    // colorsToModel from running. This matters because legendAdjustingBar is still
                    // null when the constructor calls this method. The finally block restores the
                    // counter even if setValue throws.
                    blockCtr.incrementAndGet();
                    try {
                        colorRangesComboBox.setValue(option);
                    } finally {
                        blockCtr.decrementAndGet();
                    }
                    break;
                }
            }
        }

        return colorRanges;
    }

    private void colorsToModel() {
        // Stays raised for the whole update, so any combo action set off by the model or slider
        // changes is ignored instead of re-entering this method.
        blockCtr.incrementAndGet();
        try {
            // The settings store the index, not the ColorRange, under the current heatmap type
            // name: choosing the third entry saves 2, and with nothing selected the index is -1.
            int selectedUserIndex = colorRangesComboBox.getSelectionModel()
                    .getSelectedIndex();
            ColorRange value = colorRangesComboBox.getValue();
            model.colors().set(value);
            currentDisplaySettings
                    .setColorScheme(model.currentHeatmapType().get().getName(), selectedUserIndex);
            legendAdjustingBar.updateGradientSliderColors();
        } finally {
            blockCtr.decrementAndGet();
        }
    }

    private SwitchOption createLegendGrayoutOption(HeatmapLegendValues legendValues) {
        SwitchOption gayoutOption = createSwitchVisualizationOption(GRAYOUT_OPTION_TEXT);
        SwitchButton greyoutSwitch = gayoutOption.getSwitch();
        String name = heatmapSystem.getTypeSelection().getSelectedObject().getName();
        boolean originalValue = currentDisplaySettings.isRequirementGrayout(name);
        boolean isEnabled = heatmapSystem.getRequirementGrayoutState().isGrayOutEnabled();
        // The switch is set before its listener is added, so this initial value is neither written
        // back to the settings nor triggers a slider refresh.
        greyoutSwitch.setSelected(originalValue);
        // When grayout isn't available, disable the switch and show a help tooltip.
        if(!isEnabled) {
            greyoutSwitch.setDisable(true);
            Tooltip.install(gayoutOption.getContainerBox(), new Tooltip(GRAYOUT_TOOLTIP_TEXT));
        } else {
            Tooltip.uninstall(gayoutOption.getContainerBox(), null);
        }
        // The type name is looked up on each change rather than captured once, so the setting goes
        // to whichever heatmap type is selected at that moment, and then legendValues refreshes
        // its sliders.
        greyoutSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> {
            currentDisplaySettings.setRequirementGrayout(heatmapSystem.getTypeSelection()
                    .getSelectedObject().getName(), newValue);
            legendValues.refreshSliderValues();
        });
        return gayoutOption;
    }

    private SwitchOption createLegendColorAdjustingOption() {
        SwitchOption colorAdjustingOption = createSwitchVisualizationOption(COLOR_ADJUSTING_OPTION_TEXT);
        SwitchButton colorAdjustingSwitch = colorAdjustingOption.getSwitch();
        // Here the listener is attached before the initial value is set. If the stored value
        // differs from the switch's starting state, the listener fires once and writes that same
        // value back.
        colorAdjustingSwitch.selectedProperty().addListener(
                (observable, oldValue, newValue) -> {
                    String name = heatmapSystem.getTypeSelection().getSelectedObject().getName();
                    currentDisplaySettings.setAdjustableLegendRange(name, newValue);
                });
        colorAdjustingSwitch
                .setSelected(currentDisplaySettings.isAdjustableLegendRange(heatmapSystem
                        .getTypeSelection().getSelectedObject().getName()));
        return colorAdjustingOption;
    }

    private Pane createLegendAdjustingBarOption(RequirementsService requirementsService,
            WlanAdapterService adapterService, List<ColorPair> colors,
            HeatmapLegendValues legendValues, UpdateSupport updater) {
        legendAdjustingBar = new PopupLegendAdjustingBar(model, heatmapSystem,
                currentDisplaySettings, requirementsService, adapterService, colors, legendValues,
                updater, popupPaneParentProperty);
        // Wraps the bar's node in a labelled option pane, while the bar itself stays in
        // legendAdjustingBar for colorsToModel.
        return createVisualizationOption(legendAdjustingBar.getNode(), ADJUST_LEGEND_OPTION_TEXT);
    }
}
