/*
 * Drives the channel planner dialog by binding its JavaFX controls to a ChannelPlannerModel.
 * Whenever the planning mode, the radio scope or the 5 GHz channel selection changes, or the
 * dialog is shown, updatePlanTarget recomputes the plan target. That pass counts the included
 * radios and their maps, derives a bandwidth limit from the 5 GHz radios and enables or disables
 * the 2.4 GHz and 5 GHz controls. It leaves at most one 5 GHz bandwidth panel active, toggles the
 * dialog's right button and rewrites the notification text. initialize must run before
 * initComponentsData, which stores the model and dialog controller that every later update reads.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.planning.FiveGHzChannelsController;
import com.sellenia.sitesurvey.ui.planning.PlanningBandsController;
import com.sellenia.sitesurvey.ui.planning.PlanningProblem;
import com.sellenia.sitesurvey.ui.selection.SelectionCheckBoxFX;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxFX;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.util.Counter;
import com.sellenia.util.MinScoreSelector;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;

public class ChannelPlannerController extends PlanningBandsController {

    private Logger LOGGER = Logger.getLogger(ChannelPlannerController.class);

    private static final String INFO_LABEL_ICON_NAME = "icon-more-info-22.png"; //$NON-NLS-1$

    @FXML
    private HBox notificationBox;

    private Label notificationLabel;

    @FXML
    private Label optimizeChannelsLabel;

    @FXML
    private RadioButton myAPsRadioButton;

    @FXML
    private RadioButton selectedAPsRadioButton;

    @FXML
    private Label frequencyBandsLabel;
    @FXML
    private ComboBox<ChannelPlanningMode> frequencyBandsComboBox;

    @FXML
    private CheckBox disable24GHzRadiosCheckBox;

    @FXML
    private Label disable24GHzRadiosInfoLabel;

    @FXML
    private Label twoPointFourGHzChannelsLabel;

    @FXML
    private Label fiveGHzChannelsLabel;

    @FXML
    private Label bandwidthLabel1;

    @FXML
    private Label bandwidthLabel2;

    @FXML
    private BorderPane borderPane;

    /**
     * Links the two scope radio buttons to their ChannelPlanningRadiosIncludedMode values; it is
     * filled in initialize and read in initChannelPlanningRadiosIncludedMode.
     */
    private final ObjectSelectionToggleButtonsGroup<ChannelPlanningRadiosIncludedMode> radiosIncludedModeSelectionGroup = new ObjectSelectionToggleButtonsGroup<>();

    /**
     * Both stay null until initComponentsData runs, and every handler that calls updatePlanTarget
     * reads them.
     */
    private ChannelPlannerModel model;
    private ContextDialogController contextDialogController;

    /**
     * Called by the FXML loader after the fields above are injected. An IOException is only
     * logged, and the steps after the failing call are skipped, so later labels, scope buttons and
     * the info icon stay uninitialized.
     */
    @FXML
    private void initialize() {
        try {
            setupNotifications();
            loadBandsPanes();
            twoPointFourGHzChannelsPane.getChildren().add(twoPointFourGHzChannelsLoadedPane);
            localizeLabels();
            initRadiosIncludedModeSelectionGroup();
            initDisable24GHzRadiosInfoLabel();
        } catch (IOException e) {
            LOGGER.error("Cannot load channel planner FXMLs", e);
        }
    }

    private void localizeLabels() {
        optimizeChannelsLabel.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForLabel"));
        myAPsRadioButton.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForMyApsLabel"));
        selectedAPsRadioButton.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForSelectedApsLabel"));
        frequencyBandsLabel.setText(Messages.getString("DefaultChannelPlanningView.ChannelPlanningModeLabel"));
        twoPointFourGHzChannelsLabel.setText(Messages.getString("DefaultChannelPlanningView.2.4GHzChannelAssignmentLabel"));
        fiveGHzChannelsLabel.setText(Messages.getString("DefaultChannelPlanningView.5GHzChannelAssignmentLabel"));
        bandwidthLabel1.setText(Messages.getString("DefaultChannelPlanningView.ChannelBandwidthLabelPart1"));
        bandwidthLabel2.setText(Messages.getString("DefaultChannelPlanningView.ChannelBandwidthLabelPart2"));
        disable24GHzRadiosCheckBox.setText(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosCheckBoxLabel"));
    }

    private void initDisable24GHzRadiosInfoLabel() {
        // The label shows only the info icon; the text goes into the HTML tooltip.
        disable24GHzRadiosInfoLabel.setText("");
        Image image = new Image(IconManager.getIconURL(INFO_LABEL_ICON_NAME).toString());
        disable24GHzRadiosInfoLabel.setGraphic(new ImageView(image));
        // Builds the HTML tooltip from four localized texts: a first paragraph, two line breaks, a
        // second paragraph, then the third and fourth texts as list items.
        StringBuffer tooltipText = new StringBuffer();

        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip1"));
        tooltipText.append("</br></br>"); //$NON-NLS-1$
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip2"));
        tooltipText.append("<ul>"); //$NON-NLS-1$
        tooltipText.append("<li>"); //$NON-NLS-1$
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip3"));
        tooltipText.append("</li>"); //$NON-NLS-1$
        tooltipText.append("<li>"); //$NON-NLS-1$
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip4"));
        disable24GHzRadiosInfoLabel.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText.toString(), Optional.of(400)));
    }

    private void initRadiosIncludedModeSelectionGroup() {
        radiosIncludedModeSelectionGroup.add(myAPsRadioButton, ChannelPlanningRadiosIncludedMode.MY_APS);
        radiosIncludedModeSelectionGroup.add(selectedAPsRadioButton, ChannelPlanningRadiosIncludedMode.SELECTED_APS);
    }

    /**
     * Must be called after initialize, since initChannelPlanningRadiosIncludedMode relies on the
     * buttons registered there. The model and dialog controller are stored first because each init
     * step, and each listener it installs, reads them.
     */
    public void initComponentsData(ChannelPlannerModel model, ContextDialogController contextDialogController) {
        this.model = model;
        this.contextDialogController = contextDialogController;

        initFrequencyBandsComboBox();
        initDisableRadiosCheckbox();
        initChannelBandwidthComboBox(model);
        initChannelPlanningRadiosIncludedMode();
        initTwoPointFourGHzChannels();
        initUpdateListenerFor5GHzChannels(model);
    }

    /**
     * One listener serves both value and option changes of the 5 GHz frequency group selection. It
     * posts the recomputation to the JavaFX thread and reads the combo box's mode when it runs,
     * not when the listener was created.
     */
    private void initUpdateListenerFor5GHzChannels(ChannelPlannerModel model) {
        UpdateListener updateListener = () -> {
            JavaFXUtil.runLaterInJfxThread(() -> updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem()));
        };
        model.getFiveGhzFrequencyGroupSelection().addUpdateListener(updateListener);
        model.getFiveGhzFrequencyGroupSelection().addOptionsUpdateListener(updateListener);
    }

    /**
     * The notification area is a ribbon followed by a label; the label is kept so
     * updateNotificationArea can replace its text.
     */
    private void setupNotifications() {
        notificationBox.getChildren().add(NotificationsUtil.createNotificationsLeftRibbon());
        notificationLabel = NotificationsUtil.createNotificationsLabel();
        notificationBox.getChildren().add(notificationLabel);
    }

    /**
     * Recomputes the plan target each time the dialog is shown, so counts and enabled states
     * reflect data changed while it was hidden.
     */
    public void initShowListener(ContextDialog<ChannelPlannerController> contextDialog) {
        contextDialog.addShowUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem())));
    }

    /**
     * Sets each scope button's selected state from the model. Each button then gets a handler that
     * stores its mode in the model and recomputes the plan target with the mode currently chosen
     * in the combo box.
     */
    public void initChannelPlanningRadiosIncludedMode() {
        radiosIncludedModeSelectionGroup.setSelection(model.getRadiosIncludedInPlanningModeSelection());
        radiosIncludedModeSelectionGroup.getButtons().forEach((button, radiosIncludedInPlanning) -> {
            button.setOnAction(event -> {
                model.getRadiosIncludedInPlanningModeSelection().select(radiosIncludedInPlanning);
                updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem());
            });
        });
    }

    public void initDisableRadiosCheckbox() {
        new SelectionCheckBoxFX().updateCheckBox(disable24GHzRadiosCheckBox, model.getDisable2_4GHzRadiosSelection());
    }

    /**
     * Binds the combo box to the model's planning mode selection and recomputes the plan target on
     * every selection change. Each mode is shown through a localized key built from its enum name;
     * for ONLY_5G the key is DefaultChannelPlanningView.ONLY_5G.
     */
    public void initFrequencyBandsComboBox() {
        new SelectionComboBoxFX<ChannelPlanningMode>().updateComboBox(frequencyBandsComboBox, model.getChannelPlanningModeSelection());
        frequencyBandsComboBox.setConverter(new StringConverter<ChannelPlanningMode>() {

            @Override
            public String toString(ChannelPlanningMode mode) {
                return Messages.getString("DefaultChannelPlanningView." + mode.name()); //$NON-NLS-1$
            }

            @Override
            public ChannelPlanningMode fromString(String value) {
                return null;
            }
        });
        frequencyBandsComboBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener<ChannelPlanningMode>) (observable, oldMode, newMode) -> {
            updatePlanTarget(newMode);
        });
    }

    public void initTwoPointFourGHzChannels() {
        twoPointFourGHzController.initTwoPointFourGHzChannels(model.getTwoPointFourGhzChannelSetSelection());
    }

    /**
     * Order matters here. The 5 GHz step may narrow the bandwidth options and sets which bandwidth
     * panel is active before any channel buttons are refreshed. Plan creation and the notification
     * text are derived last, from the results of all earlier steps.
     */
    private void updatePlanTarget(ChannelPlanningMode selectedMode) {
        RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth = checkRadiosAndMapsIncludedInPlanning();
        boolean fiveGhzControlsActive = activateFiveGhzControls(radiosWithMaxChannelBandwidth, selectedMode);
        boolean twoPointFourGhzControlsActive = activateTwoPointFourGHzControls(selectedMode);

        updateFrequencyBandControlsStatus();

        // While 5 GHz is active, activateFiveGhzControls already refreshed the panel's buttons
        // when its active state changed, so here the selected panel is refreshed only when 5 GHz
        // is inactive.
        Optional<FiveGHzChannelsController> selectedFiveGHzController = findSelectedFiveGHzController();
        if (selectedFiveGHzController.isPresent() && !fiveGhzControlsActive) {
            selectedFiveGHzController.get().updateChannelButtons(model);
        }
        twoPointFourGHzController.updateChannelButtons(model.getTwoPointFourGhzChannelSetSelection());

        boolean enabledPlanCreation = isEnabledPlanCreation(radiosWithMaxChannelBandwidth, fiveGhzControlsActive, twoPointFourGhzControlsActive);
        // The dialog's right button is disabled whenever plan creation is not allowed.
        contextDialogController.disableRightButton(!enabledPlanCreation);
        updateNotificationArea(radiosWithMaxChannelBandwidth, twoPointFourGhzControlsActive, fiveGhzControlsActive);
    }

    /**
     * The band combo box and its label are disabled when the model's radios-in-selection-mode
     * stream is empty.
     */
    private void updateFrequencyBandControlsStatus() {
        boolean noAps = model.getRadiosIncludedInSelectionMode().count() == 0;
        frequencyBandsComboBox.setDisable(noAps);
        frequencyBandsLabel.setDisable(noAps);
    }

    /**
     * Example: with 4 radios, 2.4 GHz active and 5 GHz active but no 5 GHz channel group selected,
     * the result is false even though 2.4 GHz alone could be planned. With 0 radios it is false
     * whatever the flags are.
     */
    private boolean isEnabledPlanCreation(RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, boolean fiveGhzControlsActive, boolean twoPointFourGhzControlsActive) {
        // Plan creation cannot be enabled if there are no radios.
        if (radiosWithMaxChannelBandwidth.radioCounter.getValue() <= 0) {
            return false;
        }
        if (fiveGhzControlsActive && model.getFiveGhzFrequencyGroupSelection().getSelection().isEmpty()) {
            // Plan creation cannot be enabled if there is no 5 GHz channels selected.
            return false;
        }
        // Plan is enabled if the 2.4 or 5 GHz controls are active.
        return twoPointFourGhzControlsActive || fiveGhzControlsActive;
    }

    /**
     * Builds one bulleted text. The first bullet reports the radio and map counts, each planning
     * problem adds a bullet with its resolution, and a last bullet appears when neither band's
     * controls are active. Example: 6 radios on 2 maps with no problems and 2.4 GHz active gives a
     * single bullet line.
     */
    private void updateNotificationArea(RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, boolean twoPointFourGhzControlsActive, boolean fiveGhzControlsActive) {
        int mapsCount = radiosWithMaxChannelBandwidth.radiosFoundInMaps.size();
        int radioCount = radiosWithMaxChannelBandwidth.radioCounter.getValue();
        String bullet = "\u2022 ";  //$NON-NLS-1$
        String newLineAndBullet = "\n" + bullet; //$NON-NLS-1$
        final StringBuffer text = new StringBuffer(bullet);

        // Let the end user know in notification area what is optimized in current planning options selected
        text.append(String.format(Messages.getString("DefaultChannelPlanningView.PlanWillCoverXRadiosAndYMapsText"), radioCount, mapsCount));

        // Add planning problems and errors in notification area
        findPlanningProblems(fiveGhzControlsActive).forEach(problem -> {
            text.append(newLineAndBullet);
            text.append(problem.getResolution());
        });

        // Both flags are false when, for each band, the mode excludes that band or no included
        // radio counts for it.
        if ((fiveGhzControlsActive == false) && (twoPointFourGhzControlsActive == false)) {
            text.append(newLineAndBullet);
            text.append(Messages.getString("DefaultChannelPlanningView.NoAccessPointsForSelectedFrequencyBand"));
        }

        notificationLabel.setText(text.toString());
    }

    /**
     * Maps the model's selected bandwidth in MHz to its 5 GHz channel panel: 20, 40, 80 and 160
     * each have one. Any other value logs a warning and yields an empty result, which callers
     * treat as no panel to update.
     */
    private Optional<FiveGHzChannelsController> findSelectedFiveGHzController() {
        int radioBandwidthSelection = model.getChannelBandwidthSelection().getSelectedObject().getBandwidthMHz();
        switch (radioBandwidthSelection) {
            case 20:
                return Optional.of(fiveGHzChannels20MHzController);
            case 40:
                return Optional.of(fiveGHzChannels40MHzController);
            case 80:
                return Optional.of(fiveGHzChannels80MHzController);
            case 160:
                return Optional.of(fiveGHzChannels160MHzController);
        }
        LOGGER.warn("There is not 5GHz panel for the bandwidth frequency " + radioBandwidthSelection); //$NON-NLS-1$
        return Optional.empty();
    }

    /**
     * The 5 GHz controls are active only when the mode includes the 5 GHz band and at least one
     * included radio counts under ONLY_5G. The bandwidth options are narrowed to those ordered up
     * to the derived bandwidth. They are replaced only when the current list differs in size or
     * content, so an unchanged list is left as is.
     */
    private boolean activateFiveGhzControls(RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, ChannelPlanningMode selectedMode) {
        boolean fiveGhzControlsActive = selectedMode.contains(FrequencyBand.FIVE) && getRadiosAmount(ChannelPlanningMode.ONLY_5G) > 0;
        if (fiveGhzControlsActive && radiosWithMaxChannelBandwidth.bandwidth.isPresent()) {
            List<ChannelBandwidth> minBandWidths = ChannelBandwidth.getOrderedUpTo(radiosWithMaxChannelBandwidth.bandwidth.get());
            List<ChannelBandwidth> allBandWidths = model.getChannelBandwidthSelection().getOptions();
            if (allBandWidths.size() != minBandWidths.size() || !allBandWidths.containsAll(minBandWidths)) {
                // Limit channel bandwidth list to bandwidths up to the max used in access points.
                model.getChannelBandwidthSelection().setOptions(minBandWidths);
            }
        }

        fiveGHzChannelsLabel.setDisable(!fiveGhzControlsActive);
        bandwidthLabel1.setDisable(!fiveGhzControlsActive);
        bandwidthLabel2.setDisable(!fiveGhzControlsActive);
        channelBandwidthComboBox.setDisable(!fiveGhzControlsActive);

        // The selected panel's active flag is read before all four panels are switched off;
        // comparing it afterwards tells whether its channel buttons need a refresh.
        Optional<FiveGHzChannelsController> selectedFiveGHzController = findSelectedFiveGHzController();
        boolean wasActive;
        if (selectedFiveGHzController.isPresent()) {
            wasActive = selectedFiveGHzController.get().isActive();
        } else {
            wasActive = false;
        }

        // deactivate all, activate the selected later
        fiveGHzChannels20MHzController.setActive(false);
        fiveGHzChannels40MHzController.setActive(false);
        fiveGHzChannels80MHzController.setActive(false);
        fiveGHzChannels160MHzController.setActive(false);
        if (selectedFiveGHzController.isPresent()) {
            selectedFiveGHzController.get().setActive(fiveGhzControlsActive);
            // Example: switching from a 2.4 GHz-only mode to one that includes 5 GHz turns the
            // panel from inactive to active, so its buttons are refreshed. Reselecting the same
            // mode leaves them alone.
            if (wasActive != fiveGhzControlsActive) {
                selectedFiveGHzController.get().updateChannelButtons(model);
            }
        }

        return fiveGhzControlsActive;
    }

    /**
     * The 2.4 GHz controls follow the same rule with ONLY_2G. The disable-radios checkbox and its
     * info icon are enabled only when the 2.4 GHz controls are active and at least one of those
     * radios is simulated; two real 2.4 GHz radios, for example, leave the checkbox disabled.
     */
    private boolean activateTwoPointFourGHzControls(ChannelPlanningMode selectedMode) {
        boolean twoPointFourGhzControlsActive = selectedMode.contains(FrequencyBand.TWO) && getRadiosAmount(ChannelPlanningMode.ONLY_2G) > 0;
        // The 'disable 2.4 GHz radios' checkbox is activated if there are 2.4 GHz simulated radios.
        boolean disableCheckboxActive = false;
        if (twoPointFourGhzControlsActive && getSimulatedRadiosAmount(ChannelPlanningMode.ONLY_2G) > 0) {
            disableCheckboxActive = true;
        }

        twoPointFourGHzController.setActive(twoPointFourGhzControlsActive);
        twoPointFourGHzChannelsLabel.setDisable(!twoPointFourGhzControlsActive);
        disable24GHzRadiosCheckBox.setDisable(!disableCheckboxActive);
        disable24GHzRadiosInfoLabel.setDisable(!disableCheckboxActive);
        return twoPointFourGhzControlsActive;
    }

    /**
     * Each call counts a fresh stream from the model, so the result follows the current scope
     * selection.
     */
    private long getRadiosAmount(ChannelPlanningMode channelPlanningMode) {
        return model.getRadiosIncludedInPlanning(channelPlanningMode).count();
    }

    private long getSimulatedRadiosAmount(ChannelPlanningMode channelPlanningMode) {
        return model.getRadiosIncludedInPlanning(channelPlanningMode).filter(radio -> radio.isSimulated()).count();
    }

    /**
     * Runs processRadio once per radio included in planning and packs the totals. The bandwidth
     * stays empty when no included radio is on a 5 GHz channel, since only those radios feed the
     * selector.
     */
    private RadiosWithMaxChannelBandwidth checkRadiosAndMapsIncludedInPlanning() {
        Counter radioCounter = new Counter();
        Set<Map> radiosFoundInMaps = new HashSet<>();
        MinScoreSelector<ChannelBandwidth> bandwidthSelector = new MinScoreSelector<>();
        Set<WlanBand> fiveGhzBandsFound = new HashSet<>();

        model.getRadiosIncludedInPlanning().forEach(wifiRadio -> {
            processRadio(wifiRadio, radioCounter, radiosFoundInMaps, bandwidthSelector, fiveGhzBandsFound);
        });
        Optional<ChannelBandwidth> minimumRadioBandwidth = bandwidthSelector.hasValue() ? Optional.of(bandwidthSelector.get()) : Optional.empty();
        return new RadiosWithMaxChannelBandwidth(radioCounter, radiosFoundInMaps, minimumRadioBandwidth);
    }

    /**
     * Every radio increments the counter and adds its owner's map, so radios that share a map
     * count that map once. Only radios on a 5 GHz channel feed the bandwidth selector, scored in
     * MHz: an N radio gives BW_40 (score 40), AC or later gives BW_160 (score 160), and any other
     * technology gives BW_20 (score 20).
     */
    private void processRadio(WifiRadio wifiRadio, Counter radioCounter, Set<Map> radiosFoundInMaps, MinScoreSelector<ChannelBandwidth> bandwidthSelector, Set<WlanBand> fiveGhzBandsFound) {
        WlanBand wlanBand = wifiRadio.getBandChannel().getBand();
        if (FrequencyBand.FIVE.contains(wifiRadio.getChannel())) {
            // Minimum channel bandwidth depends on Wi-Fi technologies used in 5 GHz band
            ChannelBandwidth minBandwidthForRadio = ChannelBandwidth.BW_20;
            if (WlanBand.N.equals(wlanBand)) {
                minBandwidthForRadio = ChannelBandwidth.BW_40;
            }
            else if (wlanBand.isAtLeast(WlanBand.AC)) {
                minBandwidthForRadio = ChannelBandwidth.BW_160;
            }
            fiveGhzBandsFound.add(wlanBand);
            bandwidthSelector.update(minBandwidthForRadio, minBandwidthForRadio.getBandwidthMHz());
        }
        radioCounter.update(1);
        radiosFoundInMaps.add(wifiRadio.getOwner().getPosition().getMap());
    }

    /**
     * Checks every access point in the repository, not only those included in planning; one with a
     * known position is enough.
     */
    private boolean locationsArePresent() {
        return model.getAccessPointService().getAccessPointRepository().accessPoints().anyMatch(ap -> !ap.getPosition().isUnknown());
    }

    /**
     * Also checks the whole repository: true as soon as one enabled radio has a known band.
     */
    private boolean technologiesArePresent() {
        return model.getAccessPointService().getAccessPointRepository().wifiRadios().anyMatch(r -> r.isRadioEnabled() && r.getBandChannel().getBand().isKnown());
    }

    /**
     * Problems are listed in a fixed order: missing locations, missing technologies, then missing
     * 5 GHz channels. The last is checked only when the 5 GHz controls are active. The list starts
     * with capacity 2 and grows if all three apply.
     */
    private List<PlanningProblem> findPlanningProblems(boolean wasFiveGhzActive) {
        List<PlanningProblem> problems = new ArrayList<>(2);

        if (!locationsArePresent()) {
            problems.add(PlanningProblem.AP_LOCATIONS_NOT_DEFINED);
        }
        if (!technologiesArePresent()) {
            problems.add(PlanningProblem.RADIO_TECHNOLOGIES_NOT_DEFINED);
        }
        if (wasFiveGhzActive && model.getFiveGhzFrequencyGroupSelection().getSelection().isEmpty()) {
            problems.add(PlanningProblem.CHANNELS_FOR_5GHZ_NOT_SELECTED);
        }
        return problems;
    }
}
