/*
 * Backs a JavaFX dialog for picking, adding, renaming and deleting coverage requirement profiles,
 * for making one the global default and for editing its per-band thresholds. Each criterion row
 * has one text field per frequency band, gathered into inputFieldsByFunctionName. updateCriteria
 * turns the current requirement's criteria into field text, and createCriteria turns field text
 * back into criteria; those are written into the model's current requirement when the selection
 * changes, when a profile is added and when the dialog hides. Model and service calls are posted
 * to the Swing event thread, and the resulting control changes are posted back with
 * Platform.runLater. initComponentData must follow FXML initialization and precede any handler,
 * because it sets the model they all read.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.ChannelOverlapFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.DecibelLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.RadioCountSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SecondarySignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.sitesurvey.model.requirements.TertiarySignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.RequirementCriterionTextField;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.util.NumberParser;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.StringConverter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Overrides canDeleteProfile, isProfileInUse and deleteProfile from AbstractAreaDialogController,
 * whose createDeleteProfileButtonPressHandler is wired to the delete button in
 * initDeleteProfileButton.
 */
public class CoverageRequirementController extends AbstractAreaDialogController {

    /**
     * Default count put into an empty channel_overlap or number_of_access_points field when its
     * paired parameter field gets a value; mapDefaultValues overrides channel_overlap for band
     * FIVE with DEFAULT_OVERLAP_LIMIT_5GHZ.
     */
    private static final int DEFAULT_AP_COUNT_VALUE = 2;

    /**
     * Default for both parameter rows, which createCriteriaIfNotEmpty reads as a dBm power; it is
     * filled in when the paired count field gets a value while the parameter field is still null.
     */
    private static final int DEFAULT_PARAMETER_VALUE = -85;
    private static final int DEFAULT_OVERLAP_LIMIT_5GHZ = 1;

    /**
     * Band whose fields drive the other band while the link box is ticked, and whose default is
     * the fallback in bindDisabledProperties when a band has no default of its own.
     */
    private static final FrequencyBand OVERRIDING_BAND = FrequencyBand.TWO;
    /**
     * Suffix added to a criterion type to find its parameter row, so channel_overlap becomes
     * channel_overlap_parameter; createCriteriaFor skips every key containing it.
     */
    private static final String _PARAMETER = "_parameter";
    private static final String NUMBER_OF_ACCESS_POINTS_PARAMETER = "number_of_access_points_parameter";
    private static final String CHANNEL_OVERLAP_PARAMETER = "channel_overlap_parameter";
    private static final String EMPTY_STRING = "";
    private static final Logger LOGGER = Logger.getLogger(CoverageRequirementController.class);
    /**
     * Static localized format that parseValue uses for every number read from field text.
     */
    private static final DecimalFormat decimalFormat=Localization.createDefaultDecimalFormat(1);
    @FXML
    private HBox notificationBox;

    @FXML
    private Label currentDefaultGlobalRequirementLabel;
    @FXML
    private Label currentDefaultGlobalRequirementNameLabel;

    @FXML
    private Label requirementLabel;
    @FXML
    Button addRequirementButton;
    @FXML
    private Button deleteRequirementButton;
    @FXML
    private Button makeDefaultButton;
    @FXML
    private ComboBox<Requirement> requirementCombobox;

    @FXML
    private Label criteriaLabel;
    @FXML
    private GridPane criteriaGrid;

    @FXML
    private GridPane gridPane;
    @FXML
    private BorderPane borderPane;

    @FXML
    private Label sigStrColorLbl;
    @FXML
    private Label secSigStrColorLbl;
    @FXML
    private Label tertSigStrColorLbl;
    @FXML
    private Label sigToNoiseColorLbl;

    @FXML
    private Label dataRateColorLbl;
    @FXML
    private Label channelOverlapColorLbl;
    @FXML
    private Label rttColorLbl;
    @FXML
    private Label packetLossColorLbl;
    @FXML
    private Label numberOfApsColorLbl;

    @FXML
    private Label sigStrPrefix;
    @FXML
    private Label secSigStrPrefix;
    @FXML
    private Label tertSigStrPrefix;
    @FXML
    private Label sigToNoisePrefix;

    @FXML
    private Label dataRatePrefix;
    @FXML
    private Label channelOverlapPrefix;
    @FXML
    private Label rttPrefix;
    @FXML
    private Label packetLossPrefix;
    @FXML
    private Label numberOfApsPrefix;

    /**
     * Each criterion row has one field per band; mapByBand keys them by their own
     * getFrequencyBand, so the two fields of a row must report different bands.
     */
    @FXML
    private RequirementCriterionTextField sigStrWifiTwoInput;
    @FXML
    private RequirementCriterionTextField sigStrWifiFiveInput;

    @FXML
    private RequirementCriterionTextField secSigStrWifiTwoInput;
    @FXML
    private RequirementCriterionTextField secSigStrWifiFiveInput;

    @FXML
    private RequirementCriterionTextField tertSigStrWifiTwoInput;
    @FXML
    private RequirementCriterionTextField tertSigStrWifiFiveInput;

    @FXML
    private RequirementCriterionTextField sigToNoiseWifiTwoInput;
    @FXML
    private RequirementCriterionTextField sigToNoiseWifiFiveInput;

