/*
 * Runs a JavaFX dialog that edits coverage requirement profiles through a grid of text fields, one
 * per criterion kind and frequency band, turning field text into RequirementCriterion lists and
 * filling the fields back from them. The FXML fields are indexed in inputFieldsByFunctionName by
 * function key and band. Loading a requirement clears and refills that grid. Before any switch,
 * add, store or close, createCriteria builds criteria from every non-empty field and stores them
 * on the model's current requirement. Listeners copy the band TWO column to the other bands while
 * the link box is checked, and pair each count field with its signal-level parameter field so that
 * filling one fills the other with a default. Profile add and delete run as single recorded
 * commands, and initialize must run before initComponentData, which sets the model that nearly
 * every other method reads.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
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
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.util.NumberParser;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.google.common.collect.ImmutableSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one requirement's criteria as text in a per-function, per-band field grid and moves them
 * between that grid and the model; it also supplies the delete checks that
 * AbstractAreaDialogController declares.
 */
public class CoverageRequirementController extends AbstractAreaDialogController {

    /**
     * Used only to log command failures from the add and delete actions.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CoverageRequirementController.class);
    /**
     * Band whose column drives linked mode: its edits are copied to the other bands, and its
     * defaults are the fallback in bindDisabledProperties when a band has none.
     */
    private static final FrequencyBand OVERRIDING_BAND = FrequencyBand.TWO;

    /**
     * Shared format that parseValue uses to read numbers typed into the fields.
     */
    public static final DecimalFormat DECIMAL_FORMAT = Localization.createDefaultDecimalFormat(1);

    /**
     * Suffix that turns a criterion type into its parameter-field key, e.g. "channel_overlap" plus
     * this gives CHANNEL_OVERLAP_PARAMETER; updateValues and getParameterField rely on that
     * naming, and createCriteriaFor skips every key containing it.
     */
    private static final String _PARAMETER = "_parameter";
    private static final String NUMBER_OF_ACCESS_POINTS_PARAMETER = "number_of_access_points_parameter";
    private static final String CHANNEL_OVERLAP_PARAMETER = "channel_overlap_parameter";
    private static final String EMPTY_STRING = "";
    /**
     * Message template filled through String.format with the requirement's display name to build
     * the details banner text.
     */
    private static final String CISCO_SPACES_DETAILS_TEMPLATE = Messages.getString("CoverageRequirementController.CiscoSpacesDetailsTemplate");

    /**
     * Count written into an empty channel overlap or access point count field when its parameter
     * field gets a value; channel overlap on band FIVE uses DEFAULT_OVERLAP_LIMIT_5GHZ instead.
     */
    private static final int DEFAULT_AP_COUNT_VALUE = 2;
    /**
     * Signal level, later read as dBm by createCriteriaIfNotEmpty, written into an empty parameter
     * field when its count field gets a value.
     */
    private static final int DEFAULT_PARAMETER_VALUE = -85;
    private static final int DEFAULT_OVERLAP_LIMIT_5GHZ = 1;
    /**
     * Minimum heights of the global banner: the higher value while the details banner is hidden,
     * the default value while both banners are shown.
     */
    private static final double NOTIFICATION_BANNER_HEIGHT_HIGH = 50.0;
    private static final double NOTIFICATION_BANNER_HEIGHT_DEFAULT = 40.0;

    // Notification boxes
    @FXML private VBox notificationsBox;
    @FXML private HBox globalRequirementNotificationBox;
    @FXML private Label currentDefaultGlobalRequirementLabel;
    @FXML private Label currentDefaultGlobalRequirementNameLabel;
    /**
     * Details banner; updateRequirementDetailsNotification adds it to notificationsBox or removes
     * it, depending on the current requirement.
     */
    @FXML private HBox requirementDetailsNotificationBox;
    @FXML private Label requirementDetailsNotificationLabel;

    @FXML private Label requirementLabel;
    @FXML private Button addRequirementButton;
    @FXML private Button deleteRequirementButton;
    @FXML private Button makeDefaultButton;
    @FXML public Button storeLocallyButton;

    /**
     * Editable; its editor text renames the current requirement through the converter from
     * createRequirementComboboxStringConverter.
     */
    @FXML private ComboBox<Requirement> requirementCombobox;

    @FXML private Label criteriaLabel;

    @FXML private GridPane criteriaGrid;

    /**
     * Receives the optional contours check box at column 1, row 3.
     */
    @FXML private GridPane gridPane;
    @FXML private BorderPane borderPane;

    // Formatting labels for coloring
    @FXML private Label sigStrColorLbl;
    @FXML private Label secSigStrColorLbl;
    @FXML private Label tertSigStrColorLbl;
    @FXML private Label sigToNoiseColorLbl;
    @FXML private Label dataRateColorLbl;
    @FXML private Label channelOverlapColorLbl;
    @FXML private Label rttColorLbl;
    @FXML private Label packetLossColorLbl;
    @FXML private Label numberOfApsColorLbl;

    // Prefix labels for setting texts
    @FXML private Label sigStrPrefix;
    @FXML private Label secSigStrPrefix;
    @FXML private Label tertSigStrPrefix;
    @FXML private Label sigToNoisePrefix;
    @FXML private Label dataRatePrefix;
    @FXML private Label channelOverlapPrefix;
    @FXML private Label rttPrefix;
    @FXML private Label packetLossPrefix;
    @FXML private Label numberOfApsPrefix;

    // Signal strength
    @FXML private RequirementCriterionTextField sigStrWifiTwoInput;
    @FXML private RequirementCriterionTextField sigStrWifiFiveInput;
    @FXML private RequirementCriterionTextField sigStrWifiSixInput;

    // Secondary signal strength
    @FXML private RequirementCriterionTextField secSigStrWifiTwoInput;
    @FXML private RequirementCriterionTextField secSigStrWifiFiveInput;
    @FXML private RequirementCriterionTextField secSigStrWifiSixInput;

    // Tertiary signal strength
    @FXML private RequirementCriterionTextField tertSigStrWifiTwoInput;
    @FXML private RequirementCriterionTextField tertSigStrWifiFiveInput;
    @FXML private RequirementCriterionTextField tertSigStrWifiSixInput;

