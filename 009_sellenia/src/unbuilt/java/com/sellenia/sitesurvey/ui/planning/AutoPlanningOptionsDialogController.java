/*
 * Drives the JavaFX options panel of the automatic planner by wiring FXML controls to an
 * AutoPlannerModel and keeping the per-band transmit-power controllers, channel-pane bandwidth
 * limits and the dual 5 GHz switch in line with the selected access point type. Changes to the
 * access point type, the selected channels, the map or building selection and the transmit power
 * fields all lead into updateCreatePlanButtonEnabling. That method collects PlanningProblem
 * entries, sets the shared planButtonEnabled property and rebuilds the notifications text. Work is
 * split between threads: capacity areas and notification text are prepared on the AWT thread,
 * while controls and properties are changed on the JavaFX thread. executeUpdatePlanTarget reloads
 * the controls from the model, and saveSettings writes edited values back into it.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.sitesurvey.ui.capacity.network.NetworkCapacityConfigurationViewUIImpl;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LengthEditorFXAutoPlanner;
import com.sellenia.sitesurvey.ui.planning.autoplanner.PlannerArea;
import com.sellenia.sitesurvey.ui.planning.autoplanner.PlannerUserDefinedAreasTableController;
import com.sellenia.sitesurvey.ui.radio.MultiChannelSelectionModel;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.util.Flag;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.SetChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import static com.sellenia.sitesurvey.ui.accesspoint.AccessPointTypeComboboxTooltipRenderer.createToolTipFX;
import static com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController.isDisabledPower;
import static com.sellenia.sitesurvey.ui.combobox.SearchableComboBox.create;
import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.CHANNEL_NOT_DEFINED_MAP;
import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.TRANSMIT_POWER_NOT_DEFINED_MAP;
import static com.sellenia.sitesurvey.ui.planning.autoplanner.PlannerUserDefinedAreasTableController.getAreas;
import static com.sellenia.survey.model.adapter.WlanAdapter.MOBILE_DEVICE_ADAPTER;
import static com.sellenia.survey.model.adapter.WlanAdapter.RAW_ADAPTER;
import static com.sellenia.ui.javafx.JavaFXStyle.setStyleClass;
import static com.sellenia.ui.javafx.JavaFXStyle.styleTextField;
import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;
import static com.sellenia.wifi.FrequencyBand.FIVE;
import static com.sellenia.wifi.FrequencyBand.KNOWN_VALUES;
import static com.sellenia.wifi.FrequencyBand.SIX;
import static com.sellenia.wifi.FrequencyBand.TWO;

/**
 * Extends PlanningBandsController, which supplies loadBandsPanes and
 * getChannelSelectionModelByBand, the per-band channel selection models that this class enables,
 * disables and limits.
 */
public class AutoPlanningOptionsDialogController extends PlanningBandsController {
    private static final double DIALOG_MIN_HEIGHT = 560;
    private static final double DIALOG_MAX_HEIGHT = 820;

    @FXML
    private Label advancedSettingsLabel;
    @FXML
    private Button backButton;
    @FXML
    private SwitchButton capacityOptionCheckBox;
    @FXML
    private SwitchButton useViewAsMobileDeviceCheckBox;
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private Label areasLabel;
    @FXML
    private Pane areasTableContainer;
    /**
     * Created in initialize around the injected areasTable. Its capacity areas are refreshed when
     * the map or building options change and in executeUpdatePlanTarget.
     */
    private PlannerUserDefinedAreasTableController areaTableController;
    @FXML
    private Pane accessPointTypePane;
    @FXML
    private Label channelsLabel;
    @FXML
    private Label accessPointTypeLabel;
    @FXML
    private Label transmitPowerLabel;
    @FXML
    private TextField twoPointFourGHzTransmitPowerTextField;
    @FXML
    private TextField fiveGHzTransmitPowerTextField;
    @FXML
    private TextField sixGHzTransmitPowerTextField;
    @FXML
    private Label twoPointFourGHzEIRPLabel;
    @FXML
    private Label fiveGHzEIRPLabel;
    @FXML
    private Label sixGHzEIRPLabel;
    @FXML
    private Label twoPointFourGHzTransmitPowerTitleLabel;
    @FXML
    private Label fiveGHzTransmitPowerTitleLabel;
    @FXML
    private Label sixGHzTransmitPowerTitleLabel;
    @FXML
    private Label antennaHeightTitleLabel;
    @FXML
    private TextField antennaHeightTextField;
    @FXML
    private Label antennaHeightUnitLabel;
    @FXML
    private SwitchButton dual5GHzOperationAllowedCheckBox;
    @FXML
    private Label dual5GHzOperationAllowedTitleLabel;
    /**
     * Holds one controller per band that has its own text field (2.4, 5 and 6 GHz) and is filled
     * by initTransmitPower. updateTransmitPower, verifyTransmitPower and saveSettings iterate it,
     * so it stays null until that init step has run.
     */
    private Map<FrequencyBand, TransmitPowerViewFXController> transmitPowerControllerMap;
    @FXML
    private Label optimizeForCapacityLabel;
    @FXML
    private Label optimizeForMobileLabel;
    @FXML
    private Label networkConfigurationLabel;

