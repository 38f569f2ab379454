/*
 * Provides the menu action that opens the user preferences dialog. The constructor stores every
 * preference selection object it receives, takes its display name from the message bundle and a
 * disabling condition from the helper, and binds the preferences keyboard shortcut. Each time the
 * action fires, the stored selections are wrapped in a new UserPreferenceModel and shown in a new
 * UserPreferenceView attached to the parent window. The action holds no dialog state between runs,
 * so every opening starts from a fresh model and view built over the same shared selection
 * objects.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.prefs.UserPreferenceModel;
import com.sellenia.sitesurvey.ui.prefs.UserPreferenceView;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * Action that owns references to the shared preference selections and hands them to the
 * preferences dialog each time it runs.
 */
public class UserPreferenceAction extends DisableableAction {

    /**
     * Window context used as the parent of each preferences view that doAction creates.
     */
    private final WindowContext parent;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    private final AutoDetectMyAPsSelection autoDetectMyAPsSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final StartElpScannerSelection startElpScannerSelection;
    private final ElpPortSelection elpPortSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;

    /**
     * The parameter order here does not match the argument order that doAction passes to the
     * UserPreferenceModel constructor, so adding or moving a preference means updating both lists
     * separately.
     */
    public UserPreferenceAction(final WindowContext parent,
            final LengthUnitSetting lengthUnitSelection,
            final PowerUnitSetting txPowerUnitSelection,
            final RegulatoryDomainSelection domainSelection,
            final EssUpdateCheckSelection updateCheckSelection,
            final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection,
            final AutoDetectMyAPsSelection autoDetectMyAPsSelection,
            final AutoLocateAPsSelection autoLocateAPsSelection,
            final StartElpScannerSelection startElpScannerSelection,
            final ElpPortSelection elpPortSelection,
            final SamplingSurveyDurationSelection samplingSurveyDurationSelection,
            final SurveyMapScrollingSelection scrollingSelection,
            final DisableableActionHelper helper,
            final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection,
            final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection,
            EnableBetaFeaturesSelection enableBetaFeaturesSelection
            ) {
        // The helper supplies the condition passed to DisableableAction; by its name it covers an
        // active survey recorder, a selected crop tool or a locked application.
        super(Messages.getString("UserPreferenceAction.Name"),
                helper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.domainSelection = domainSelection;
        this.scrollingSelection = scrollingSelection;
        this.updateCheckSelection = updateCheckSelection;
        this.automaticChannelConfigurationSelection = automaticChannelConfigurationSelection;
        this.autoLocateAPsSelection = autoLocateAPsSelection;
        this.autoDetectMyAPsSelection = autoDetectMyAPsSelection;
        this.startElpScannerSelection = startElpScannerSelection;
        this.elpPortSelection = elpPortSelection;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.startWithEmptyVisualizationSelection = startWithEmptyVisualizationSelection;
        this.enableBetaFeaturesSelection = enableBetaFeaturesSelection;
        // The key combination is looked up from the shortcut table under
        // SHOW_FILE_MENU_PREFERENCES rather than being fixed here.
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.SHOW_FILE_MENU_PREFERENCES));
        // This is assigned after setAccelerator, but it is final and must still be set before the
        // constructor returns.
        this.sidekickFirmwareUpdateCheckSelection = sidekickFirmwareUpdateCheckSelection;
    }

    /**
     * Builds a new model over the stored selections and opens a new view for it, so nothing from
     * an earlier opening of the dialog is reused.
     */
    private void doAction() {
        final UserPreferenceModel model = new UserPreferenceModel(lengthUnitSelection, txPowerUnitSelection,
                domainSelection, scrollingSelection, updateCheckSelection, sidekickFirmwareUpdateCheckSelection,
                automaticChannelConfigurationSelection, autoDetectMyAPsSelection, autoLocateAPsSelection,
                startElpScannerSelection, elpPortSelection, samplingSurveyDurationSelection,
                startWithEmptyVisualizationSelection, enableBetaFeaturesSelection
        );
        // The view receives the parent window context and the model.
        final UserPreferenceView view = new UserPreferenceView(parent, model);
        view.setVisible(true);
    }

    /**
     * The returned handler ignores the event and always calls doAction.
     */
    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> doAction();
    }
}