    // Signal to noise ratio
    @FXML private RequirementCriterionTextField sigToNoiseWifiTwoInput;
    @FXML private RequirementCriterionTextField sigToNoiseWifiFiveInput;
    @FXML private RequirementCriterionTextField sigToNoiseWifiSixInput;

    // Data rate
    @FXML private RequirementCriterionTextField dataRateWifiTwoInput;
    @FXML private RequirementCriterionTextField dataRateWifiFiveInput;
    @FXML private RequirementCriterionTextField dataRateWifiSixInput;

    // Channel overlap
    @FXML private RequirementCriterionTextField channelOverlapWifiTwoInput;
    @FXML private RequirementCriterionTextField channelOverlapWifiFiveInput;
    @FXML private RequirementCriterionTextField channelOverlapWifiSixInput;

    // Channel overlap signal parameter
    @FXML private RequirementCriterionTextField channelOverlapParameterWifiTwoInput;
    /**
     * Signal level in dBm for the channel overlap count of the same band; without text here
     * createCriteriaIfNotEmpty creates no channel overlap criterion for that band.
     */
    @FXML private RequirementCriterionTextField channelOverlapParameterWifiFiveInput;
    @FXML private RequirementCriterionTextField channelOverlapParameterWifiSixInput;

    // Ping round trip time
    @FXML private RequirementCriterionTextField rttWifiTwoInput;
    @FXML private RequirementCriterionTextField rttWifiFiveInput;
    @FXML private RequirementCriterionTextField rttWifiSixInput;

    // Packet loss
    @FXML private RequirementCriterionTextField packetLossWifiTwoInput;
    @FXML private RequirementCriterionTextField packetLossWifiFiveInput;
    @FXML private RequirementCriterionTextField packetLossWifiSixInput;

    // Number of APs
    @FXML private RequirementCriterionTextField numberOfApsWifiTwoInput;
    @FXML private RequirementCriterionTextField numberOfApsWifiFiveInput;
    @FXML private RequirementCriterionTextField numberOfApsWifiSixInput;

    // Number of APs signal parameter
    @FXML private RequirementCriterionTextField numberOfApsParameterWifiTwoInput;
    /**
     * Signal level in dBm for the access point count of the same band; without text here no access
     * point count criterion is created for that band.
     */
    @FXML private RequirementCriterionTextField numberOfApsParameterWifiFiveInput;
    @FXML private RequirementCriterionTextField numberOfApsParameterWifiSixInput;

    // Link requirement values
    @FXML private CheckBox linkRequirementsCheckBox;

    /**
     * Executes and records add and delete operations as AtomicOperationCommand entries.
     */
    private final CommandHistory commandExecutor;
    /**
     * Window that shows the information alert after storing a local template.
     */
    private final WindowContext parent;

    // Default values per function name and frequency band
    private final Map<String, Map<FrequencyBand, Integer>> defaultValuesByFunctionName = new HashMap<>();
    /**
     * Function or parameter key to band to field, built in initialize in insertion order; that
     * order sets the order of criteria created within one band.
     */
    private Map<String, Map<FrequencyBand, RequirementCriterionTextField>> inputFieldsByFunctionName;

    /**
     * Set by initComponentData; the handlers read the current requirement and the services from
     * it, so it must be set before any handler runs.
     */
    CoverageRequirementModel model;

    /**
     * Only stores the collaborators; the FXML fields are still null here and become usable once
     * initialize has run.
     */
    public CoverageRequirementController(CommandHistory commandExecutor, WindowContext parent) {
        this.commandExecutor = commandExecutor;
        this.parent = parent;
    }