    @FXML
    private Label networkConfigurationButton;


    @FXML
    private TableView<PlannerArea> areasTable;

    /**
     * Set in initAntennaHeight. executeUpdatePlanTarget loads the model's antenna height into it,
     * and saveSettings writes the edited value back.
     */
    private LengthEditorFX antennaEditor;
    private SearchableComboBox<AccessPointType> searchableAccessPointTypeComboBox;

    private final AutoPlannerModel model;
    private final WindowContext currentDialog;
    private final ViewOffsetManager viewOffsetManager;
    /**
     * Supplied by the caller and set by updateCreatePlanButtonEnabling: false whenever at least
     * one planning problem was found, true otherwise.
     */
    private final BooleanProperty planButtonEnabled;
    private final ReportingHooks analyticsService;
    private final UserSettings userSettings;
    /**
     * Holds bullet-point text describing the planning target and any outstanding problems. It is
     * set on the JavaFX thread by updateNotificationArea and exposed read-only through
     * notificationsProperty.
     */
    private final StringProperty notifications = new SimpleStringProperty();
    /**
     * Run by the back button, so hiding the panel is left to the code that created this
     * controller.
     */
    private final Runnable requestHideCallback;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final CommandHistory commandExeutor;

    public AutoPlanningOptionsDialogController(AutoPlannerModel model,
                                               WindowContext currentDialog,
                                               BooleanProperty planButtonEnabled,
                                               ViewOffsetManager viewOffsetManager,
                                               ReportingHooks analyticsService,
                                               UserSettings userSettings,
                                               NoteImageHandler imageHandler,
                                               ProjectService projectService,
                                               Runnable requestHideCallback,
                                               CommandHistory commandExeutor) {
        super(model);
        this.model = model;
        this.currentDialog = currentDialog;
        this.planButtonEnabled = planButtonEnabled;
        this.viewOffsetManager = viewOffsetManager;
        this.analyticsService = analyticsService;
        this.userSettings = userSettings;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.requestHideCallback = requestHideCallback;
        this.commandExeutor = commandExeutor;
    }

    /**
     * Called by the FXML loader after injection. Binding min, pref and max width to the container
     * makes the areas table always exactly as wide as its pane. Labels and styling are applied
     * before initComponentsData attaches the listeners that drive later updates.
     */
    @FXML
    private void initialize() {
        areaTableController = new PlannerUserDefinedAreasTableController(model, imageHandler, projectService, areasTable, commandExeutor);
        areasTable.maxWidthProperty().bind(areasTableContainer.widthProperty());
        areasTable.prefWidthProperty().bind(areasTableContainer.widthProperty());
        areasTable.minWidthProperty().bind(areasTableContainer.widthProperty());
        localizeLabels();
        loadBandsPanes(model.getRegulatoryDomain());
        initStyling();
        initComponentsData();
    }