    @FXML
    private RequirementCriterionTextField dataRateWifiTwoInput;
    @FXML
    private RequirementCriterionTextField dataRateWifiFiveInput;

    @FXML
    private RequirementCriterionTextField channelOverlapWifiTwoInput;
    @FXML
    private RequirementCriterionTextField channelOverlapWifiFiveInput;
    @FXML
    private RequirementCriterionTextField channelOverlapParameterWifiTwoInput;
    @FXML
    private RequirementCriterionTextField channelOverlapParameterWifiFiveInput;

    @FXML
    private RequirementCriterionTextField rttWifiTwoInput;
    @FXML
    private RequirementCriterionTextField rttWifiFiveInput;

    @FXML
    private RequirementCriterionTextField packetLossWifiTwoInput;
    @FXML
    private RequirementCriterionTextField packetLossWifiFiveInput;

    @FXML
    private RequirementCriterionTextField numberOfApsWifiTwoInput;
    @FXML
    private RequirementCriterionTextField numberOfApsWifiFiveInput;
    @FXML
    private RequirementCriterionTextField numberOfApsParameterWifiTwoInput;
    @FXML
    private RequirementCriterionTextField numberOfApsParameterWifiFiveInput;

    @FXML
    private CheckBox linkRequirementsCheckBox;
    @FXML
    private Label linkRequirementsLabel;

    /**
     * Criterion type, or parameter key, mapped to its fields per band; the map keeps insertion
     * order, which fixes the order of the criteria built by createCriteriaFor.
     */
    private Map<String, Map<FrequencyBand, RequirementCriterionTextField>> inputFieldsByFunctionName;
    /**
     * Per-band defaults for the two count rows and their parameter rows, filled by
     * mapDefaultValues and read by the listeners that bindDisabledProperties installs.
     */
    private Map<String, Map<FrequencyBand, Integer>> defaultValuesByFunctionName  = new HashMap<>();

    /**
     * Assigned in initComponentData; every button, combobox and close handler reads it, so it has
     * to be set before any of them runs.
     */
    CoverageRequirementModel model;

    /**
     * The field map has to exist before the listeners below are attached, and mapDefaultValues has
     * to run before bindFunctionToParameter, because the listeners that call installs look those
     * defaults up.
     */
    @FXML
    private void initialize() {
        initNotificationBox();
        localizeLabels();
        initColorLabels();
        inputFieldsByFunctionName = mapInputFieldsByFunction();
        mapDefaultValues();

        // While linked, every edit of a band-TWO field is copied into the other band's field in
        // the same row.
        for (Map<FrequencyBand, RequirementCriterionTextField> map : inputFieldsByFunctionName.values()) {
            map.get(OVERRIDING_BAND).textProperty().addListener((observable, oldValue, newValue) -> {
                if (linkRequirementsCheckBox.isSelected()) {
                    map.values().stream()
                    .filter(textField -> !OVERRIDING_BAND.equals(textField.getFrequencyBand()))
                    .forEach(textField -> textField.replaceText(newValue));
                }
            });
        }

        // Ticking copies each band-TWO text across and disables the other fields, so only band TWO
        // can be edited. Unticking copies once more and enables them again, so the other band
        // starts from the band-TWO values.
        linkRequirementsCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> inputFieldsByFunctionName.values().forEach(map -> {
            String text = map.get(OVERRIDING_BAND).getText();
            map.values().forEach(t -> {
                if (!OVERRIDING_BAND.equals(t.getFrequencyBand())) {
                    t.replaceText(text);
                    t.setDisable(newValue);
                }
            });
        }));

        // Clicking the label toggles the checkbox, as if the label were the checkbox's own text.
        linkRequirementsLabel.setOnMouseClicked(event -> linkRequirementsCheckBox.setSelected(!linkRequirementsCheckBox.isSelected()));