    /**
     * Called by the FXML loader after injection. The field map and the defaults are built before
     * any listener is added, because the listener loops below iterate the map and the pairing
     * listeners read the defaults when they fire.
     */
    @FXML
    private void initialize() {
        initNotificationBoxes();
        localizeLabels();
        initColorLabels();

        // Must come before every step that reads inputFieldsByFunctionName, including the listener
        // loops below.
        inputFieldsByFunctionName = mapInputFieldsByFunction();
        // Defaults must exist before the listeners from bindFunctionToParameter can fire.
        mapDefaultValues();

        initStyling();

        // For each function, a change in the band TWO field is copied into the other band fields
        // while linking is on, e.g. typing -70 in signal strength TWO writes -70 into the FIVE and
        // SIX fields of that row.
        inputFieldsByFunctionName.values().forEach(map -> map.get(OVERRIDING_BAND).textProperty()
                .addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                            if (linkRequirementsCheckBox.isSelected()) {
                                map.values()
                                        .stream()
                                        .filter(field -> !OVERRIDING_BAND.equals(field.getFrequencyBand()))
                                        .forEach(field -> field.replaceText(newValue));
                            }
                        }
                 ));

        // Toggling the link box copies each band TWO value into the other bands and sets their
        // disabled state to the new box value. The copy also runs when the box is unchecked, so
        // the other bands restart from the band TWO values and become editable again.
        linkRequirementsCheckBox.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            inputFieldsByFunctionName.values().forEach(map -> {
                String textFromDefault = map.get(OVERRIDING_BAND).getText();
                map.values().forEach(field -> {
                    if (!OVERRIDING_BAND.equals(field.getFrequencyBand())) {
                        field.replaceText(textFromDefault);
                        field.setDisable(newValue);
                    }
                });
            });
        });

        // Pairs both count rows with their signal-level parameter rows, band by band.
        bindFunctionToParameter("channel_overlap", CHANNEL_OVERLAP_PARAMETER);
        bindFunctionToParameter("number_of_access_points", NUMBER_OF_ACCESS_POINTS_PARAMETER);

        // Mirrors the check box layout so the box and its text swap sides.
        linkRequirementsCheckBox.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
    }

    private void initStyling() {
        EditableComboBox.styleEditableDefaultComboBox(requirementCombobox);
        JavaFXStyle.styleButton(deleteRequirementButton);
        JavaFXStyle.styleButton(addRequirementButton);
        JavaFXStyle.styleButton(makeDefaultButton);
        JavaFXStyle.styleButton(storeLocallyButton);
    }

    /**
     * For each band, registers one listener on the count field that fills or clears the parameter
     * field, and one on the parameter field that does the same for the count field. Each passes
     * the key of the field it fills, so an empty parameter gets DEFAULT_PARAMETER_VALUE and an
     * empty count gets its count default. The checks on the dependent field's current text stop
     * the pair from bouncing: after one side fills or clears the other, the reverse listener finds
     * nothing to do.
     */
    private void bindFunctionToParameter(String functionName, String parameterName) {
        Map<FrequencyBand, RequirementCriterionTextField> functionFields = inputFieldsByFunctionName.get(functionName);

        functionFields.values().forEach(field -> {
            // The parameter field is looked up by the function field's own band, so each band pair
            // is bound on its own.
            RequirementCriterionTextField parameterField = inputFieldsByFunctionName.get(parameterName).get(field.getFrequencyBand());
            bindDisabledProperties(field, parameterField, parameterName);
            bindDisabledProperties(parameterField, field, functionName);
        });
    }

    /**
     * Fills defaultValuesByFunctionName for every known band: parameter keys get
     * DEFAULT_PARAMETER_VALUE and count keys get DEFAULT_AP_COUNT_VALUE.
     */
    private void mapDefaultValues() {
        Stream.of(
                        CHANNEL_OVERLAP_PARAMETER,
                        NUMBER_OF_ACCESS_POINTS_PARAMETER
                )
                .forEach(functionName -> FrequencyBand.KNOWN_VALUES.forEach(band -> mapDefaultValue(functionName, band, DEFAULT_PARAMETER_VALUE)));

        Stream.of(
                        "channel_overlap",
                        "number_of_access_points"
                )
                .forEach(functionName -> FrequencyBand.KNOWN_VALUES.forEach(band -> mapDefaultValue(functionName, band, DEFAULT_AP_COUNT_VALUE)));

        // Must run after the count loop, which would otherwise put DEFAULT_AP_COUNT_VALUE back on
        // band FIVE.
        mapDefaultValue("channel_overlap", FrequencyBand.FIVE, DEFAULT_OVERLAP_LIMIT_5GHZ);
    }

    /**
     * Creates the band map on the first call for a function name; the put after computeIfAbsent is
     * what adds the value to a map that already exists, e.g. on the second band of the same
     * function.
     */
    private void mapDefaultValue(String functionName, FrequencyBand band, int defaultValueOfBand) {
        Map<FrequencyBand, Integer> valueByBand = new HashMap<>();
        valueByBand.put(band, defaultValueOfBand);
        defaultValuesByFunctionName.computeIfAbsent(functionName, x -> valueByBand).put(band, defaultValueOfBand);
    }

    /**
     * Each row's three fields are keyed by the band each field reports, so the band set on the
     * FXML field, not the argument order, decides which column a field belongs to.
     */
    private Map<String, Map<FrequencyBand, RequirementCriterionTextField>> mapInputFieldsByFunction() {
        Map<String, Map<FrequencyBand, RequirementCriterionTextField>> result = new LinkedHashMap<>();

        mapInputsByFunction(result,
                "signal_strength",
                sigStrWifiTwoInput,
                sigStrWifiFiveInput,
                sigStrWifiSixInput
        );

        mapInputsByFunction(result,
                "secondary_signal_strength",
                secSigStrWifiTwoInput,
                secSigStrWifiFiveInput,
                secSigStrWifiSixInput
        );

        mapInputsByFunction(result,
                "tertiary_signal_strength",
                tertSigStrWifiTwoInput,
                tertSigStrWifiFiveInput,
                tertSigStrWifiSixInput
        );

        mapInputsByFunction(result,
                "signal_to_noise_ratio",
                sigToNoiseWifiTwoInput,
                sigToNoiseWifiFiveInput,
                sigToNoiseWifiSixInput
        );

        mapInputsByFunction(result,
                "data_rate",
                dataRateWifiTwoInput,
                dataRateWifiFiveInput,
                dataRateWifiSixInput
        );

        mapInputsByFunction(result,
                "channel_overlap",
                channelOverlapWifiTwoInput,
                channelOverlapWifiFiveInput,
                channelOverlapWifiSixInput
        );

        mapInputsByFunction(result,
                "ping_rtt",
                rttWifiTwoInput,
                rttWifiFiveInput,
                rttWifiSixInput
        );

        mapInputsByFunction(result,
                "relative_ping_packet_loss",
                packetLossWifiTwoInput,
                packetLossWifiFiveInput,
                packetLossWifiSixInput
        );

        mapInputsByFunction(result,
                "number_of_access_points",
                numberOfApsWifiTwoInput,
                numberOfApsWifiFiveInput,
                numberOfApsWifiSixInput
        );

        mapInputsByFunction(result,
                CHANNEL_OVERLAP_PARAMETER,
                channelOverlapParameterWifiTwoInput,
                channelOverlapParameterWifiFiveInput,
                channelOverlapParameterWifiSixInput
        );

        mapInputsByFunction(result,
                NUMBER_OF_ACCESS_POINTS_PARAMETER,
                numberOfApsParameterWifiTwoInput,
                numberOfApsParameterWifiFiveInput,
                numberOfApsParameterWifiSixInput
        );

        return result;
    }

    private void mapInputsByFunction(Map<String, Map<FrequencyBand, RequirementCriterionTextField>> data,
                                     String function,
                                     RequirementCriterionTextField... inputFields) {
        data.put(function, mapByBand(inputFields));
    }

    /**
     * Collectors.toMap throws IllegalStateException if two fields report the same band, so every
     * field of one row needs its own band.
     */
    private Map<FrequencyBand, RequirementCriterionTextField> mapByBand(RequirementCriterionTextField... inputFields) {
        return Stream.of(inputFields).collect(Collectors.toMap(
                RequirementCriterionTextField::getFrequencyBand,
                Function.identity()
        ));
    }

    /**
     * Mirrors the empty state of field onto dependentField: a null text clears the dependent, and
     * a non-null text fills a null dependent with the default stored under key for its band,
     * falling back to the band TWO default. Only null counts as empty; an empty string is non-null
     * and takes the filling branch.
     */
    private void bindDisabledProperties(RequirementCriterionTextField field,
                                        RequirementCriterionTextField dependentField,
                                        String key) {
        field.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (newValue == null && dependentField.getText() != null) {
                dependentField.replaceText(null);
            } else if (newValue != null && dependentField.getText() == null) {
                // Example: typing 3 into an empty channel overlap field on band SIX fills that
                // band's parameter field with -85; typing -80 into an empty parameter field on
                // band FIVE fills the channel overlap count with 1.
                dependentField.replaceText(
                        defaultValuesByFunctionName
                                .get(key)
                                .getOrDefault(
                                        dependentField.getFrequencyBand(),
                                        defaultValuesByFunctionName.get(key).get(OVERRIDING_BAND)
                                )
                                .toString()
                );
            }
        });
    }

    /**
     * Gives each criterion row a 10 by 10 swatch in the color its fail reason has on the network
     * issues heatmap, converted from an AWT color to a JavaFX color.
     */
    private void initColorLabels() {
        sigStrColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SIGNAL_STRENGTH))));
        secSigStrColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SECONDARY_SIGNAL_STRENGTH))));
        sigToNoiseColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.SIGNAL_TO_NOISE_RATIO))));
        tertSigStrColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.TERTIARY_SIGNAL_STRENGTH))));
        dataRateColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.DATA_RATE))));
        channelOverlapColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.CHANNEL_OVERLAP))));
        rttColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.RTT))));
        packetLossColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.PACKET_LOSS))));
        numberOfApsColorLbl.setGraphic(createItemLabelContent(ColorUtils.convertAwtColorToJavaFXColor(NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(FailReason.NUMBER_OF_ACCESSPOINTS))));
    }

    /**
     * Takes label and button texts from the message bundle; the row prefixes are set by
     * localizePrefixes.
     */
    private void localizeLabels() {
        requirementLabel.setText(Messages.getString("CoverageRequirementView.RequirementLabel"));
        deleteRequirementButton.setText(Messages.getString("CoverageRequirementView.DeleteButtonLabel"));
        addRequirementButton.setText(Messages.getString("CoverageRequirementView.AddButtonLabel"));
        criteriaLabel.setText(Messages.getString("CoverageRequirementView.CriteriaLabel"));
        makeDefaultButton.setText(Messages.getString("CoverageRequirementView.MakeDefaultButtonLabel"));
        storeLocallyButton.setText(Messages.getString("CoverageRequirementView.StoreLocallyButtonLabel"));
        currentDefaultGlobalRequirementLabel.setText(Messages.getString("CoverageRequirementView.CurrentGlobalDefault"));

        linkRequirementsCheckBox.setText(Messages.getString("CoverageRequirementView.LinkRequirements"));
        localizePrefixes();
    }

    /**
     * Puts a ribbon graphic at the start of both banner boxes.
     */
    private void initNotificationBoxes() {
        globalRequirementNotificationBox.getChildren().addFirst(
                NotificationsUtil.createNotificationsLeftRibbon()
        );

        requirementDetailsNotificationBox.getChildren().addFirst(
                NotificationsUtil.createNotificationsLeftRibbon()
        );
    }

    /**
     * Row prefixes name the comparison each row creates in createCriteriaIfNotEmpty: atLeast for
     * signal, signal to noise, data rate and access point count, atMost for channel overlap, round
     * trip time and packet loss. Keep both lists in step with that switch.
     */
    private void localizePrefixes() {
        Label[] atLeastLabels = {sigStrPrefix, secSigStrPrefix, tertSigStrPrefix, sigToNoisePrefix, dataRatePrefix, numberOfApsPrefix};
        Label[] atMostLabels = {channelOverlapPrefix, rttPrefix, packetLossPrefix};

        for (Label label : atLeastLabels) {
            label.setText(FunctionType.AT_LEAST.getFriendlyName());
        }

        for (Label label : atMostLabels) {
            label.setText(FunctionType.AT_MOST.getFriendlyName());
        }
    }

    /**
     * When the dialog hides, edited criteria are stored before the area gets its requirement and
     * before the listener is notified, so the listener sees the final state; the dialog is
     * disposed last. The listener is called only when one is given.
     */
    public void initCloseListener(ContextDialog<CoverageRequirementController> contextDialog,
                                  Optional<UpdateListener> updateListener) {
        contextDialog.addHideUpdateListener(() -> {
            updateRequirementCriteriaIfChanged();
            updateCapacityAreaRequirementSelection();
            updateListener.ifPresent(UpdateListener::stateUpdated);
            contextDialog.dispose();
        });
    }

    /**
     * Must follow initialize. The model is stored first because every init step reads it, and
     * resetDialogValues runs last to fill the grid and button states from the current requirement.
     */
    public void initComponentData(CoverageRequirementModel model,
                                  Optional<ContourVisibilityModel> displayContours) {
        this.model = model;
        initRequirementComboBox();
        initAddProfileButton();
        initDeleteProfileButton();
        initContoursCheckBox(displayContours);
        initDefaultRequirementComponents();
        initStoreLocallyButton();

        resetDialogValues();
    }

    private void initDefaultRequirementComponents(){
        // Acts only when the shown requirement is not yet the active one; afterwards the button is
        // disabled, since current and active are now equal, and focus moves to the add button.
        makeDefaultButton.setOnAction(event -> {
            Requirement currentlyShowingRequirement = model.getCurrentRequirement().get();
            if (!model.getRequirementsService().getActiveRequirement().equals(currentlyShowingRequirement)) {
                model.getRequirementsService().selectActiveRequirement(currentlyShowingRequirement);
                updateDefaultRequirementButtonState();
                updateDefaultRequirementLabel();
                addRequirementButton.requestFocus();
            }
        });
    }

    private void updateDefaultRequirementButtonState(){
        // Disabled while the shown requirement already is the active one.
        makeDefaultButton.setDisable(
                model.getCurrentRequirement().get().equals(model.getRequirementsService().getActiveRequirement())
        );
    }

    /**
     * Shows the active requirement's display name in the global banner.
     */
    private void updateDefaultRequirementLabel(){
        String defReqName = model.getRequirementsService().getActiveRequirement().getDisplayName();
        currentDefaultGlobalRequirementNameLabel.setText(defReqName);
    }

    /**
     * Adds a contours check box only when a visibility model is given. The listener is attached
     * before setSelected, so when the model reports visible the listener writes true back, which
     * leaves the model unchanged.
     */
    private void initContoursCheckBox(Optional<ContourVisibilityModel> displayContours) {
        if (displayContours.isPresent()) {
            CheckBox contours = new CheckBox(Messages.getString("CoverageRequirementView.Contours"));
            contours.setPadding(new Insets(10, 10, 10 , 0));
            contours.selectedProperty().addListener(createContoursCheckBoxChangeListener(displayContours.get()));
            contours.setSelected(displayContours.get().isContoursVisible());
            gridPane.add(contours, 1, 3);
        }
    }

    private void initStoreLocallyButton() {
        // The service reports the outcome through this callback: true shows the success text,
        // false the duplicate-template text, both as information alerts.
        Consumer<Boolean> successCallback = success -> {
            String alertText = success ? Messages.getString("CoverageRequirementView.StoringLocallySuccessful") :
                    Messages.getString("CoverageRequirementView.DuplicateLocalRequirementTemplate");

            parent.showAlert(AlertUtil.createAlert(Alert.AlertType.INFORMATION, Optional.empty(), alertText));
        };

        storeLocallyButton.setOnAction(event -> {
            // Flushes the field edits into the current requirement first, so the stored template
            // holds what the grid shows.
            updateRequirementCriteriaIfChanged();
            Requirement currentRequirement = model.getCurrentRequirement().get();
            model.getRequirementsService().addLocalRequirementTemplate(currentRequirement, successCallback);
        });
    }

    /**
     * Reloads the items from the model and selects the model's current requirement when the items
     * contain an equal one, otherwise the first item; with an empty list no value is set. The
     * converter and the change listener are attached after that initial value, so setting it does
     * not run the listener.
     */
    public void initRequirementComboBox() {
        requirementCombobox.getItems().clear();
        requirementCombobox.getItems().addAll(model.getRequirementList());
        if (requirementCombobox.getItems().contains(model.getCurrentRequirement().getValue())) {
            requirementCombobox.setValue(model.getCurrentRequirement().getValue());
        } else if (!model.getRequirementList().isEmpty()) {
            requirementCombobox.setValue(model.getRequirementList().getFirst());
        }
        requirementCombobox.setConverter(createRequirementComboboxStringConverter());
        requirementCombobox.getSelectionModel()
                .selectedItemProperty()
                .addListener(createRequirementComboboxChangeListener());

        updateRequirementDetailsNotification();

        // Submit the name when the user hits the Enter key.
        requirementCombobox.getEditor().setOnKeyTyped(event -> {
            // Enter reaches key-typed handlers as the character \r.
            if (event.getCharacter().equals("\r")) {
                submitRequirementName();
            }
        });

        // Losing focus also submits, so a name typed and left by clicking elsewhere is kept.
        requirementCombobox.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (!focused) {
                submitRequirementName();
            }
        });
    }

    /**
     * Applies the editor text as the current requirement's name through the converter's
     * fromString, whose return value is not used. Setting the item back at its own index fires a
     * list change so the list shows the new name. The global banner is refreshed when the edited
     * item is the active requirement.
     */
    private void submitRequirementName() {
        String editorValue = requirementCombobox.getEditor().getText();
        requirementCombobox.getConverter().fromString(editorValue);
        boolean wasCurrentRequirement = model.getRequirementsService().getActiveRequirement()
                .equals(requirementCombobox.getValue());
        int currentIndex = requirementCombobox.getSelectionModel().selectedIndexProperty().intValue();
        // Keep the selected item's name in sync with the current requirement.
        if (!requirementCombobox.getValue().getName().equals(model.getCurrentRequirement().get().getName())) {
            requirementCombobox.getValue().setLocalizableName(model.getCurrentRequirement().get().getName());
        }
        requirementCombobox.getItems().set(currentIndex, requirementCombobox.getValue());
        if (wasCurrentRequirement) {
            updateDefaultRequirementLabel();
        }
    }

    /**
     * The grid still shows the old requirement when this runs, so its criteria are written into
     * the model's current requirement before the new value becomes current and the grid is
     * reloaded; swapping these steps would copy the old grid into the new requirement. Null values
     * and values equal to the old one are ignored.
     */
    private ChangeListener<Requirement> createRequirementComboboxChangeListener() {
        return (observable, oldValue, value) -> {
            if (value != null && !value.equals(oldValue)) {
                List<RequirementCriterion<?>> createdCriteria = createCriteria();
                model.getCurrentRequirement().get().replaceCriteria(createdCriteria);
                model.getCurrentRequirement().set(value);

                resetDialogValues();
                updateRequirementDetailsNotification();
            }
        };
    }

    /**
     * Does nothing while no requirement is current. The details banner is shown only for the
     * requirement whose name key equals the fixed key below; then the global banner drops to the
     * default height, otherwise the details box is removed and the global banner gets the higher
     * minimum.
     */
    private void updateRequirementDetailsNotification() {
        if (model.getCurrentRequirement().get() != null) {
            Requirement currentRequirement = model.getCurrentRequirement().get();
            boolean shouldShowNotification = "Requirements.CiscoSpaces".equals(currentRequirement.getName().getKey());
            requirementDetailsNotificationLabel.setText(getRequirementDetailsText(shouldShowNotification, currentRequirement.getDisplayName()));

            if (shouldShowNotification) {
                globalRequirementNotificationBox.setMinHeight(NOTIFICATION_BANNER_HEIGHT_DEFAULT);
                // Checked first because JavaFX rejects adding a node that is already a child of
                // the same parent.
                if (!notificationsBox.getChildren().contains(requirementDetailsNotificationBox)) {
                    notificationsBox.getChildren().add(requirementDetailsNotificationBox);
                }
            } else {
                notificationsBox.getChildren().remove(requirementDetailsNotificationBox);
                globalRequirementNotificationBox.setMinHeight(NOTIFICATION_BANNER_HEIGHT_HIGH);
            }
        }
    }

    /**
     * Empty text when the details banner is hidden, otherwise the template filled with the display
     * name.
     */
    private String getRequirementDetailsText(boolean shouldShowNotification, String requirementName) {
        return shouldShowNotification ?
                String.format(CISCO_SPACES_DETAILS_TEMPLATE,  requirementName) :
                EMPTY_STRING;
    }

    /**
     * toString shows display names, blank for null. fromString never looks a requirement up by
     * text: it renames the model's current requirement when the text differs from its display
     * name, keeping the name key, and returns that current requirement, or null when none is set.
     */
    private StringConverter<Requirement> createRequirementComboboxStringConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(Requirement object) {
                if (object != null) {
                    return object.getDisplayName();
                }
                return EMPTY_STRING;
            }

            @Override
            public Requirement fromString(String string) {
                Requirement currentRequirement = model.getCurrentRequirement().get();
                if (currentRequirement != null && !currentRequirement.getDisplayName().equals(string)) {
                    // Name edited, update display name of current requirement.
                    currentRequirement.setLocalizableName(
                            new LocalizableName(currentRequirement.getName().getKey(), string)
                    );
                }
                return currentRequirement;
            }
        };
    }

    private void initAddProfileButton() {
        addRequirementButton.setOnAction(createAddProfileButtonPressHandler());
    }

    /**
     * Saves the grid into the current requirement, then in one recorded command copies the default
     * template into a new requirement, adds it to the repository and makes it current. A
     * CommandException is only logged, and the steps after the try block run either way.
     */
    private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {
        return event -> {
            List<RequirementCriterion<?>> createdCriteria = createCriteria();
            model.getCurrentRequirement().get().replaceCriteria(createdCriteria);
            try {
                commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {
                    Requirement requirement = model.getRequirementsService().copyDefaultTemplateForNewRequirement();
                    model.getRequirementsService().getRequirementRepository().add(requirement);
                    model.getCurrentRequirement().setValue(requirement);
                }));
            } catch (CommandException e) {
                LOGGER.error("Error when creating new coverage requirement", e);
            }

            // The grid is reloaded from the new current requirement before setValue below, because
            // setValue runs the change listener, which writes the grid back into the current
            // requirement; the grid must already hold that requirement's own criteria.
            updateCriteria();
            model.getRequirementList().add(model.getCurrentRequirement().get());
            requirementCombobox.getItems().add(model.getCurrentRequirement().get());
            requirementCombobox.setValue(model.getCurrentRequirement().get());
        };
    }

    private void initDeleteProfileButton() {
        // Hands the delete button and its warning text to the base class handler.
        deleteRequirementButton.setOnAction(createDeleteProfileButtonPressHandler(
                deleteRequirementButton,
                Messages.getString("CoverageRequirementView.DeleteProfileWarning")
        ));
    }

    @Override
    public void deleteProfile() {
        // Does nothing unless the service lists more than one requirement, so this method never
        // removes the last one.
        if (model.getRequirementsService().listRequirements().size() > 1) {
            Requirement selectedRequirement = requirementCombobox.getValue();
            try {
                // In one recorded command, deleting the active requirement goes through the
                // service, which then reports a new active one; any other requirement is removed
                // from the repository only if it is there. Either way the active requirement
                // becomes the current one.
                commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {
                    Requirement activeRequirement = model.getRequirementsService().getActiveRequirement();
                    if (activeRequirement.equals(selectedRequirement)) {
                        model.getRequirementsService().deleteActiveRequirement();
                        activeRequirement = model.getRequirementsService().getActiveRequirement();
                    } else if (model.getRequirementsService().getRequirementRepository().contains(selectedRequirement)) { // not the active requirement
                        model.getRequirementsService().getRequirementRepository().remove(selectedRequirement);
                    }
                    model.getCurrentRequirement().setValue(activeRequirement);
                }));
            } catch (CommandException e) {
                LOGGER.error("Error when deleting coverage requirement profile", e);
            }
            // The grid is refilled from the new current requirement, the deleted entry leaves the
            // model list and the combo box is rebuilt; the final setValue runs the change
            // listener, which writes the just-loaded grid back into that requirement, as in the
            // add handler.
            updateCriteria();
            model.getRequirementList().remove(selectedRequirement);
            requirementCombobox.getItems().clear();
            requirementCombobox.getItems().addAll(model.getRequirementList());
            requirementCombobox.setValue(model.getCurrentRequirement().get());
        }
    }

    @Override
    public boolean canDeleteProfile() {
        // A profile can be deleted when one is selected and no other user defined area uses it;
        // the area being edited is not counted.
        Requirement selectedProfile = requirementCombobox.getValue();
        return selectedProfile != null && !isProfileInUse(selectedProfile);
    }

    // Check if any other user defined area is using the requirement
    @Override
    public boolean isProfileInUse(Object apc) {
        // Only Requirement arguments are checked; anything else counts as unused. The current
        // capacity area is filtered out by id so its own use does not block deletion.
        if (apc instanceof Requirement requirement) {
            List<UserDefinedArea> userAreas = model.getCapacityRelatedAreaService().getUserDefinedAreaRepository().getAllUserDefinedAreas();
            if (model.getCurrentCapacityArea().isPresent()) {
                String currentCapacityAreaId = model.getCurrentCapacityArea().get().getId();

                userAreas = userAreas.stream()
                        .filter(area -> !area.getId().equals(currentCapacityAreaId))
                        .toList();
            }
            // Matching is by requirement id, so two different objects with the same id count as
            // the same profile.
            return userAreas.stream().anyMatch(area -> area.getRequirement().getId().equals(requirement.getId()));
        }

        return false;
    }

    /**
     * Clears every field, parameter fields included, then writes each criterion into its row;
     * clearing first leaves any band or function without a criterion empty. Each criterion type
     * must be a key of inputFieldsByFunctionName.
     */
    private void updateRowsFromCriteria(List<RequirementCriterion<?>> requirementCriteria) {
        inputFieldsByFunctionName.values()
                .stream()
                .flatMap(map -> map.values().stream())
                .forEach(field -> field.replaceText(null));

        for (RequirementCriterion<?> criterion : requirementCriteria) {
            String type = criterion.getType();
            // A null type ends the whole loop, so criteria after it are not shown.
            if (type == null) {
                // No data
                return;
            }

            // The band field looked up here is ignored by updateValues for band UNKNOWN criteria.
            updateValues(criterion, inputFieldsByFunctionName.get(type).get(criterion.getFrequencyBand()));
        }
    }

    /**
     * A band UNKNOWN criterion applies to every band: its value goes into each band field of its
     * row, and its first parameter into each band's parameter field when the type has a parameter
     * key. Any other band writes only its own field and parameter field.
     */
    private void updateValues(RequirementCriterion<?> criterion, RequirementCriterionTextField valueField) {
        if (FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand())) {
            inputFieldsByFunctionName.get(criterion.getType())
                    .values()
                    .forEach(field -> doUpdateValues(criterion, field, Optional.empty()));

            if (inputFieldsByFunctionName.containsKey(criterion.getType() + _PARAMETER)){
                inputFieldsByFunctionName.get(criterion.getType() + _PARAMETER)
                        .values()
                        .forEach(field -> field.replaceText(criterion.parameters().next().getValue()));
            }
        } else {
            doUpdateValues(criterion, valueField, getParameterField(criterion));
        }
    }

    private Optional<RequirementCriterionTextField> getParameterField(RequirementCriterion<?> criterion) {
        String parameterNameKey = criterion.getType() + _PARAMETER;
        // Parameter field of the criterion's own band, or empty for types without a parameter key.
        return inputFieldsByFunctionName.containsKey(parameterNameKey)
                ? Optional.of(inputFieldsByFunctionName.get(parameterNameKey).get(criterion.getFrequencyBand()))
                : Optional.empty();
    }

    /**
     * The value is cast to int, which truncates toward zero, e.g. -67.9 becomes "-67" and 2.0
     * becomes "2". The value is written before the parameter, so the default that the pairing
     * listener puts into an empty parameter field is then overwritten by the real one. Only the
     * criterion's first parameter is used.
     */
    private void doUpdateValues(RequirementCriterion<?> criterion,
                                RequirementCriterionTextField valueField,
                                Optional<RequirementCriterionTextField> parameterField) {
        valueField.replaceText(String.valueOf((int) criterion.valueAsUnconvertedDouble()));
        parameterField.ifPresent(field -> field.replaceText(criterion.parameters().next().getValue()));
    }

    private Rectangle createItemLabelContent(Color color) {
        Rectangle rectangle = new Rectangle(10, 10);
        rectangle.setFill(color);
        return rectangle;
    }

    /**
     * Unchecks linking before the rows are loaded, so the band TWO listeners do not copy values
     * across bands meanwhile; if the box was checked, unchecking first runs the toggle listener,
     * which copies and enables the other fields before they are cleared.
     */
    private void updateCriteria() {
        List<RequirementCriterion<?>> criteria = model.getCurrentRequirement().get().listCriteria();
        linkRequirementsCheckBox.setSelected(false);
        updateRowsFromCriteria(criteria);
        // Linking is switched back on only when every row has equal values across its bands.
        linkCriteriaIfValuesMatch();
    }

    /**
     * A row counts as linked when all its band fields show the same text; rows -70/-70/-70 and
     * empty rows pass, -70/-65/-70 does not. Checking the box then copies band TWO texts across,
     * which changes nothing when all rows match, and disables the other band fields.
     */
    private void linkCriteriaIfValuesMatch() {
        boolean shouldSelect = inputFieldsByFunctionName.values()
                .stream()
                .map(Map::values)
                .allMatch(fields -> areNull(fields) || valuesMatch(fields));
        linkRequirementsCheckBox.setSelected(shouldSelect);
    }

    private boolean areNull(Collection<RequirementCriterionTextField> fields) {
        return fields.stream().allMatch(Objects::isNull);
    }

    /**
     * Counts distinct texts by equals, with null counting as one value; a count of 1 means every
     * band shows the same text.
     */
    private boolean valuesMatch(Collection<RequirementCriterionTextField> fields) {
        return fields.stream().map(TextInputControl::getText).distinct().count() == 1;
    }

    /**
     * Replaces the stored criteria only when the grid describes a different set. Both sides are
     * compressed first, so a different form of the same values does not count: a stored band
     * UNKNOWN signal strength of -70 and grid criteria of -70 for bands TWO, FIVE and SIX compress
     * to the same set, and the stored form is kept.
     */
    private void updateRequirementCriteriaIfChanged() {
        List<RequirementCriterion<?>> createdCriteria = createCriteria();
        Requirement currentRequirement = model.getCurrentRequirement().get();
        if (!compressCriteria(currentRequirement.listCriteria()).equals(compressCriteria(createdCriteria))) {
            currentRequirement.replaceCriteria(createdCriteria);
        }
    }

    /**
     * Band-major order: all criteria of the first known band, then those of the next; within a
     * band the order follows inputFieldsByFunctionName.
     */
    private List<RequirementCriterion<?>> createCriteria() {
        return FrequencyBand.KNOWN_VALUES.stream()
                .flatMap(band -> createCriteriaFor(band).stream())
                .collect(Collectors.toList());
    }

    /**
     * Maps a criterion to a band UNKNOWN copy when its copies for bands TWO, FIVE and SIX are all
     * in the input, and keeps it as it is otherwise. All three members of such a group map to
     * equal UNKNOWN copies, which the set holds once; e.g. signal to noise 20 on TWO, FIVE and SIX
     * plus data rate 12 on TWO gives signal to noise 20 on UNKNOWN plus data rate 12 on TWO.
     */
    private Set<RequirementCriterion<?>> compressCriteria(Collection<RequirementCriterion<?>> criteria) {
        Set<RequirementCriterion<?>> undoesOfCompress = new HashSet<>();

        for (RequirementCriterion<?> criterion : criteria) {
            Set<RequirementCriterion<?>> sameRefinOtherBands = ImmutableSet.of(
                    criterion.copy(criterion.getRadioTechnology(), FrequencyBand.TWO),
                    criterion.copy(criterion.getRadioTechnology(), FrequencyBand.FIVE),
                    criterion.copy(criterion.getRadioTechnology(), FrequencyBand.SIX)
            );
            // containsAll compares with equals, so the copies must equal the grid's criteria for
            // the group to be found.
            if (criteria.containsAll(sameRefinOtherBands)) {
                undoesOfCompress.add(criterion.copy(
                        criterion.getRadioTechnology(),
                        FrequencyBand.UNKNOWN
                ));
            } else {
                undoesOfCompress.add(criterion);
            }
        }

        return undoesOfCompress;
    }

    /**
     * Builds this band's criteria from every key except the parameter keys, which
     * createCriteriaIfNotEmpty reads together with their count fields.
     */
    public List<RequirementCriterion<?>> createCriteriaFor(FrequencyBand band) {
        List<RequirementCriterion<?>> createdCriteria = new ArrayList<>();
        inputFieldsByFunctionName.keySet().stream()
                .filter(func -> !func.contains(_PARAMETER))
                .forEach(func -> createCriteriaIfNotEmpty(createdCriteria, func, band));
        return createdCriteria;
    }

    /**
     * Adds at most one criterion for the function and band. An empty or null field adds none, and
     * so does an unknown function name, since the switch has no default. Every criterion uses
     * IEEE802_11, and values go through parseValue, so text that does not parse becomes NaN
     * instead of an error.
     */
    private void createCriteriaIfNotEmpty(List<RequirementCriterion<?>> createdCriteria,
                                          String functionName,
                                          FrequencyBand band) {
        String valueString = getValueFromInputFor(functionName, band);
        if (valueString == null || valueString.isEmpty()) return;

        switch (functionName) {
            // Signal strength is a lower bound in dBm; the secondary and tertiary rows below
            // follow the same form with their own function.
            case "signal_strength" -> createdCriteria.add(new RequirementCriterion<>(
                    new SignalStrengthFunction(),
                    PowerLevelSpecification.atLeast(Power.dBm(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            case "secondary_signal_strength" -> createdCriteria.add(new RequirementCriterion<>(
                    new SecondarySignalStrengthFunction(),
                    PowerLevelSpecification.atLeast(Power.dBm(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            case "tertiary_signal_strength" -> createdCriteria.add(new RequirementCriterion<>(
                    new TertiarySignalStrengthFunction(),
                    PowerLevelSpecification.atLeast(Power.dBm(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            // Signal to noise ratio is a lower bound in decibels.
            case "signal_to_noise_ratio" -> createdCriteria.add(new RequirementCriterion<>(
                    new SignalToNoiseRatioFunction(),
                    DecibelLevelSpecification.atLeast(Decibel.valueOf(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            // Data rate is a lower bound in megabits per second.
            case "data_rate" -> createdCriteria.add(new RequirementCriterion<>(
                    new DataRateFunction(),
                    DataRateLevelSpecification.atLeast(DataRate.megaBitsPerSecond(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            // Needs both fields of the band: a count without a parameter adds nothing. The
            // parameter is the dBm level passed to ChannelOverlapFunction, and the count is an
            // upper bound read with Integer.parseInt, so it must be a whole number, e.g. "2",
            // while "2.5" throws NumberFormatException.
            case "channel_overlap" -> {
                String parameterString = inputFieldsByFunctionName.get(CHANNEL_OVERLAP_PARAMETER).get(band).getText();
                if (parameterString != null && !parameterString.isEmpty()) {
                    createdCriteria.add(new RequirementCriterion<>(
                            new ChannelOverlapFunction(Power.dBm(parseValue(parameterString))),
                            RadioCountSpecification.atMost(Integer.parseInt(valueString)),
                            RadioTechnology.IEEE802_11,
                            band
                    ));
                }
            }
            // Round trip time is an upper bound read as milliseconds.
            case "ping_rtt" -> createdCriteria.add(new RequirementCriterion<>(
                    new RoundTripTimeFunction(),
                    RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromMillis(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            // Packet loss is an upper bound built from the parsed number as it was typed.
            case "relative_ping_packet_loss" -> createdCriteria.add(new RequirementCriterion<>(
                    new RelativePacketLossFunction(),
                    RelativePacketLossSpecification.atMost(new RelativePacketLoss(parseValue(valueString))),
                    RadioTechnology.IEEE802_11,
                    band
            ));
            // Same pairing as channel overlap, but the count is a lower bound and the parameter
            // level goes into NumberOfAccessPointsFunction.
            case "number_of_access_points" -> {
                String parameterString = inputFieldsByFunctionName.get(NUMBER_OF_ACCESS_POINTS_PARAMETER).get(band).getText();
                if (parameterString != null && !parameterString.isEmpty()) {
                    createdCriteria.add(new RequirementCriterion<>(
                            new NumberOfAccessPointsFunction(Power.dBm(parseValue(parameterString))),
                            RadioCountSpecification.atLeast(Integer.parseInt(valueString)),
                            RadioTechnology.IEEE802_11,
                            band
                    ));
                }
            }
        }
    }

    private Double parseValue(String string) {
        // Text that DECIMAL_FORMAT cannot parse yields NaN.
        return NumberParser.parseDouble(string, DECIMAL_FORMAT).orElse(Double.NaN);
    }

    private String getValueFromInputFor(String key, FrequencyBand band) {
        // Both the key and the band must be in inputFieldsByFunctionName; the field text is passed
        // on, with null kept as null.
        return valueOrEmptyString(inputFieldsByFunctionName.get(key).get(band));
    }

    private String valueOrEmptyString(TextField textField) {
        if (textField.getText() == null){
            return null;
        } else {
            return textField.getText();
        }
    }

    private ChangeListener<Boolean> createContoursCheckBoxChangeListener(ContourVisibilityModel visibility) {
        // Writes every change of the check box straight to the visibility model.
        return (observable, oldValue, newValue) -> visibility.setContoursVisible(newValue);
    }

    private void updateDeleteButtonState() {
        // Deletion needs at least two entries in the combo box, a guard separate from the service
        // count checked in deleteProfile.
        deleteRequirementButton.setDisable(requirementCombobox.getItems().size() <= 1);
    }

    /**
     * Refreshes everything that depends on the current requirement: the grid, the delete button,
     * the make-default button and the banner name.
     */
    private void resetDialogValues() {
        updateCriteria();
        updateDeleteButtonState();
        updateDefaultRequirementButtonState();
        updateDefaultRequirementLabel();
    }

    /**
     * Assigns the current requirement to the capacity area being edited, if there is one, and only
     * when their ids differ, so closing with the same requirement leaves the area untouched.
     */
    private void updateCapacityAreaRequirementSelection() {
        if (model.getCurrentCapacityArea().isPresent()) {
            boolean shouldUpdate = !model.getCurrentCapacityArea().get().getRequirement().getId()
                    .equals(model.getCurrentRequirement().get().getId());
            if (shouldUpdate) {
                model.getCurrentCapacityArea().get().setRequirement(model.getCurrentRequirement().get());
            }
        }
    }
}