    private void initStyling() {
        // Style classes come from the application's JavaFX stylesheet. Only colour and size
        // classes are applied here, so layout stays in the FXML.
        setStyleClass(advancedSettingsLabel.getStyleClass(), "font-color-primary-accent");
        setStyleClass(twoPointFourGHzTransmitPowerTitleLabel.getStyleClass(), "font-color-secondary-accent");
        setStyleClass(twoPointFourGHzEIRPLabel.getStyleClass(), "font-small", "font-color-default");
        setStyleClass(fiveGHzTransmitPowerTitleLabel.getStyleClass(), "font-color-secondary-accent");
        setStyleClass(fiveGHzEIRPLabel.getStyleClass(), "font-small", "font-color-default");
        setStyleClass(sixGHzTransmitPowerTitleLabel.getStyleClass(), "font-color-secondary-accent");
        setStyleClass(sixGHzEIRPLabel.getStyleClass(), "font-small", "font-color-default");
        setStyleClass(networkConfigurationButton.getStyleClass(), "font-color-header");
        styleTextField(twoPointFourGHzTransmitPowerTextField);
        styleTextField(fiveGHzTransmitPowerTextField);
        styleTextField(sixGHzTransmitPowerTextField);
        styleTextField(antennaHeightTextField);
        // The back button shows only a left-caret icon, scaled to 30 units high.
        ImageView imageView = ThemeIcon.MOB_CARET_LEFT.getImageView();
        imageView.setFitHeight(30.0);
        backButton.setGraphic(imageView);
    }

    /**
     * Builds the searchable combo box over the model's access point type selection and adds its
     * node to accessPointTypePane. One listener serves both a changed selected type and a changed
     * list of types. It defers accessPointTypeUpdateAction to the JavaFX thread, whichever thread
     * fires the selection event.
     */
    private void initAccessPointsComboBox() {
        BaseObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        ObjectSelectionSearchableComboBoxData<AccessPointType> comboBoxData = new ObjectSelectionSearchableComboBoxData<>(accessPointTypeSelection
                , model.getSystemSettings()
                , "AutoplannerAccessPointType");
        searchableAccessPointTypeComboBox = create(new SearchableComboBoxModel<>(comboBoxData), 332,0);
        BorderPane searchableAccessPointTypeComboBoxNode = searchableAccessPointTypeComboBox.getNode();
        accessPointTypePane.getChildren().add(searchableAccessPointTypeComboBoxNode);
        UpdateListener updateListener = () -> runLaterInJfxThread(this::accessPointTypeUpdateAction);
        accessPointTypeSelection.addSelectionUpdateListener(updateListener);
        accessPointTypeSelection.addOptionsUpdateListener(updateListener);
        createTooltipForAccessPointsComboBox(searchableAccessPointTypeComboBoxNode, accessPointTypeSelection);
    }

    /**
     * Reacts to a new access point type. It first reloads each band's transmit power into its text
     * field, then recomputes which channel panes are enabled and their bandwidth limits (which
     * also re-evaluates the plan button), and finally re-installs the tooltip so it describes the
     * new selection.
     */
    private void accessPointTypeUpdateAction() {
        updateTransmitPower();
        updateChannelsGroups();
        createTooltipForAccessPointsComboBox(searchableAccessPointTypeComboBox.getNode(), model.getAccessPointTypeManager().getAccessPointTypeSelection());
    }

    private void localizeLabels() {
        advancedSettingsLabel.setText(Messages.getString("AutoPlannerView.AdvancedSettings").toUpperCase());
        areasLabel.setText(Messages.getString("AutoPlannerView.CapacityAreasTitle"));
        accessPointTypeLabel.setText(Messages.getString("AutoPlannerView.AccessPointTypeTitle"));
        twoPointFourGHzTransmitPowerTitleLabel.setText(Messages.getString("AutoPlannerView.TwoPointFourGHzTransmitPowerTitle"));
        fiveGHzTransmitPowerTitleLabel.setText(Messages.getString("AutoPlannerView.FiveGHzTransmitPowerTitle"));
        sixGHzTransmitPowerTitleLabel.setText(Messages.getString("AutoPlannerView.SixGHzTransmitPowerTitle"));
        antennaHeightTitleLabel.setText(Messages.getString("AutoPlannerView.AntennaHeightTitle"));
        dual5GHzOperationAllowedTitleLabel.setText(Messages.getString("AutoPlannerView.Dual5GHZTitle"));
        dual5GHzOperationAllowedCheckBox.setTooltip(new Tooltip(Messages.getString("AutoPlannerView.AllowDual5GHzOperationMode")));
        channelsLabel.setText(Messages.getString("AutoPlannerView.ChannelsWholeGroupLabel"));
        optimizeForCapacityLabel.setText(Messages.getString("AutoPlannerView.OptimizeWithCapacity"));
        optimizeForMobileLabel.setText(Messages.getString("AutoPlannerView.OptimizeForMobileDevices"));
        networkConfigurationLabel.setText(Messages.getString("AutoPlannerView.NetworkConfigurationTitle"));
        networkConfigurationButton.setText(Messages.getString("AutoPlannerView.ConfigureNetworkConfiguration"));
    }