        // Pairs each count row with its dBm parameter row, so the fields keep a count and its
        // parameter filled or empty together.
        bindFunctionToParameter("channel_overlap", CHANNEL_OVERLAP_PARAMETER);
        bindFunctionToParameter("number_of_access_points", NUMBER_OF_ACCESS_POINTS_PARAMETER);
    }

    /**
     * For each band, wires the count field and the parameter field of that band in both
     * directions; each direction fills the other field from that field's own default table.
     */
    private void bindFunctionToParameter(String functionName, String parameterName) {
        inputFieldsByFunctionName.get(functionName).values()
                .forEach(textField -> {
                    RequirementCriterionTextField parameter = inputFieldsByFunctionName.get(parameterName).get(textField.getFrequencyBand());
                    bindDisabledProperties(textField, parameter, parameterName);
                    bindDisabledProperties(parameter, textField, functionName);
                });
    }

    /**
     * If TWO and FIVE are both in KNOWN_VALUES, the table ends as follows: both parameter rows -85
     * for each band, channel_overlap 2 for TWO and 1 for FIVE, and number_of_access_points 2 for
     * both.
     */
    private void mapDefaultValues() {
        Stream.of(CHANNEL_OVERLAP_PARAMETER, NUMBER_OF_ACCESS_POINTS_PARAMETER)
            .forEach(key -> FrequencyBand.KNOWN_VALUES.forEach(band -> mapDefaultValue(key, band, DEFAULT_PARAMETER_VALUE)));

        Stream.of("channel_overlap", "number_of_access_points")
            .forEach(key -> FrequencyBand.KNOWN_VALUES.forEach(band -> mapDefaultValue(key, band, DEFAULT_AP_COUNT_VALUE)));

        // these defaults override defaults set earlier
        mapDefaultValue("channel_overlap", FrequencyBand.FIVE, DEFAULT_OVERLAP_LIMIT_5GHZ);
    }

    /**
     * computeIfAbsent creates the inner map on the first call for a key, and the put then sets or
     * overwrites the band's value, so a later call for the same key and band replaces the earlier
     * default.
     */
    private void mapDefaultValue(String functionName, FrequencyBand frequencyBand, int value) {
        Map<String, Map<FrequencyBand, Integer>> map1 = this.defaultValuesByFunctionName;
        Map<FrequencyBand, Integer> map2 = new HashMap<>();
        map2.put(frequencyBand, value);
        map1.computeIfAbsent(functionName, k -> map2).put(frequencyBand, value);
    }


    /**
     * Keys must equal RequirementCriterion.getType values, because updateRowsFromCriteria and
     * updateValues look fields up by criterion type; the two parameter keys are added last.
     */
    private Map<String, Map<FrequencyBand, RequirementCriterionTextField>> mapInputFieldsByFunction() {
        Map<String, Map<FrequencyBand, RequirementCriterionTextField>> map = new LinkedHashMap<>();

        mapInputsByFunction(map, "signal_strength", this.sigStrWifiTwoInput, this.sigStrWifiFiveInput);
        mapInputsByFunction(map, "secondary_signal_strength", this.secSigStrWifiTwoInput, this.secSigStrWifiFiveInput);
        mapInputsByFunction(map, "tertiary_signal_strength", this.tertSigStrWifiTwoInput, this.tertSigStrWifiFiveInput);

        mapInputsByFunction(map, "signal_to_noise_ratio", this.sigToNoiseWifiTwoInput, this.sigToNoiseWifiFiveInput);
        mapInputsByFunction(map, "data_rate", this.dataRateWifiTwoInput, this.dataRateWifiFiveInput);

        mapInputsByFunction(map, "channel_overlap", this.channelOverlapWifiTwoInput, this.channelOverlapWifiFiveInput);
        mapInputsByFunction(map, "ping_rtt", this.rttWifiTwoInput, this.rttWifiFiveInput);
        mapInputsByFunction(map, "relative_ping_packet_loss", this.packetLossWifiTwoInput, this.packetLossWifiFiveInput);
        mapInputsByFunction(map, "number_of_access_points", this.numberOfApsWifiTwoInput, this.numberOfApsWifiFiveInput);

        mapInputsByFunction(map, CHANNEL_OVERLAP_PARAMETER, this.channelOverlapParameterWifiTwoInput, this.channelOverlapParameterWifiFiveInput);
        mapInputsByFunction(map, NUMBER_OF_ACCESS_POINTS_PARAMETER, this.numberOfApsParameterWifiTwoInput, this.numberOfApsParameterWifiFiveInput);

        return map;
    }

    private void mapInputsByFunction(Map<String, Map<FrequencyBand, RequirementCriterionTextField>> map, String functionName,
                                         RequirementCriterionTextField... inputFields) {
        map.put(functionName, mapByBand(inputFields));
    }

    /**
     * Collectors.toMap throws IllegalStateException if two of the given fields report the same
     * band.
     */
    private Map<FrequencyBand, RequirementCriterionTextField> mapByBand(RequirementCriterionTextField... inputFields) {
        return Stream.of(inputFields).collect(Collectors.toMap(input -> input.getFrequencyBand(), input -> input));
    }

    /**
     * Keeps the bound field filled exactly when the master is. Master text turning null clears the
     * bound field. Master text turning non-null while the bound field is null gives the bound
     * field its band's default from defaultTable, or the band-TWO default if its band has none.
     * Example: if the band FIVE parameter field goes from null to a value while its count field is
     * null, the count field becomes 1. The reverse listener then finds master already matching and
     * changes nothing, so the pair never loops.
     */
    private void bindDisabledProperties(RequirementCriterionTextField master, RequirementCriterionTextField bound, String defaultTable) {

        master.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null && bound.getText() != null) {
                bound.replaceText(null);
            } else if (newValue != null && bound.getText() == null) {
                Map<FrequencyBand, Integer> map = defaultValuesByFunctionName.get(defaultTable);
                Integer defaultValue = map.getOrDefault(bound.getFrequencyBand(), map.get(OVERRIDING_BAND));
                bound.replaceText(defaultValue.toString());
            }
        });
    }

    /**
     * Each row gets the colour that NetworkIssuesHeatmapType uses for the matching FailReason,
     * converted from an AWT colour to a JavaFX one.
     */
    private void initColorLabels() {
        sigStrColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SIGNAL_STRENGTH))));
        secSigStrColorLbl.setGraphic(
                createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SECONDARY_SIGNAL_STRENGTH))));
        sigToNoiseColorLbl.setGraphic(
                createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SIGNAL_TO_NOISE_RATIO))));
        tertSigStrColorLbl.setGraphic(
                createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.TERTIARY_SIGNAL_STRENGTH))));
        dataRateColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.DATA_RATE))));
        channelOverlapColorLbl.setGraphic(
                createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.CHANNEL_OVERLAP))));
        rttColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.RTT))));
        packetLossColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.PACKET_LOSS))));
        numberOfApsColorLbl.setGraphic(
                createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.NUMBER_OF_ACCESSPOINTS))));
    }

    private void localizeLabels() {
        requirementLabel.setText(Messages.getString("CoverageRequirementView.RequirementLabel"));
        deleteRequirementButton.setText(Messages.getString("CoverageRequirementView.DeleteButtonLabel"));
        addRequirementButton.setText(Messages.getString("CoverageRequirementView.AddButtonLabel"));
        criteriaLabel.setText(Messages.getString("CoverageRequirementView.CriteriaLabel"));
        makeDefaultButton.setText(Messages.getString("CoverageRequirementView.MakeDefaultButtonLabel"));
        currentDefaultGlobalRequirementLabel
                .setText(Messages.getString("CoverageRequirementView.CurrentGlobalDefault"));
        linkRequirementsLabel.setText(Messages.getString("CoverageRequirementView.LinkRequirements"));
        // each criterion row is named beside its colour square
        sigStrColorLbl.setText(Messages.getString("SignalStrengthFunction.name"));
        secSigStrColorLbl.setText(Messages.getString("SecondarySignalStrengthFunction.name"));
        tertSigStrColorLbl.setText(Messages.getString("TertiarySignalStrengthFunction.name"));
        sigToNoiseColorLbl.setText(Messages.getString("SignalToNoiseRatioFunction.name"));
        dataRateColorLbl.setText(Messages.getString("DataRateFunction.name"));
        channelOverlapColorLbl.setText(Messages.getString("ChannelOverlapFunction.name"));
        rttColorLbl.setText(Messages.getString("RoundTripTimeFunction.DisplayName"));
        packetLossColorLbl.setText(Messages.getString("RelativePacketLossFunction.DisplayName"));
        numberOfApsColorLbl.setText(Messages.getString("NumberOfAccessPointsFunction.name"));

        localizePrefixes();
    }

    private void initNotificationBox() {
        // Index 0 places the ribbon before the box's existing children.
        notificationBox.getChildren().add(0, NotificationsUtil.createNotificationsLeftRibbon());
    }

    /**
     * Rows whose requirement is a minimum get the at-least prefix; channel overlap, round trip
     * time and packet loss get at-most, matching the atLeast and atMost specifications built in
     * createCriteriaIfNotEmpty.
     */
    private void localizePrefixes() {
        Label[] greaterThanOrEqualPrefixes = new Label[]{sigStrPrefix, secSigStrPrefix, tertSigStrPrefix, sigToNoisePrefix, dataRatePrefix, numberOfApsPrefix};
        Label[] lessThanOrEqualPrefixes = new Label[]{channelOverlapPrefix, rttPrefix, packetLossPrefix};
        for (Label label : greaterThanOrEqualPrefixes) {
            label.setText(FunctionType.AT_LEAST.getFriendlyName());
        }
        for (Label label : lessThanOrEqualPrefixes) {
            label.setText(FunctionType.AT_MOST.getFriendlyName());
        }
    }

    /**
     * On hide, the Swing thread first saves the fields into the current requirement, then assigns
     * it to the edited area if needed, then notifies the listener; the dialog is disposed on the
     * JavaFX thread only after those steps.
     */
    public void initCloseListener(ContextDialog<CoverageRequirementController> dialog, Optional<UpdateListener> updateListener,
                                  CoverageRequirementModel model) {
        dialog.addHideUpdateListener(() -> SwingUtilities.invokeLater(() -> {
            updateRequirementCriteria();
            updateCapacityAreaRequirementSelection();
            if (updateListener.isPresent()) {
                updateListener.get().stateUpdated();
            }
            Platform.runLater(dialog::dispose);
        }));
    }

    /**
     * The combobox is filled before the buttons are wired; resetDialogValues then loads the fields
     * and button states from the model's current requirement.
     */
    public void initComponentData(final CoverageRequirementModel model, final Optional<ContourVisibilityModel> contourVisiblityModel) {
        this.model = model;
        initRequirementComobobox();
        initAddProfileButton();
        initDeleteProfileButton();
        initContoursCheckBox(contourVisiblityModel);
        initDefaultRequirementComponents();
        // The fields start out showing the current requirement's criteria, and the link box is
        // ticked if every row already agrees across bands.
        resetDialogValues(model.getCurrentRequirement().get());
    }

    /**
     * Makes the shown requirement the global default on the Swing thread, and skips everything
     * when it already is. Button state, the label and focus are then refreshed on the JavaFX
     * thread.
     */
    private void initDefaultRequirementComponents() {
        makeDefaultButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent arg0) {
                SwingUtilities.invokeLater(() -> {
                    Requirement currentRequirement = CoverageRequirementController.this.model.getCurrentRequirement().get();
                    if (!CoverageRequirementController.this.model.getRequirementsService().getActiveRequirement().equals(currentRequirement)) {
                        CoverageRequirementController.this.model.getRequirementsService().selectActiveRequirement(currentRequirement);
                        Platform.runLater(() -> {
                            updateDefaultRequirementButtonState();
                            updateDefaultRequirementLabel();
                            addRequirementButton.requestFocus();
                        });
                    }
                });
            }
        });
    }

    /**
     * Disables the button while the current requirement already is the active one. The comparison
     * runs on the Swing thread, and only its result is applied on the JavaFX thread.
     */
    void updateDefaultRequirementButtonState() {
        SwingUtilities.invokeLater(() -> {
            if (model.getCurrentRequirement().get().equals(model.getRequirementsService().getActiveRequirement())
            ) {
                Platform.runLater(() -> makeDefaultButton.setDisable(true));
            } else {
                Platform.runLater(() -> makeDefaultButton.setDisable(false));
            }
        });
    }

    /**
     * The name is read on the Swing thread into a final local, so the JavaFX task only sets label
     * text.
     */
    void updateDefaultRequirementLabel() {
        SwingUtilities.invokeLater(() -> {
            final String name = model.getRequirementsService().getActiveRequirement().getDisplayName();
            Platform.runLater(() -> currentDefaultGlobalRequirementNameLabel.setText(name));
        });
    }

    /**
     * Runs only when a visibility model is given. The listener is attached before the initial
     * setSelected, so an initial true is also written back to the model; an initial false fires no
     * change, because a new CheckBox starts unselected.
     */
    private void initContoursCheckBox(final Optional<ContourVisibilityModel> contourVisiblityModel) {
        if (contourVisiblityModel.isPresent()) {
            CheckBox contourCheckbox = new CheckBox(Messages.getString("CoverageRequirementView.Contours"));
            contourCheckbox.setPadding(new Insets(10, 10, 10, 0));
            contourCheckbox.selectedProperty()
                    .addListener(createContoursCheckBoxChangeListener(contourVisiblityModel.get()));
            contourCheckbox.setSelected(contourVisiblityModel.get().isContoursVisible());
            // Placed at column 1, row 3 of gridPane.
            gridPane.add(contourCheckbox, 1, 3);
        }
    }

    /**
     * The initial value is set before the change listener is attached, so filling the box neither
     * saves fields into a requirement nor reloads them. If the current requirement is not in the
     * list, the first entry is shown; an empty list leaves the value unset.
     */
    public void initRequirementComobobox() {
        requirementCombobox.getItems().clear();
        requirementCombobox.getItems().addAll(model.getRequirementList());

        if (requirementCombobox.getItems().contains(model.getCurrentRequirement().getValue())) {
            requirementCombobox.setValue(model.getCurrentRequirement().getValue());
        } else if (!model.getRequirementList().isEmpty()) {
            requirementCombobox.setValue(model.getRequirementList().get(0));
        }

        requirementCombobox.setConverter(createRequirementComboboxStringConverter());
        requirementCombobox.getSelectionModel().selectedItemProperty()
                .addListener(createRequirementComboboxChangeListener());

        // Enter in the editable text commits the typed name; losing focus does the same below.
        requirementCombobox.getEditor().setOnKeyTyped(arg -> {
            if (arg.getCharacter().equals("\r")) {
                submitRequirementName();
            }
        });

        requirementCombobox.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                submitRequirementName();
            }
        });
    }

    /**
     * fromString is called only for its side effect of renaming the current requirement to the
     * editor text, and its return value is dropped. The combobox item takes the current
     * requirement's name if the two differ. Setting the item at its own index fires a replace
     * change, so the list shows the new name. The default label is refreshed only when the renamed
     * requirement is the active one.
     */
    private void submitRequirementName() {
        requirementCombobox.getConverter().fromString(requirementCombobox.getEditor().getText());
        final boolean displayingActiveRequirement = model.getRequirementsService().getActiveRequirement()
                .equals(requirementCombobox.getValue());
        final int index = requirementCombobox.getSelectionModel().selectedIndexProperty().intValue();
        if (!requirementCombobox.getValue().getName().equals(model.getCurrentRequirement().get().getName())) {
            requirementCombobox.getValue().setLocalizableName(model.getCurrentRequirement().get().getName());
        }
        requirementCombobox.getItems().set(index, requirementCombobox.getValue());
        if (displayingActiveRequirement) {
            updateDefaultRequirementLabel();
        }
    }

    /**
     * On a switch to a different, non-null requirement, the fields are read into criteria first,
     * while they still hold the previous requirement's values. The Swing task stores those
     * criteria into the requirement that is still current, only then makes newValue current, and
     * the fields are reloaded last. Swapping the first two steps would write the old values into
     * the newly chosen requirement.
     */
    private ChangeListener<Requirement> createRequirementComboboxChangeListener() {
        return (ObservableValue<? extends Requirement> observable, Requirement oldValue, Requirement newValue) -> {
            if (newValue != null && !newValue.equals(oldValue)) {
                List<RequirementCriterion<?>> updatedCriteria = createCriteria();
                SwingUtilities.invokeLater(() -> {
                    model.getCurrentRequirement().get().replaceCriteria(updatedCriteria);
                    model.getCurrentRequirement().set(newValue);
                    Platform.runLater(() -> resetDialogValues(newValue));
                });
            }
        };
    }

    /**
     * toString shows the display name, or an empty string when there is no requirement. fromString
     * does no lookup by name: it returns the current requirement in every case.
     */
    private StringConverter<Requirement> createRequirementComboboxStringConverter() {
        return new StringConverter<Requirement>() {

            @Override
            public String toString(Requirement object) {
                if (object != null) {
                    return object.getDisplayName();
                }
                return EMPTY_STRING;
            }

            @Override
            public Requirement fromString(String profileName) {
                Requirement requirement = model.getCurrentRequirement().get();
                // The current requirement is renamed only when the typed text differs from its
                // display name; the name key is kept and only the text is replaced, through
                // SwingUtilitiesSellenia.runInAwtThreadAndWait.
                if (requirement != null && !requirement.getDisplayName().equals(profileName)) {
                    SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> requirement.setLocalizableName(new LocalizableName(requirement.getName().getKey(), profileName)));
                }

                return requirement;

            }
        };
    }

    private void initAddProfileButton() {
        addRequirementButton.setOnAction(createAddProfileButtonPressHandler());
    }

    /**
     * Saves the shown fields into the current requirement first, so unsaved edits are kept. It
     * then creates a template requirement, stores it in the repository and makes it current.
     */
    private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {
        return arg -> {
            SwingUtilities.invokeLater(() -> {
                List<RequirementCriterion<?>> criteria = createCriteria();
                model.getCurrentRequirement().get().replaceCriteria(criteria);
                Requirement templateRequirement = model.getRequirementsService().createTemplateRequirement();
                model.getRequirementsService().getRequirementRepository().add(templateRequirement);
                model.getCurrentRequirement().setValue(templateRequirement);
                Platform.runLater(() -> {
                    // updateCriteria loads the template into the fields before it is selected.
                    // When the selection then fires the change listener, the criteria it captures
                    // are the template's own and are written back to it, rather than the previous
                    // profile's values.
                    updateCriteria();
                    model.getRequirementList().add(model.getCurrentRequirement().get());
                    requirementCombobox.getItems().add(model.getCurrentRequirement().get());
                    requirementCombobox.setValue(model.getCurrentRequirement().get());
                });
            });
        };
    }

    private void initDeleteProfileButton() {
        deleteRequirementButton
                .setOnAction(createDeleteProfileButtonPressHandler(deleteRequirementButton,
                        Messages.getString("CoverageRequirementView.DeleteProfileWarning")));
    }

    /**
     * Does nothing while the service lists one requirement or fewer. Deleting the active
     * requirement goes through deleteActiveRequirement, and whatever the service then reports as
     * active becomes current. Deleting any other requirement removes it from the repository if it
     * is there, and the active requirement becomes current.
     */
    @Override
    public void deleteProfile() {
        if (model.getRequirementsService().listRequirements().size() > 1) {
            Requirement profileToBeDeleted = requirementCombobox.getValue();
            Requirement newRequirement = model.getRequirementsService().getActiveRequirement();
            if (newRequirement.equals(profileToBeDeleted)) {
                model.getRequirementsService().deleteActiveRequirement();
                newRequirement = model.getRequirementsService().getActiveRequirement();
            } else {
                if (
                        model.getRequirementsService().getRequirementRepository().contains(profileToBeDeleted)) {
                    model.getRequirementsService().getRequirementRepository().remove(profileToBeDeleted);
                }
            }
            model.getCurrentRequirement().setValue(newRequirement);
            Platform.runLater(() -> {
                // Runs before the combobox is rebuilt, so when setValue fires the change listener
                // the fields already show the new current requirement, and the criteria saved back
                // are its own.
                updateCriteria();
                model.getRequirementList().remove(profileToBeDeleted);
                requirementCombobox.getItems().clear();
                requirementCombobox.getItems().addAll(model.getRequirementList());
                requirementCombobox.setValue(model.getCurrentRequirement().get());
            });
        }
    }

    @Override
    public boolean canDeleteProfile() {
        Requirement requirement = requirementCombobox.getValue();
        if (requirement == null || isProfileInUse(requirement)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isProfileInUse(Object selected) {
        if (selected instanceof Requirement) {
            Requirement requirement = (Requirement) selected;
            List<? extends UserDefinedArea> allAreas = model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().getAllUserDefinedAreas();
            if (model.getCurrentCapacityArea().isPresent()) {
                allAreas = allAreas.stream()
                        .filter(
                                area -> !area.getId().equals(model.getCurrentCapacityArea().get().getId())
                        )
                        .collect(Collectors.toList());
            }
            // Matches by requirement id, not by equals.
            return allAreas.stream()
                    .anyMatch(area -> area.getRequirement().getId()
                                        .equals(
                                                requirement.getId()
                                        )
                    );
        }
        return false;
    }

    /**
     * Clears every field, parameter fields included, then fills fields from each criterion.
     * Clearing a count field also clears its parameter through bindDisabledProperties. Filling a
     * count field first sets its parameter to the default, which doUpdateValues then overwrites
     * with the criterion's own value. A criterion with a null type ends the loop, so criteria
     * after it are not shown.
     */
    private void updateRowsFromCriteria(List<RequirementCriterion<?>> criteria) {
        inputFieldsByFunctionName.values().stream()
                .flatMap(map -> map.values().stream())
                .forEach(input -> input.replaceText(null));

        for (RequirementCriterion<?> criterion : criteria) {
            String functionName = criterion.getType();
            if (functionName == null) {
                return;
            }
            updateValues(criterion, inputFieldsByFunctionName.get(functionName).get(criterion.getFrequencyBand()));
        }
    }

    /**
     * A criterion whose band is UNKNOWN fills its row's field for every band, and its parameter
     * row for every band when one exists; in that branch the looked-up inputField is not used. Any
     * other criterion fills only the fields of its own band.
     */
    private void updateValues(RequirementCriterion<?> criterion, RequirementCriterionTextField inputField) {
        if (FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand())) {
            inputFieldsByFunctionName.get(criterion.getType()).values()
                .forEach(fl -> doUpdateValues(criterion, fl, Optional.empty()));
            // The count fields have just taken default parameters through bindDisabledProperties;
            // this loop replaces them with the criterion's first parameter.
            if (inputFieldsByFunctionName.containsKey(criterion.getType() + _PARAMETER)) {
                inputFieldsByFunctionName.get(criterion.getType() + _PARAMETER).values()
                    .forEach(fl -> fl.replaceText(criterion.parameters().next().getValue()));
            }
        } else {
            Optional<RequirementCriterionTextField> parameterField = getParameterField(criterion);
            doUpdateValues(criterion, inputField, parameterField);
        }
    }

    /**
     * Empty for rows without a parameter key; for channel_overlap and number_of_access_points it
     * holds the parameter field of the criterion's band.
     */
    private Optional<RequirementCriterionTextField> getParameterField(RequirementCriterion<?> criterion) {
        String parameterName = criterion.getType() + _PARAMETER;
        return inputFieldsByFunctionName.containsKey(parameterName)
           ? Optional.of(inputFieldsByFunctionName.get(parameterName).get(criterion.getFrequencyBand()))
           : Optional.empty();
    }

    /**
     * The value is cast to int, which truncates toward zero: 2.7 shows as 2 and -67.5 as -67. Only
     * the first parameter of the criterion is used.
     */
    private void doUpdateValues(RequirementCriterion<?> criterion, RequirementCriterionTextField inputField,
                            Optional<RequirementCriterionTextField> parameterField) {

        inputField.replaceText(String.valueOf((int)criterion.valueAsUnconvertedDouble()));
        parameterField.ifPresent(input -> input.replaceText(criterion.parameters().next().getValue().toString()));
    }

    /**
     * 10 by 10 square used as the colour key beside each row label.
     */
    private Rectangle createItemLabelContent(final Color fillColor) {
        Rectangle rect = new Rectangle(10, 10);
        rect.setFill(fillColor);

        return rect;
    }

    /**
     * Unticks the link box first, so filling band-TWO fields does not copy into the other band. If
     * it was ticked, unticking copies band-TWO text across and re-enables the fields once more,
     * before the rows are refilled with their real values. The box is ticked again only if every
     * row then agrees across bands.
     */
    private void updateCriteria() {
        List<RequirementCriterion<?>> criteria = model.getCurrentRequirement().get().listCriteria();
        linkRequirementsCheckBox.setSelected(false);
        updateRowsFromCriteria(criteria);
        linkCriteriaIfValuesMatch();
    }

    /**
     * A row passes if all its texts are equal, and two null texts count as one distinct value, so
     * empty rows pass too. Example: -67 and -67 pass, while -67 and -70 give two distinct values
     * and leave the box unticked. areNull tests the field objects, not their text.
     */
    private void linkCriteriaIfValuesMatch() {
        boolean valuesMatch = inputFieldsByFunctionName.values().stream()
                .map(Map::values)
                .allMatch(values -> areNull(values) || valuesMatch(values));

        linkRequirementsCheckBox.setSelected(valuesMatch);
    }

    private boolean areNull(Collection<RequirementCriterionTextField> inputFields) {
        return inputFields.stream().allMatch(inputField -> inputField == null);
    }

    private boolean valuesMatch(Collection<RequirementCriterionTextField> inputFields) {
        return inputFields.stream().map(TextField::getText).distinct().count() == 1;
    }

    /**
     * Replaces the current requirement's criteria with whatever the fields hold now, so a field
     * left empty drops that criterion.
     */
    private void updateRequirementCriteria() {
        List<RequirementCriterion<?>> updatedCriteria = createCriteria();
        model.getCurrentRequirement().get().replaceCriteria(updatedCriteria);
    }

    /**
     * Criteria come grouped by band in KNOWN_VALUES order, and within a band in field-map order.
     */
    private List<RequirementCriterion<?>> createCriteria() {
        return FrequencyBand.KNOWN_VALUES.stream()
                .flatMap(frequencyBand -> createCriteriaFor(frequencyBand).stream())
                .collect(Collectors.toList());
    }

    /**
     * Parameter keys are skipped because their values are read inside the matching count case.
     */
    public List<RequirementCriterion<?>> createCriteriaFor(FrequencyBand frequencyBand) {
        List<RequirementCriterion<?>> list = new ArrayList<>();
        inputFieldsByFunctionName.keySet().stream()
                .filter(key -> !key.contains("_parameter"))
                .forEach(key -> createCriteriaIfNotEmpty(list, key, frequencyBand));
        return list;
    }

    /**
     * Builds at most one criterion for the row and band, and a null or empty field yields none.
     * Both count rows also need their parameter field filled, read as a dBm threshold, or they add
     * nothing. A key that matches no case adds nothing.
     */
    private void createCriteriaIfNotEmpty(List<RequirementCriterion<?>> criteria, String functionName, FrequencyBand frequencyBand) {
        String s = getValueFromInputFor(functionName.toString(), frequencyBand);
        if (s != null && !s.isEmpty()) {
                switch (functionName) {
                    case "signal_strength":
                        criteria.add(new RequirementCriterion<Power>(new SignalStrengthFunction(),
                                PowerLevelSpecification.atLeast(Power.dBm(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "secondary_signal_strength":
                        criteria.add(new RequirementCriterion<Power>(new SecondarySignalStrengthFunction(),
                                PowerLevelSpecification.atLeast(Power.dBm(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "tertiary_signal_strength":
                        criteria.add(new RequirementCriterion<Power>(new TertiarySignalStrengthFunction(),
                                PowerLevelSpecification.atLeast(Power.dBm(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "signal_to_noise_ratio":
                        criteria.add(new RequirementCriterion<Decibel>(new SignalToNoiseRatioFunction(),
                                DecibelLevelSpecification.atLeast(Decibel.valueOf(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "data_rate":
                        criteria.add(new RequirementCriterion<DataRate>(new DataRateFunction(),
                                DataRateLevelSpecification.atLeast(DataRate.megaBitsPerSecond(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "channel_overlap":
                        // The count text goes through Integer.valueOf, so text such as 2.5 throws
                        // NumberFormatException instead of becoming NaN.
                        String value = inputFieldsByFunctionName.get(CHANNEL_OVERLAP_PARAMETER).get(frequencyBand).getText();
                        if (value != null && !value.isEmpty()) {
                            criteria.add(new RequirementCriterion<Integer>(new ChannelOverlapFunction(Power.dBm(parseValue(value))),
                                RadioCountSpecification.atMost(Integer.valueOf(s)), RadioTechnology.IEEE802_11, frequencyBand));
                        }
                        break;
                    case "ping_rtt":
                        criteria.add(new RequirementCriterion(new RoundTripTimeFunction(),
                                RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromMillis(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "relative_ping_packet_loss":
                        criteria.add(new RequirementCriterion<RelativePacketLoss>(new RelativePacketLossFunction(),
                                RelativePacketLossSpecification.atMost(new RelativePacketLoss(parseValue(s))), RadioTechnology.IEEE802_11, frequencyBand));
                        break;
                    case "number_of_access_points":
                        // Same pairing as channel_overlap, but the count is a minimum rather than
                        // a maximum.
                        String valueForNumberOfAccessPointsRequirement = 
                                inputFieldsByFunctionName.get(NUMBER_OF_ACCESS_POINTS_PARAMETER).get(frequencyBand).getText();
                        if (valueForNumberOfAccessPointsRequirement != null && !valueForNumberOfAccessPointsRequirement.isEmpty()) {
                            criteria.add(new RequirementCriterion<Integer>(new NumberOfAccessPointsFunction(Power.dBm(parseValue(valueForNumberOfAccessPointsRequirement))),
                                    RadioCountSpecification.atLeast(Integer.valueOf(s)), 
                                    RadioTechnology.IEEE802_11, frequencyBand));
                        }
                        break;
                }
        }
    }
    
    /**
     * When NumberParser yields no number, the result is NaN, which is passed on to the value
     * constructors instead of raising an error here.
     */
    private Double parseValue(String value) {
        return NumberParser.parseDouble(value, decimalFormat).orElse(Double.NaN);
    }

    /**
     * Returns the field's text unchanged, null included; the only caller treats null and empty
     * alike.
     */
    private String getValueFromInputFor(String key, FrequencyBand frequencyBand) {
        return valueOrEmptyString(inputFieldsByFunctionName.get(key).get(frequencyBand));
    }

    private String valueOrEmptyString(TextField field) {
        if (field.getText() == null) {
            return null;
        }
        return field.getText();
    }

    /**
     * Forwards each change to the visibility model on the Swing thread.
     */
    private ChangeListener<Boolean> createContoursCheckBoxChangeListener(final ContourVisibilityModel contourVisiblityModel) {
        return (observable, oldValue, newValue) ->
                SwingUtilities.invokeLater(() -> contourVisiblityModel.setContoursVisible(newValue));
    }

    /**
     * With one item or none the button is disabled, in line with the size check in deleteProfile.
     */
    private void updateDeleteButtonState() {
        if (requirementCombobox.getItems().size() <= 1) {
            deleteRequirementButton.setDisable(true);
        } else {
            deleteRequirementButton.setDisable(false);
        }
    }

    /**
     * updateCriteria loads the fields from the model's current requirement; then the delete
     * button, the make-default button and the default label are refreshed, the last two through
     * the Swing thread.
     */
    private void resetDialogValues(Requirement requirement) {
        updateCriteria();
        updateDeleteButtonState();
        updateDefaultRequirementButtonState();
        updateDefaultRequirementLabel();
    }

    /**
     * Applies only while an area is being edited, and assigns the current requirement to it when
     * the ids differ, so the area ends up using the requirement shown last.
     */
    private void updateCapacityAreaRequirementSelection() {
        if (model.getCurrentCapacityArea().isPresent()
                && !model.getCurrentCapacityArea().get().getRequirement().getId().equals(model.getCurrentRequirement().get().getId())) {
            model.getCurrentCapacityArea().get().setRequirement(model.getCurrentRequirement().get());
        }
    }
}
