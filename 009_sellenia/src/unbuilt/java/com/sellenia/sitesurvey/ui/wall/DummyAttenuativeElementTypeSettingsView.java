/*
 * Settings view implementation that renders nothing and reports no capabilities. Every view
 * factory returns an empty BorderPane, and the with-selection variants ignore the selection and
 * delegate to the without-selection ones. The combo box model is null, selection updates are
 * ignored, and every locale text is an empty string.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementSettingsLocaleProvider;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeComboBoxModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UndoManager;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class DummyAttenuativeElementTypeSettingsView<T, E> extends AttenuativeElementTypeSettingsView<T, E> {

    /**
     * The UndoManager and BaseObjectSelection handed to the superclass are created here, not taken
     * from any caller.
     */
    public DummyAttenuativeElementTypeSettingsView(ReportingHooks reportingHooks) {
        super(reportingHooks, new UndoManager(), new BaseObjectSelection());
    }

    @Override
    public Node createToolbarViewWithoutSelection(CommandHistory commandHistory,
            Optional<SettingsPanelController> settingsPanelController) {
        return new BorderPane();
    }

    @Override
    public Node createToolbarViewWithSelection(CommandHistory commandHistory,
            Optional<SettingsPanelController> settingsPanelController, List<E> selectedElements, UpdateListener uiStateListener) {
        // The selection, settings controller and listener are ignored; the result is the same
        // empty pane as without a selection.
        return createToolbarViewWithoutSelection(commandHistory, settingsPanelController);
    }

    @Override
    public Node createSettingsViewWithoutSelection(CommandHistory commandHistory, UpdateListener uiStateListener,
            boolean isStandaloneDialog) {
        return new BorderPane();
    }

    @Override
    public Node createSettingsViewWithSelection(CommandHistory commandHistory, UpdateListener uiStateListener,
            boolean isStandaloneDialog, List<E> elements, UpdateListener updateListener) {
        // The elements and both listeners are ignored; the result is the plain empty settings
        // pane.
        return createSettingsViewWithoutSelection(commandHistory, uiStateListener, isStandaloneDialog);
    }

    @Override
    public AttenuativeElementTypeComboBoxModel<T, E> createTypeComboBoxModel(CommandHistory commandHistory,
            BaseObjectSelection<T> settingsState) {
        // Null for any arguments; neither the command history nor the settings state is touched.
        return null;
    }

    @Override
    public void updateSelectionModel(List<E> elements, UpdateListener changeUIStateCallback) {}

    @Override
    public boolean isAdvancedSettingsAllowed() {
        return false;
    }

    @Override
    public boolean isThicknessEnabled() {
        return false;
    }

    @Override
    public AttenuativeElementSettingsLocaleProvider createLocaleProvider() {
        // Each call builds a new provider whose tooltips, labels and units are all empty strings,
        // for every band.
        return new AttenuativeElementSettingsLocaleProvider() {

            @Override
            public String getTooltipForColor() {
                return "";
            }

            @Override
            public String getTooltipForName() {
                return "";
            }

            @Override
            public String getTooltipForUpperEdge() {
                return "";
            }

            @Override
            public String getTooltipForThickness() {
                return "";
            }

            @Override
            public String getTooltipForLowerEdge() {
                return "";
            }

            @Override
            public String getTooltipForAutomaticHeight() {
                return "";
            }

            @Override
            public String getTooltipForAttenuation(FrequencyBand band) {
                return "";
            }

            @Override
            public String getThicknessLabelText() {
                return "";
            }

            @Override
            public String getSettingsTitle() {
                return "";
            }

            @Override
            public String getAutomaticHeightLabelText() {
                return "";
            }

            @Override
            public String getAttenuationUnit() {
                return "";
            }

            @Override
            public String getHeightUnit() {
                return "";
            }
        };
    }
}