    /**
     * The combo box is created first because later steps and listeners read the access point type
     * selection. Transmit power and antenna editors are built here, so executeUpdatePlanTarget and
     * saveSettings need initialize to have run.
     */
    private void initComponentsData() {
        initAccessPointsComboBox();
        initChannelsSelectionLabels();
        initBuildingRelatedControlsUpdate(currentDialog);
        initCapacityRequirementsIncluding();
        initTransmitPower();
        initAntennaHeight();
        initOptimizeForMobileDevice();
        initNetworkConfigurationButton();
    }

    /**
     * Installs a fresh HTML tooltip built from the currently selected type. It is called again on
     * every type change, because a tooltip installed earlier would keep describing the old type.
     */
    private void createTooltipForAccessPointsComboBox(Parent comboBoxNode, BaseObjectSelection<AccessPointType> accessPointTypeSelection) {
        Tooltip.install(comboBoxNode, ToolTipUtil
                .createHtmlTooltipJfx(createToolTipFX(accessPointTypeSelection.getSelectedObject()), ToolTipUtil.TOOLTIP_WIDTH_500));
    }

    @FXML
    public void backButtonAction() {
        requestHideCallback.run();
    }

    /**
     * networkConfigurationButton is a Label that acts as a button: it gets a hand cursor and a
     * click handler. Each click creates and shows a new network capacity configuration dialog,
     * parented to the window that contains this label.
     */
    private void initNetworkConfigurationButton() {
        networkConfigurationButton.setCursor(Cursor.HAND);
        networkConfigurationButton.setOnMouseClicked(event-> {
            NetworkCapacityConfigurationViewUIImpl dialog = new NetworkCapacityConfigurationViewUIImpl(WindowContext.getWindowParentForNode(networkConfigurationButton),
                    model.getNetworkCapacitySettingService(), model.getVisualizationControl(), analyticsService,
                    userSettings);
            dialog.setVisible(true);
        });
    }

