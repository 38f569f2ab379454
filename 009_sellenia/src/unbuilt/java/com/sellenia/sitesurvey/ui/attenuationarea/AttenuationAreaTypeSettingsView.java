/*
 * Settings view for attenuation-area types. It builds the AttenuationAreaTypeComboBoxModel that
 * edits types, forwards selection updates to it, and supplies localized labels and tooltips
 * through an anonymous locale provider. The manager and the length-unit setting are held in
 * package-visible fields that the combo box model reads directly. Thickness and advanced settings
 * are switched off for this kind of element.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementSettingsLocaleProvider;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeComboBoxModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Map;

public class AttenuationAreaTypeSettingsView extends AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> {

    /**
     * AttenuationAreaTypeComboBoxModel reads this field to reach the type and area repositories,
     * to remove types and to set keybind numbers.
     */
    final AttenuationAreaTypeManager attenuationAreaService;
    /**
     * The unit is read each time a label is built, so unit labels follow the current length unit
     * rather than one fixed at construction.
     */
    final LengthUnitSetting lengthUnitSelection;

    public AttenuationAreaTypeSettingsView(AttenuationAreaTypeManager attenuationAreaService, LengthUnitSetting lengthUnitSelection,
                                           ReportingHooks reportingHooks, CommandHistory commandExecutor) {
        // The manager's selection model is handed to the base view, so the type selection is the
        // one the manager holds.
        super(reportingHooks, commandExecutor, attenuationAreaService.getSelectionModel());
        this.attenuationAreaService = attenuationAreaService;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public AttenuativeElementTypeComboBoxModel<AttenuationAreaType, AttenuationArea> createTypeComboBoxModel(CommandHistory commandExecutor,
                                                                  BaseObjectSelection<AttenuationAreaType> objectSelection) {
        // Passing this view lets the combo box model reach the manager and the unit setting held
        // here.
        return new AttenuationAreaTypeComboBoxModel(this, commandExecutor, objectSelection);
    }

    @Override
    public void updateSelectionModel(List<AttenuationArea> selectedElements, UpdateListener typesUpdatedListener) {
        // The selected areas and the listener go to the inherited typeComboBoxModel, which keeps
        // the listener for reporting type changes.
        typeComboBoxModel.updateSelection(selectedElements, typesUpdatedListener);
    }

    @Override
    public AttenuativeElementSettingsLocaleProvider createLocaleProvider() {
        return new AttenuativeElementSettingsLocaleProvider() {
            @Override
            public String getTooltipForUpperEdge() {
                return Messages.getString("AttenuationAreaTypeSelectionToolbar.UpperEdgeTooltip");
            }

            @Override
            public String getTooltipForThickness() {
                return "";
            }

            @Override
            public String getTooltipForName() {
                return Messages.getString("AttenuationAreaTypeSelectionToolbar.TypeNameTooltip");
            }

            @Override
            public String getTooltipForLowerEdge() {
                return Messages.getString("AttenuationAreaTypeSelectionToolbar.LowerEdgeTooltip");
            }

            @Override
            public String getTooltipForColor() {
                return Messages.getString("AttenuationAreaTypeSelectionToolbar.ColorChooserButtonTooltip");
            }

            @Override
            public String getTooltipForAutomaticHeight() {
                return Messages.getString("AttenuationParameter.AutomaticHeightTooltip");
            }

            @Override
            public String getTooltipForAttenuation(FrequencyBand band) {
                // The map is rebuilt on each call. A band missing from the map falls back to the
                // general attenuation tooltip.
                return Map.of(
                        FrequencyBand.TWO, Messages.getString("AttenuationAreaTypeSelectionToolbar.Attenuation2GHzToolTip"),
                        FrequencyBand.FIVE, Messages.getString("AttenuationAreaTypeSelectionToolbar.Attenuation5GHzToolTip"),
                        FrequencyBand.SIX, Messages.getString("AttenuationAreaTypeSelectionToolbar.Attenuation6GHzToolTip")
                ).getOrDefault(band, Messages.getString("AttenuationAreaTypeSelectionToolbar.AttenuationToolTip"));
            }

            @Override
            public String getAutomaticHeightLabelText() {
                return Messages.getString("AttenuationParameter.AutomaticHeight");
            }

            @Override
            public String getSettingsTitle() {
                return Messages.getString("AttenuationParameter.AttenuationAreaSettingsTitle");
            }

            @Override
            public String getThicknessLabelText() {
                return "";
            }

            @Override
            public String getHeightUnit() {
                // Heights are labelled with the abbreviation of the current length unit.
                return lengthUnitSelection.getLengthUnit().getAbbrev();
            }

            @Override
            public String getAttenuationUnit() {
                // Attenuation is given per unit length, so the label joins the localized decibel
                // unit, a slash and the current length abbreviation.
                return Messages.getString("DefaultUnitFormat.DB") + "/" + lengthUnitSelection.getLengthUnit().getAbbrev();
            }
        };
    }

    @Override
    public boolean isAdvancedSettingsAllowed() {
        return false;
    }

    @Override
    public boolean isThicknessEnabled() {
        return false;
    }
}
