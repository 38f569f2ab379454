/*
 * Drives the channel planning dialog: it binds the dialog's radio buttons, switches and band combo
 * box to selections held in the ChannelPlannerModel, and after each change it works out which
 * frequency bands can be planned. The FXML loader runs initialize first, which sets up labels,
 * tooltips and the notification area. initComponentsData must run next, with the hosting dialog
 * controller, before any refresh happens, because updatePlanTarget uses that controller to enable
 * or disable the right button. updatePlanTarget is the central refresh: it collects the included
 * radios, their maps and the widest bandwidth per band, then activates the per-band channel
 * controls, decides whether a plan can be created and rewrites the notification text. Refreshes
 * that come from model listeners or from the dialog being shown are deferred to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.util.ChannelPlannerTweakControls;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.planning.PlanningBandsController;
import com.sellenia.sitesurvey.ui.planning.PlanningProblem;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxFX;
import com.sellenia.sitesurvey.ui.selection.SelectionSwitchButtonFX;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.util.Counter;
import com.sellenia.util.MaxScoreSelector;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelPlanningDialogController extends PlanningBandsController {

    private Logger LOGGER = LoggerFactory.getLogger(ChannelPlanningDialogController.class);

    @FXML
    private HBox notificationBox;

    /**
     * Built in code rather than injected: setupNotifications puts it next to the ribbon inside
     * notificationBox, and updateNotificationArea replaces its children on every refresh.
     */
    private TextFlow notificationText;

    @FXML
    private Label optimizeChannelsLabel;

    @FXML
    public Label considerExistingRadiosLabel;

    @FXML
    public Label considerExistingRadiosHelperIcon;

    @FXML
    private Label disableRadiosLabel;

    @FXML
    private Label helperIcon;

    @FXML
    private RadioButton myAPsRadioButton;

    @FXML
    private RadioButton selectedNetworkRadioButton;

    @FXML
    private RadioButton selectedAPsRadioButton;

    @FXML
    private Label frequencyBandsLabel;

    @FXML
    private ComboBox<ChannelPlanningMode> frequencyBandsComboBox;

    @FXML
    public SwitchButton considerExistingRadiosCheckBox;

    @FXML
    private SwitchButton disable24GHzRadiosCheckBox;

    @FXML
    private SwitchButton useViewAsMobileDeviceCheckBox;

    @FXML
    private Label optimizeForMobileLabel;

    @FXML
    private Label channelsLabel;

    @FXML
    private BorderPane borderPane;

    /**
     * Pairs each of the three "optimize for" radio buttons with the mode it stands for. It is
     * filled during initialize, so it must be complete before
     * initChannelPlanningRadiosIncludedMode reads its buttons.
     */
    private final ObjectSelectionToggleButtonsGroup<ChannelPlanningRadiosIncludedMode> radiosIncludedModeSelectionGroup = new ObjectSelectionToggleButtonsGroup<>();

    private final ChannelPlannerModel model;
    private final ViewOffsetManager viewOffsetManager;

    /**
     * The same model goes to the superclass and is also kept here, for this dialog's own listeners
     * and radio counts.
     */
    public ChannelPlanningDialogController(ChannelPlannerModel model, ViewOffsetManager viewOffsetManager) {
        super(model);
        this.model = model;
        this.viewOffsetManager = viewOffsetManager;
    }

    /**
     * Stays null until initComponentsData runs, so a call to updatePlanTarget before then would
     * fail at disableRightButton.
     */
    private ContextDialogController contextDialogController;

    /**
     * setupNotifications must run before anything that could write to notificationText. The radio
     * group is filled here so that initComponentsData can later attach actions to its buttons.
     */
    @FXML
    private void initialize() {
        setupNotifications();
        loadBandsPanes(model.getRegulatoryDomain());
        localizeLabels();

        initRadiosIncludedModeSelectionGroup();
        initDisable24GHzRadiosInfoLabel();
        initConsiderExistingRadiosInfoLabel();
        initOptimizeForMobileDevice();

        initStyling();
    }

    private void initStyling() {
        JavaFXStyle.styleComboBox(frequencyBandsComboBox);
    }

    private void localizeLabels() {
        optimizeChannelsLabel.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForLabel"));
        myAPsRadioButton.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForMyApsLabel"));
        selectedNetworkRadioButton.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForSelectedNetworkLabel"));
        selectedAPsRadioButton.setText(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForSelectedApsLabel"));
        frequencyBandsLabel.setText(Messages.getString("DefaultChannelPlanningView.ChannelPlanningModeLabel"));
        considerExistingRadiosLabel.setText(Messages.getString("DefaultChannelPlanningView.ConsiderExistingRadiosLabel"));
        disableRadiosLabel.setText(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosCheckBoxLabel"));
        channelsLabel.setText(Messages.getString("DefaultChannelPlanningView.ChannelsLabel"));
        optimizeForMobileLabel.setText(Messages.getString("AutoPlannerView.OptimizeForMobileDevices"));
    }

    /**
     * The tooltip is assembled as HTML text: the first message, a blank line, the second message,
     * then list items holding the third and fourth messages.
     */
    private void initDisable24GHzRadiosInfoLabel() {
        StringBuffer tooltipText = new StringBuffer();
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip1"));
        tooltipText.append("</br></br>");
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip2"));
        tooltipText.append("<ul>");
        tooltipText.append("<li>");
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip3"));
        tooltipText.append("</li>");
        tooltipText.append("<li>");
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.disable24GHzRadiosInfoTooltip4"));

        helperIcon.setGraphic(ThemeIcon.HELP.getImageView(20));

        helperIcon.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText.toString(), Optional.of(400)));
    }

    private void initConsiderExistingRadiosInfoLabel() {
        StringBuffer tooltipText = new StringBuffer();
        tooltipText.append(Messages.getString("DefaultChannelPlanningView.ConsiderExistingRadiosInfoTooltip"));

        considerExistingRadiosHelperIcon.setGraphic(ThemeIcon.HELP.getImageView(20));

        considerExistingRadiosHelperIcon.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText.toString(), Optional.of(400)));
    }

    /**
     * The switch is disabled whenever the offset manager says surveys do not allow an offset. Its
     * selected state is bound in both directions, so toggling it writes the manager's property,
     * and changes made elsewhere show up in the switch.
     */
    private void initOptimizeForMobileDevice() {
        useViewAsMobileDeviceCheckBox.disableProperty().bind(viewOffsetManager.getSurveysAllowOffsetProperty().not());
        useViewAsMobileDeviceCheckBox.selectedProperty().bindBidirectional(viewOffsetManager.getMobileDeviceOffsetProperty());
    }

    private void initRadiosIncludedModeSelectionGroup() {
        radiosIncludedModeSelectionGroup.add(myAPsRadioButton, ChannelPlanningRadiosIncludedMode.MY_APS);
        radiosIncludedModeSelectionGroup.add(selectedNetworkRadioButton, ChannelPlanningRadiosIncludedMode.SELECTED_NETWORK);
        radiosIncludedModeSelectionGroup.add(selectedAPsRadioButton, ChannelPlanningRadiosIncludedMode.SELECTED_APS);
    }

    /**
     * Must be called after initialize, because it uses the injected controls and the filled radio
     * group. The dialog controller is stored first because the listeners registered below can
     * trigger updatePlanTarget.
     */
    public void initComponentsData(ContextDialogController contextDialogController) {
        this.contextDialogController = contextDialogController;

        initFrequencyBandsComboBox();
        initConsiderExistingRadiosCheckbox();
        initDisableRadiosCheckbox();
        initChannelPlanningRadiosIncludedMode();
        initUpdateListenerForChannels(model);
    }

    /**
     * Any change to the model's set of selected channels schedules a refresh with the mode
     * currently chosen in the combo box, since the chosen channels decide whether each active band
     * has a channel.
     */
    private void initUpdateListenerForChannels(ChannelPlannerModel model) {
        UpdateListener updateListener = () -> {
            JavaFXUtil.runLaterInJfxThread(() -> updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem()));
        };
        model.selectedChannels().addListener((SetChangeListener<Channel>) o -> updateListener.stateUpdated());
    }

    private void setupNotifications() {
        notificationText = new TextFlow();
        notificationText.setPadding(new Insets(10, 0, 0, 0));
        notificationBox.getChildren().setAll((NotificationsUtil.createNotificationsLeftRibbon()), notificationText);
    }

    /**
     * Visualization updates stay blocked for as long as the dialog is shown. Showing the dialog
     * also schedules a refresh so that the notifications and the right button reflect the current
     * model.
     */
    public void initShowHideListener(ContextDialog<ChannelPlanningDialogController> dialog) {
        dialog.addShowUpdateListener(() -> {
            model.getVisualizationControl().setShouldBlockVisualizationUpdates(true);
            JavaFXUtil.runLaterInJfxThread(() -> updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem()));
        });
        dialog.addHideUpdateListener(() -> model.getVisualizationControl().setShouldBlockVisualizationUpdates(false));
    }

    /**
     * The initial button states come from the model. Each button's action writes its own mode into
     * the model's selection and then refreshes right away, because the handler already runs on the
     * JavaFX thread.
     */
    public void initChannelPlanningRadiosIncludedMode() {
        radiosIncludedModeSelectionGroup.setSelection(model.getRadiosIncludedInPlanningModeSelection());

        radiosIncludedModeSelectionGroup.getButtons().forEach((radioButton, channelPlanningRadiosIncludedMode) -> radioButton.setOnAction((ActionEvent event) -> {
            model.getRadiosIncludedInPlanningModeSelection().select(channelPlanningRadiosIncludedMode);
            updatePlanTarget(frequencyBandsComboBox.getSelectionModel().getSelectedItem());
        }));
    }

    /**
     * SelectionSwitchButtonFX ties the switch to the model's "disable 2.4 GHz radios" selection;
     * activateBandControls can still clear and disable it.
     */
    public void initDisableRadiosCheckbox() {
        SelectionSwitchButtonFX switchButtonFX = new SelectionSwitchButtonFX();
        switchButtonFX.updateSwitchButton(disable24GHzRadiosCheckBox, model.getDisable2_4GHzRadiosSelection());
    }

    /**
     * The switch is tied to the model's "consider existing radios" selection through
     * SelectionSwitchButtonFX.
     */
    public void initConsiderExistingRadiosCheckbox() {
        SelectionSwitchButtonFX switchButtonFX = new SelectionSwitchButtonFX();
        switchButtonFX.updateSwitchButton(considerExistingRadiosCheckBox, model.getConsiderExistingRadiosSelection());
    }

    /**
     * Each mode is displayed using the message key "DefaultChannelPlanningView." followed by the
     * enum name. fromString returns null, so typed text is never turned back into a mode. A push
     * of a new mode into the model's selection schedules a refresh for that mode.
     */
    public void initFrequencyBandsComboBox() {
        SelectionComboBoxFX<ChannelPlanningMode> comboBoxFX = new SelectionComboBoxFX<>();
        comboBoxFX.updateComboBox(frequencyBandsComboBox, model.getChannelPlanningModeSelection());
        frequencyBandsComboBox.setConverter(new StringConverter<ChannelPlanningMode>() {

            @Override
            public String toString(ChannelPlanningMode object) {
                return Messages.getString("DefaultChannelPlanningView." + object.name());
            }

            @Override
            public ChannelPlanningMode fromString(String string) {
                return null;
            }
        });
        model.getChannelPlanningModeSelection().addPushSelectionListener(selectedObject -> {
            JavaFXUtil.runLaterInJfxThread(() -> updatePlanTarget(selectedObject));
        });
    }

    /**
     * The radio data is gathered once and shared by band activation and by the notifications.
     * Every known band is then checked. The set of active bands decides whether the right button
     * is enabled and which problems are listed.
     */
    private void updatePlanTarget(ChannelPlanningMode planningMode) {
        RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth = checkRadiosAndMapsIncludedInPlanning();
        Set<FrequencyBand> activeControlledBands = new HashSet<>();
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            if (activateBandControls(band, radiosWithMaxChannelBandwidth, planningMode)) {
                activeControlledBands.add(band);
            }
        }
        updateFrequencyBandControlsStatus();
        boolean enabledPlanCreation = isEnabledPlanCreation(radiosWithMaxChannelBandwidth, activeControlledBands);
        contextDialogController.disableRightButton(!enabledPlanCreation);
        updateNotificationArea(radiosWithMaxChannelBandwidth, activeControlledBands);
    }

    private void updateFrequencyBandControlsStatus() {
        // If no radio of any band is included under the current selection mode, the count is 0,
        // and both the combo box and its label are disabled.
        boolean disable = (model.getAllBandRadiosIncludedInSelectionMode().count() == 0);
        frequencyBandsComboBox.setDisable(disable);
        frequencyBandsLabel.setDisable(disable);
    }

    /**
     * A plan can be created only if at least one radio is included, at least one band is active,
     * and every active band has at least one selected channel. For example, if two bands are
     * active but all selected channels belong to one of them, the result is false.
     */
    private boolean isEnabledPlanCreation(RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, Set<FrequencyBand> activeControlledBands) {
                if (radiosWithMaxChannelBandwidth.radioCounter.getValue() <= 0) {
            return false;
        }

                if (activeControlledBands.isEmpty()) {
            return false;
        }

                if (!activeControlledBands.stream().allMatch(band -> model.selectedChannels().stream().anyMatch(bandChannel -> band.equals(bandChannel.getFrequencyBand())))) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the notification text. A summary of what will be planned is shown only when no
     * problem is critical and at least one band is active. Problem resolutions follow it, one per
     * line.
     */
    private void updateNotificationArea(RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, Set<FrequencyBand> activeControlledBands) {
        int mapAmount = radiosWithMaxChannelBandwidth.radiosFoundInMaps.size();
        int radiosAmount = radiosWithMaxChannelBandwidth.radioCounter.getValue();
        notificationText.getChildren().clear();

        StringBuilder problemsDescriptionBuf = new StringBuilder();

        List<PlanningProblem> planningProblems = findPlanningProblems(activeControlledBands);
        if (!planningProblems.stream().anyMatch(PlanningProblem::isCritical) && !activeControlledBands.isEmpty()) {

            // MY_APS shows the sorted, comma-joined names of the selected networks from my network
            // selection. If none match, it shows the "all my networks" wording instead.
            if (model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.MY_APS)) {
                Text firstPartText = new Text(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForLabel") + ": ");
                firstPartText.setStyle("-fx-fill: -text-color");

                String myApsNamesText = model.getAccessPointService().getMyNetworkSelection().getNetworks().stream()
                    .filter(network -> model.getAccessPointService().isNetworkSelected(network.toString()))
                    .map(network -> network.toString())
                    .sorted()
                    .collect(Collectors.joining(", "));
                if (myApsNamesText.isEmpty()) {
                    Text firstPartAllMyNetworks = new Text(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForLabel") + " ");
                    firstPartAllMyNetworks.setStyle("-fx-fill: -text-color");

                    Text secondPartAllMyNetworks = new Text(Messages.getString("AllMyNetworks.Name") + " ");
                    secondPartAllMyNetworks.setStyle("-fx-fill: -text-color; -fx-font-weight: bold");

                    Text thirdPartAllMyNetworks = new Text(Messages.getString("AccessPoints.SectionTitle").toLowerCase());
                    thirdPartAllMyNetworks.setStyle("-fx-fill: -text-color");

                    notificationText.getChildren().setAll(firstPartAllMyNetworks, secondPartAllMyNetworks, thirdPartAllMyNetworks);
                } else {
                    Text secondPartMyNetworks = new Text(myApsNamesText);
                    secondPartMyNetworks.setStyle("-fx-fill: -text-color; -fx-font-weight: bold");

                    notificationText.getChildren().setAll(firstPartText, secondPartMyNetworks);
                }
            } else if (model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.SELECTED_NETWORK)) {
                Text firstPartText = new Text(Messages.getString("DefaultChannelPlanningView.OptimizeChannelsForLabel") + " ");
                firstPartText.setStyle("-fx-fill: -text-color");

                Text secondPartText = new Text(model.getAccessPointService().getSelectedNetworkSelection().getSelectedNetwork().toString() + " ");
                secondPartText.setStyle("-fx-fill: -text-color; -fx-font-weight: bold");

                Text thirdPartText = new Text(Messages.getString("AccessPoints.SectionTitle").toLowerCase());
                thirdPartText.setStyle("-fx-fill: -text-color");

                notificationText.getChildren().setAll(firstPartText, secondPartText, thirdPartText);
            } else {

                // The format receives the radio count first and the map count second; the map
                // count is the number of distinct maps in the set.
                Text textFlow1 = new Text(String.format(Messages.getString("DefaultChannelPlanningView.PlanWillCoverXRadiosAndYMapsText"), radiosAmount, mapAmount));
                textFlow1.setStyle("-fx-fill: -text-color");
                notificationText.getChildren().setAll(textFlow1);
            }

            // Starts the problem text with a line break, so it appears below the summary nodes.
            if (!planningProblems.isEmpty()) {
                problemsDescriptionBuf.append("\n");
            }
        }

        problemsDescriptionBuf.append(planningProblems.stream().map(PlanningProblem::getResolution).collect(Collectors.joining("\n")));
        // With no active band, the "no access points" message is added after any resolutions,
        // separated by a line break only when there are resolutions. With active bands and no
        // problems, the method returns so that no empty text node is added.
        if (activeControlledBands.isEmpty()) {
            if (!planningProblems.isEmpty()) {
                problemsDescriptionBuf.append("\n");
            }
            problemsDescriptionBuf.append(Messages.getString("DefaultChannelPlanningView.NoAccessPointsForSelectedFrequencyBand"));
        } else {
            if (planningProblems.isEmpty()) {
                return;
            }
        }

        Text webNotificationText = new Text();
        webNotificationText.setStyle("-fx-fill: -text-color");
        webNotificationText.setText(problemsDescriptionBuf.toString());
        notificationText.getChildren().add(webNotificationText);

    }

    /**
     * A band is active when the planning mode contains it and at least one included radio belongs
     * to that band alone. An active band with a known maximum gets that bandwidth on its channel
     * model; every other band gets UNKNOWN, and an inactive band's channel model is disabled.
     */
    private boolean activateBandControls(FrequencyBand band, RadiosWithMaxChannelBandwidth radiosWithMaxChannelBandwidth, ChannelPlanningMode planningMode) {
        boolean activated = planningMode.contains(band) && getRadiosAmount(ChannelPlanningMode.forBand(band)) > 0;
        if (activated && radiosWithMaxChannelBandwidth.maxBandwidthMap.containsKey(band)) {
                        getChannelSelectionModelByBand(band).setMaxBandwidth(radiosWithMaxChannelBandwidth.maxBandwidthMap.get(band));
        } else {
            getChannelSelectionModelByBand(band).setMaxBandwidth(ChannelBandwidth.UNKNOWN);
        }
        getChannelSelectionModelByBand(band).setDisabled(!activated);
        if (FrequencyBand.TWO.equals(band)) {
            // The limit is 0 when the brownfieldDisableOnlySimulated tweak is on, and
            // Integer.MAX_VALUE otherwise. With the tweak on, 2 measured 2.4 GHz radios give 2 <=
            // 0, which is false, so the switch is cleared and disabled. With the tweak off, the
            // switch is enabled whenever the band is active.
            int disableOnlySimulatedRadiosLimit = ChannelPlannerTweakControls.brownfieldDisableOnlySimulated.get() ? 0 : Integer.MAX_VALUE;
            boolean hasRadiosToDisable = activated && getMeasuredRadiosAmount(ChannelPlanningMode.ONLY_2G) <= disableOnlySimulatedRadiosLimit;
            if (hasRadiosToDisable) {
                disable24GHzRadiosCheckBox.setDisable(false);
            } else {
                // The switch is deselected before it is disabled, so a disabled switch never stays
                // selected.
                disable24GHzRadiosCheckBox.setSelected(false);
                disable24GHzRadiosCheckBox.setDisable(true);
            }
        }
        return activated;
    }

    private long getRadiosAmount(ChannelPlanningMode target) {
        return model.getRadiosIncludedInPlanning(target).count();
    }

    private long getMeasuredRadiosAmount(ChannelPlanningMode target) {
        return model.getRadiosIncludedInPlanning(target).filter(radio -> !radio.isSimulated()).count();
    }

    /**
     * A single pass over the included radios counts them, collects the distinct maps of their
     * owners' positions, and feeds one bandwidth selector per band. flattenMap then reduces each
     * selector to a single bandwidth per band.
     */
    private RadiosWithMaxChannelBandwidth checkRadiosAndMapsIncludedInPlanning() {
        Counter radioCounter = new Counter();
        Set<com.sellenia.survey.model.map.Map> radiosFoundInMaps = new HashSet<>();
        Map<FrequencyBand, MaxScoreSelector<ChannelBandwidth>> bandMaxScoreSelectorMap = new HashMap<>();

        model.getRadiosIncludedInPlanning().forEach(radio -> processRadio(radio, radioCounter, radiosFoundInMaps, bandMaxScoreSelectorMap));
        return new RadiosWithMaxChannelBandwidth(radioCounter, radiosFoundInMaps, MaxScoreSelector.flattenMap(bandMaxScoreSelectorMap));
    }

    /**
     * A band maximum wider than BW_160 is counted as BW_160. Each radio's bandwidth is scored by
     * its width in MHz, in the selector for the radio's frequency band.
     */
    private void processRadio(WifiRadio radio, Counter radioCounter, Set<com.sellenia.survey.model.map.Map> radiosFoundInMaps, Map<FrequencyBand, MaxScoreSelector<ChannelBandwidth>> bandMaxScoreSelectorMap) {
        ChannelBandwidth maximumChannelBandwidth = radio.getBandChannel().getBand().getMaximumChannelBandwidth();
        if (maximumChannelBandwidth.isHigherThan(ChannelBandwidth.BW_160)) {
            maximumChannelBandwidth = ChannelBandwidth.BW_160;
        }
        bandMaxScoreSelectorMap.computeIfAbsent(radio.getFrequencyBand(), band -> new MaxScoreSelector<>()).update(maximumChannelBandwidth, maximumChannelBandwidth.getBandwidthMHz());
        radioCounter.update(1);
        radiosFoundInMaps.add(radio.getOwner().getPosition().getMap());
    }

    /**
     * Looks at the whole access point collection, not only the included radios: the result is true
     * if any radio is enabled on a known band.
     */
    private boolean technologiesArePresent() {
        return model.getAccessPointService().getAccessPointCollection().wifiRadios().anyMatch(r -> r.isRadioEnabled() && r.getBandChannel().getBand().isKnown());
    }

    /**
     * True when the included radios are all simulated, all measured, or absent. A mix yields two
     * distinct values, so the result is false.
     */
    private boolean onlySimulatedOrOnlyMeasuredRadiosPresent() {
        return model.getRadiosIncludedInPlanning().map(radio -> radio.isSimulated()).distinct().count() == 1 || model.getRadiosIncludedInPlanning().count() == 0;
    }

    /**
     * Problems are added in a fixed order: missing technologies, mixed radios, then one "channel
     * not defined" problem for each active band that has no selected channel, in the bands' known
     * order.
     */
    private List<PlanningProblem> findPlanningProblems(Set<FrequencyBand> activeControlledBands) {
        List<PlanningProblem> problems = new ArrayList<>(2);

                if(!technologiesArePresent()) {
            problems.add(PlanningProblem.RADIO_TECHNOLOGIES_NOT_DEFINED);
        }

                if(!onlySimulatedOrOnlyMeasuredRadiosPresent()) {
            problems.add(PlanningProblem.SIMULATED_AND_MEASURED_RADIOS_MIXED);
        }

                for (FrequencyBand band : FrequencyBand.knownValuesInOrder()) {
            if (activeControlledBands.contains(band) && !model.selectedChannels().stream().anyMatch(c -> band.equals(c.getFrequencyBand()))) {
                problems.add(PlanningProblem.CHANNEL_NOT_DEFINED_MAP.get(band));
            }
        }

        return problems;
    }

}