    /**
     * Pushes each toggle of the capacity switch into the model. It then re-evaluates the dual 5
     * GHz switch, whose availability depends on capacity being included.
     */
    private void initCapacityRequirementsIncluding() {
        capacityOptionCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            model.getCapacityRequirementIncluded().setValue(capacityOptionCheckBox.isSelected());
            updateAllowDual5GhzOperationMode();
        });
    }

    /**
     * Any addition or removal in the model's selected channels re-evaluates the plan button,
     * because a band of the access point type with no selected channel counts as a planning
     * problem.
     */
    private void initChannelsSelectionLabels() {
        model.selectedChannels().addListener((SetChangeListener<? super Channel>) change -> runLaterInJfxThread(
                this::updateCreatePlanButtonEnabling)
        );
    }

    /**
     * A new selected map and a changed list of buildings both refresh the capacity areas and the
     * plan button state. Both also rebuild the notification text that names the planning target.
     */
    private void initBuildingRelatedControlsUpdate(WindowContext currentDialog) {
        model.getMapSelection().addSelectionUpdateListener(() -> updateBuildingRelatedControls(currentDialog));
        ObjectSelection<Building> buildingSelection = model.getBuildingService().getBuildingSelection();
        buildingSelection.addOptionsUpdateListener(() -> updateBuildingRelatedControls(currentDialog));
    }


    /**
     * The capacity areas are refreshed before the plan button check, which in turn rebuilds the
     * notification text from the current map selection.
     */
    private void updateBuildingRelatedControls(WindowContext currentDialog){
        areaTableController.updateCapacityAreas();
        updateCreatePlanButtonEnabling();
    }

    /**
     * Sets the channel pane's bandwidth ceiling from the selected type's radios on currentBand.
     * The limit stays UNKNOWN if no radio is on that band or none reports a known maximum. If
     * several radios share the band, the last known one in radioTypes order wins. For example, a
     * radio on the band reporting a known maximum above BW_160 yields BW_160. Unlike
     * getAvailableFrequencyBands, this method expects a selected type to be present.
     */
    private void updateMaxSupportedBandwidth(FrequencyBand currentBand, MultiChannelSelectionModel channelSelectionModel) {
        ChannelBandwidth maxSupportedBandwidth = ChannelBandwidth.UNKNOWN;
        AccessPointType accessPointType = model.getAccessPointTypeManager().getAccessPointTypeSelection().getSelectedObject();
        List<RadioType> radioTypeList = accessPointType.radioTypes().toList();
        for (RadioType radioType: radioTypeList){
            FrequencyBand freqBand = radioType.getFrequencyBand();
            if(currentBand.equals(freqBand) && radioType.getMaxSupportedBandwidth().isKnown()){
                maxSupportedBandwidth = radioType.getMaxSupportedBandwidth();
                if(maxSupportedBandwidth.isHigherThan(ChannelBandwidth.BW_160)) {
                    maxSupportedBandwidth = ChannelBandwidth.BW_160;
                }
            }
        }
        channelSelectionModel.setMaxBandwidth(maxSupportedBandwidth);
    }

    /**
     * Reloads the panel from the model. Capacity areas are updated on the AWT thread first, and
     * only then are the JavaFX controls changed in a nested runLater. This way the dual 5 GHz
     * check below, which reads the areas' device counts, sees the refreshed areas.
     */
    public void executeUpdatePlanTarget(WindowContext windowContext) {
        SwingUtilitiesSellenia.runInAwtThread(()->{
            areaTableController.updateCapacityAreas();
            Platform.runLater(()-> {
                antennaEditor.setLength(model.getAntennaHeight().getValue());
                capacityOptionCheckBox.setSelected(model.getCapacityRequirementIncluded().getValue());
                updateAllowDual5GhzOperationMode();
                // The offset flag is read from the selected adapter before binding. Binding copies
                // the view offset property into the checkbox, and that change fires the listener
                // from initOptimizeForMobileDevice. The explicit setSelected that follows then
                // makes the adapter selection follow the value read here.
                boolean mobileDeviceOffset = viewOffsetManager.getSelectedAdapterProperty().get().isMobileDeviceOffset();
                useViewAsMobileDeviceCheckBox.selectedProperty().bindBidirectional(viewOffsetManager.getMobileDeviceOffsetProperty());
                model.getAdapterSelection().setSelected(mobileDeviceOffset ? MOBILE_DEVICE_ADAPTER : RAW_ADAPTER);
                // updateAccessPointTypeSelection reports whether the selection changed. When it
                // did, the selection listener from initAccessPointsComboBox already schedules
                // accessPointTypeUpdateAction, so the direct call is limited to the unchanged case
                // to avoid running it twice.
                boolean accessPointTypeChanged = model.getAccessPointTypeManager().updateAccessPointTypeSelection();
                if (!accessPointTypeChanged) {
                    // selection unchanged, so run the update action directly
                    accessPointTypeUpdateAction();
                }
            });
                }
        );
    }

    /**
     * Enables a band's channel pane only if the selected type has a radio on that band, and
     * applies that band's bandwidth ceiling to it. For example, a type with only 2.4 and 5 GHz
     * radios leaves the 6 GHz pane disabled with an UNKNOWN limit. The dual 5 GHz switch and the
     * plan button are then re-evaluated against the new type.
     */
    private void updateChannelsGroups() {
        ObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        Set<FrequencyBand> availableFrequencyBands = getAvailableFrequencyBands(accessPointTypeSelection);
        KNOWN_VALUES.forEach(band -> {
            boolean accessPointTypeHasFrequencyBand = availableFrequencyBands.contains(band);
            updateMaxSupportedBandwidth(band, getChannelSelectionModelByBand(band));
            getChannelSelectionModelByBand(band).setDisabled(!accessPointTypeHasFrequencyBand);

        });
        updateAllowDual5GhzOperationMode();
        updateCreatePlanButtonEnabling();
    }

    /**
     * Disables the switch and its title unless capacity is included and the selected type has a
     * software-definable band. When enabled, the switch is set from the areas and overwrites any
     * manual choice: areas with 0 and 12 devices turn it on, while all areas at 0 turn it off. A
     * disabled switch keeps its state, but saveSettings stores false for it.
     */
    private void updateAllowDual5GhzOperationMode() {
        boolean disabled = !model.getCapacityRequirementIncluded().getValue()
                || !model.getAccessPointTypeManager().getAccessPointTypeSelection().getSelectedObject().containsSwDefinableFrequencyBand();
        dual5GHzOperationAllowedTitleLabel.setDisable(disabled);
        dual5GHzOperationAllowedCheckBox.setDisable(disabled);
        if (!disabled) {
            dual5GHzOperationAllowedCheckBox.setSelected(getAreas(model).stream()
                     .anyMatch(area-> area.getNumberOfDevices() > 0));
        }
    }

    /**
     * Runs its check on the JavaFX thread so it can be called from listeners on any thread. Each
     * band of the selected type without a selected channel adds a CHANNEL_NOT_DEFINED_MAP entry.
     * For example, a 2.4 plus 5 GHz type with only 2.4 GHz channels selected adds the 5 GHz entry
     * and disables planning. The notification area is rebuilt even when no problems exist, so it
     * always shows the planning target.
     */
    private void updateCreatePlanButtonEnabling() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            boolean planningProblemsExist = false;
            List <PlanningProblem> planningProblems = new ArrayList<>(3);
            ObjectSelection<AccessPointType> selection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
            Set<FrequencyBand> availableFrequencyBand = getAvailableFrequencyBands(selection);
            for (FrequencyBand availableBand : availableFrequencyBand){
                // bandChannelIsDefined is true when none of the selected channels lies in
                // availableBand.
                boolean bandChannelIsDefined = model.selectedChannels().stream().noneMatch(channel -> availableBand.equals(channel.getFrequencyBand()));
                if (bandChannelIsDefined){
                    planningProblemsExist = true;
                    planningProblems.add(CHANNEL_NOT_DEFINED_MAP.get(availableBand));
                }
            }
            if (verifyTransmitPower(planningProblems)) {
                planningProblemsExist = true;
            };
            planButtonEnabled.set(!planningProblemsExist);
            updateNotificationArea(planningProblems);
        });
    }

    /**
     * Considers only bands whose controller reports isAvailable. foundDisabledBand is raised by
     * any such band whose field value isDisabledPower does not reject. Problems are added only
     * when every available band is rejected. For example, 2.4 rejected and 5 accepted returns
     * false and adds nothing, while both rejected adds two TRANSMIT_POWER_NOT_DEFINED_MAP entries
     * and returns true. With no available band at all, it returns true and adds nothing.
     */
    private boolean verifyTransmitPower (List <PlanningProblem> planningProblems) {
        PowerUnit selectedPowerUnit = model.getTxPowerUnitSelection().getSelected();
        Map<FrequencyBand, Boolean> powerControllerIsAvailable = transmitPowerControllerMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().isAvailable()));
        Map<FrequencyBand, Double> transmitPowersFields = transmitPowerControllerMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getTransmitPowerFieldValue()));
        Set<FrequencyBand> wrongBands = new HashSet<>();
        Flag foundDisabledBand = new Flag();
        powerControllerIsAvailable.forEach((frequencyBand, isAvailable) -> {
            if (isAvailable) {
                if (isDisabledPower(selectedPowerUnit, transmitPowersFields.get(frequencyBand))) {
                    wrongBands.add(frequencyBand);
                } else {
                    foundDisabledBand.raise();
                }
            }
        });
        if (!foundDisabledBand.isRaised()) {
            wrongBands.forEach(
                    frequencyBand -> planningProblems.add(TRANSMIT_POWER_NOT_DEFINED_MAP.get(frequencyBand))
            );
        }
        return !foundDisabledBand.isRaised();
    }


    /**
     * Returns an empty set when there is no selection or no selected type. Collecting into a set
     * merges several radios on the same band into one entry.
     */
    private Set<FrequencyBand> getAvailableFrequencyBands(ObjectSelection<AccessPointType> selection) {
        if (selection != null && selection.getSelectedObject() != null) {
            return selection.getSelectedObject()
                    .radioTypes().map(RadioType::getFrequencyBand)
                    .collect(Collectors.toSet());
        } else return Collections.emptySet();
    }

    /**
     * Assembles the text on the AWT thread, where the map and building model is read, and
     * publishes it on the JavaFX thread. The text is the target description after a leading
     * bullet, followed by one new bullet line per problem resolution. For example, two problems
     * give three bullet lines.
     */
    private void updateNotificationArea(List <PlanningProblem> planningProblemsList) {
        final ActiveMapSelection mapSelection = model.getMapSelection();
        final StringBuffer planningTargetDescription = new StringBuffer();
        final String bulletPoint = "\u2022 ";
        final String nextBulletPoint = "\n" + bulletPoint;
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            planningTargetDescription.append(bulletPoint);
            // With no map selected, an empty map list is passed, so the text asks the user to add
            // maps.
            if (mapSelection.getSelectedObject().isNull()) {
                appendMapTitleToNotification(planningTargetDescription, NullBuilding.INSTANCE, Collections.emptyList());
            } else {
                // The selected object is treated as a survey Map. getFloor returns null when that
                // map belongs to no building, and then only this single map is counted.
                Floor floor = model.getBuildingService().getFloor((com.sellenia.survey.model.map.Map) mapSelection.getSelectedObject());
                if (floor != null) {
                    Building floorBuilding = floor.getBuilding();
                    // A map inside a building makes the plan cover every map of that building, so
                    // the count comes from getAllMaps rather than from the selection.
                    appendMapTitleToNotification(planningTargetDescription, floorBuilding, floorBuilding.getAllMaps());
                }
                else {
                    appendMapTitleToNotification(planningTargetDescription, NullBuilding.INSTANCE, Collections.singletonList(mapSelection.getSelectedObject()));
                }
            }
            planningProblemsList.forEach(planningProblem ->  {
                planningTargetDescription.append(nextBulletPoint);
                planningTargetDescription.append(planningProblem.getResolution());
            });
            runLaterInJfxThread(()-> notifications.set(planningTargetDescription.toString()));
        });
    }

    /**
     * Chooses among five messages. An empty list asks for maps. A null building gives the
     * single-map text or the count format. A real building gives the single-map text with its
     * name, or a format that takes both the count and the name.
     */
    private void appendMapTitleToNotification(StringBuffer planningTargetDescription, Building building, List<com.sellenia.survey.model.map.Map> maps) {
        if (maps.isEmpty()) {
            planningTargetDescription.append(Messages.getString("AutoPlannerView.PleaseAddMapsText"));
        } else if (building.isNull()) {
            if (maps.size() == 1) {
                planningTargetDescription.append(Messages.getString("AutoPlannerView.PlanWillCoverOneMapText"));
            } else {
                planningTargetDescription.append(String.format(
                        Messages.getString("AutoPlannerView.PlanWillCoverNumberOfMapsFormat"), maps.size())
                );
            }
        } else {
            if (maps.size() == 1) {
                planningTargetDescription.append(String.format(
                        Messages.getString("AutoPlannerView.PlanWillCoverOneMapInBuildingText"), building.getName())
                );
            } else {
                String mapsFormat = Messages.getString("AutoPlannerView.PlanWillCoverNumberOfMapsInBuildingFormat");
                // Translations may put the count and the name in either order, so the placeholder
                // positions decide the argument order. For example, a format with %d before %s
                // receives (maps.size(), name), and otherwise it receives (name, maps.size()).
                if (mapsFormat.indexOf("%d") < mapsFormat.indexOf("%s")) {
                    //if number of maps comes first
                    planningTargetDescription.append(String.format(mapsFormat, maps.size(), building.getName()));
                } else {
                    planningTargetDescription.append(String.format(mapsFormat, building.getName(), maps.size()));
                }
            }
        }
    }

    /**
     * Reloads every band's text field from its controller's current source, which matters after
     * the access point type changes.
     */
    private void updateTransmitPower() {
        transmitPowerControllerMap.values().forEach(TransmitPowerViewFXController::setUpTransmitPowerValueToTextField);
    }

    /**
     * Appends the selected power unit's name in parentheses. It runs again on each unit change
     * through the listener added in initTransmitPower.
     */
    private void updateTransmitPowerLabel() {
        transmitPowerLabel.setText(Messages.getString("AutoPlannerView.TransmitPowerTitle") + " "
                + "(" + model.getTxPowerUnitSelection().getSelected().getName() + ")");
    }

    /**
     * The title set first is immediately replaced by updateTransmitPowerLabel, which adds the
     * unit. Each band's controller receives the plan button listener, so editing a power field
     * re-runs the problem check.
     */
    private void initTransmitPower() {
        UpdateListener createPlanButtonEnablingUpdateListener = this::updateCreatePlanButtonEnabling;
        transmitPowerLabel.setText(Messages.getString("AutoPlannerView.TransmitPowerTitle"));
        model.getTxPowerUnitSelection().addUpdateListener(this::updateTransmitPowerLabel);
        updateTransmitPowerLabel();
        transmitPowerControllerMap = new HashMap<>();
        BaseObjectSelection<AccessPointType> accessPointTypeObjectSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        // Only the 2.4, 5 and 6 GHz bands have FXML fields. The return inside the lambda skips any
        // other known band, which then gets no controller and no map entry.
        KNOWN_VALUES.forEach(band -> {
            TextField transmitPowerTextField;
            Label transmitPowerLabel;
            Label transmitPowerTitleLabel;
            if (TWO.equals(band)){
                transmitPowerTextField = twoPointFourGHzTransmitPowerTextField;
                transmitPowerLabel = twoPointFourGHzEIRPLabel;
                transmitPowerTitleLabel = twoPointFourGHzTransmitPowerTitleLabel;
            } else if (FIVE.equals(band)) {
                transmitPowerTextField = fiveGHzTransmitPowerTextField;
                transmitPowerLabel = fiveGHzEIRPLabel;
                transmitPowerTitleLabel = fiveGHzTransmitPowerTitleLabel;
            } else if (SIX.equals(band)) {
                transmitPowerTextField = sixGHzTransmitPowerTextField;
                transmitPowerLabel = sixGHzEIRPLabel;
                transmitPowerTitleLabel = sixGHzTransmitPowerTitleLabel;
            } else return;
            TransmitPowerViewFXController transmitPowerController = new TransmitPowerViewFXController(model.getTransmitPowerValue(band),
                    accessPointTypeObjectSelection, model.getTxPowerUnitSelection(), transmitPowerTextField,
                    transmitPowerLabel, transmitPowerTitleLabel, band, createPlanButtonEnablingUpdateListener);
            transmitPowerControllerMap.put(band, transmitPowerController);
        });
    }

    /**
     * Writes pending edits into the model: each band's transmit power, then the antenna height.
     */
    public void saveSettings() {
        transmitPowerControllerMap.values().forEach(TransmitPowerViewFXController::saveTransmitPowerValue);
        antennaEditor.saveLengthValue();
        // A disabled dual 5 GHz switch always stores false, even if the box still appears checked
        // from an earlier state.
        if (dual5GHzOperationAllowedCheckBox.isDisabled()){
            model.getDual5GHzOperationAllowed().setValue(false);
        } else model.getDual5GHzOperationAllowed().setValue(dual5GHzOperationAllowedCheckBox.isSelected());
    }

    /**
     * The editor couples the antenna height field and unit label to the model's antenna height and
     * length unit selection. Its saveLengthValue call is made from saveSettings.
     */
    private void initAntennaHeight() {
        antennaEditor = new LengthEditorFXAutoPlanner(antennaHeightTextField, antennaHeightUnitLabel, model.getLengthUnitSelection(),
                model.getAntennaHeight(), Length.metres(100.0));
    }

    public AutoPlannerModel getModel() {
        return model;
    }

    /**
     * Maps the checkbox to the model's adapter selection: checked selects MOBILE_DEVICE_ADAPTER
     * and unchecked selects RAW_ADAPTER. Through the binding made in executeUpdatePlanTarget, this
     * listener also fires when the view offset property changes.
     */
    private void initOptimizeForMobileDevice() {
        useViewAsMobileDeviceCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> model.getAdapterSelection()
                .setSelected(newValue ? MOBILE_DEVICE_ADAPTER : RAW_ADAPTER));
    }

    /**
     * Exposes the notification text read-only, so observers can display it but only
     * updateNotificationArea changes it.
     */
    public ReadOnlyStringProperty notificationsProperty() {
        return notifications;
    }
}
