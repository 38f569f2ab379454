/*
 * Menu action that opens the user preferences window. The constructor fetches the user settings
 * and each preference selection object from the application once. Every invocation then builds a
 * new model over those same objects and a new view, and shows it. The action's enabled state
 * follows a condition supplied by the UI state helper.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.ui.prefs.UserPreferencesModel;
import com.sellenia.sitesurvey.ui.prefs.UserPreferencesView;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.DefaultApColorSettings;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * Extends DisableableAction, whose constructor receives the name and the condition that controls
 * when the action is disabled.
 */
public class UserPreferenceAction extends DisableableAction {
    private final WindowContext parent;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final DefaultApColorSettings defaultApColorSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final UserSettings userSettings;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;
    private final ReportingHooks analyticsService;

    /**
     * Each field is captured once here; if the application later hands out a different object from
     * one of these getters, this action keeps using the one it got at construction.
     */
    public UserPreferenceAction(WindowContext parent, SiteSurveyApplication app, DisableableActionHelper uiStateHelper) {
        // The menu entry is disabled whenever the helper's combined condition holds, so the
        // preferences window cannot be opened in those states.
        super(Messages.getString("UserPreferenceAction.Name"), uiStateHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        this.userSettings = app.getUserSettings();
        this.lengthUnitSelection = app.getLengthUnitSelection();
        this.txPowerUnitSelection = app.getTxPowerUnitSelection();
        this.defaultApColorSelection = app.getDefaultApColorSelection();
        this.domainSelection = app.getRegulatoryDomainSelection();
        this.scrollingSelection = app.getSurveyMapScrollingSelection();
        this.updateCheckSelection = app.getUpdateCheckSelection();
        this.sidekickFirmwareUpdateCheckSelection = app.getSidekickFirmwareUpdateCheckSelection();
        this.autoLocateAPsSelection = app.getAutoLocateAPsSelection();
        this.samplingSurveyDurationSelection = app.getSamplingSurveyDurationSelection();
        this.startWithEmptyVisualizationSelection = app.getStartWithEmptyVisualizationSelection();
        this.enableBetaFeaturesSelection = app.getEnableBetaFeaturesSelection();
        this.analyticsService = app.getAnalyticsService();
        // The keyboard shortcut is looked up in the shared shortcut table under the preferences
        // entry, so changing the binding there changes it for this action too.
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.SHOW_FILE_MENU_PREFERENCES));
    }

    /**
     * Builds a fresh model and view on each invocation; this action keeps nothing from a previous
     * opening, only the selection objects it was given.
     */
    private void doAction() {
        // The model's constructor takes these arguments by position, with user settings first and
        // the default access point colour selection last, so the order here must match its
        // parameter list exactly.
        UserPreferencesModel model = new UserPreferencesModel(userSettings, lengthUnitSelection, txPowerUnitSelection, domainSelection,
            scrollingSelection, updateCheckSelection, sidekickFirmwareUpdateCheckSelection, autoLocateAPsSelection, samplingSurveyDurationSelection,
            startWithEmptyVisualizationSelection, enableBetaFeaturesSelection, defaultApColorSelection);
        // The analytics hooks go to the view, not the model, so reporting is tied to the window
        // rather than to the stored settings.
        UserPreferencesView view = new UserPreferencesView(parent, model, analyticsService);
        view.setVisible(true);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The event itself is ignored; a menu click and the accelerator open the window in exactly
        // the same way.
        return event -> doAction();
    }

}
