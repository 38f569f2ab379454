/*
 * JavaFX controller for the auto-planner settings dialog. The FXML initialize step builds the view
 * pieces that need no model. initComponentsData must then be called with an AutoPlannerModel
 * before anything else, because it binds the controls and creates the transmit power and antenna
 * editors. Every time the dialog is shown, executeUpdatePlanTarget copies model state back into
 * the controls, first on the AWT thread and then on the FX thread. Model listeners keep the
 * channel labels, the enabled groups, the create-plan button and the notification text in step.
 * saveSettings writes the controls, or the fixed defaults, back into the model and returns the
 * network capacity values that updateNetworkCapacitySettings applies.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTypeComboboxTooltipRenderer;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerController;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.sitesurvey.ui.capacity.network.NetworkCapacitySettingsFX;
import com.sellenia.sitesurvey.ui.capacity.network.NetworkConfigurationController;
import com.sellenia.sitesurvey.ui.capacity.network.NetworkConfigurationDialogController;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.autoplanner.ChannelNamesCombiner;
import com.sellenia.sitesurvey.ui.planning.autoplanner.FormLabeledComponent;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LengthEditorFXAutoPlanner;
import com.sellenia.sitesurvey.ui.planning.autoplanner.UserDefinedAreasPlannerView;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.regulatorydomain.ChannelFactory;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class AutoPlannerController extends PlanningBandsController {

    private static final Logger LOGGER = Logger.getLogger(AutoPlannerController.class);
    /**
     * Vertical gap handed to the embedded network configuration grid once its FXML is loaded.
     */
    private static final int GRID_VERTICAL_GAP_FOR_NETWORK_SETTINGS = 10;
    /**
     * Added to the wider of the open and close link texts to size the link column, and subtracted
     * again when the link is right-aligned in its pane.
     */
    private static final int CHANNELS_GROUPS_LINKS_PADDING = 15;
    /**
     * adjustDialogHeight uses this when the parent scene is 900 pixels tall or less, and
     * DIALOG_MAX_HEIGHT when it is taller.
     */
    private static final double DIALOG_MIN_HEIGHT = 560.0;
    private static final double DIALOG_MAX_HEIGHT = 820.0;

    @FXML
    private CheckBox capacityOptionCheckBox;
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private BorderPane borderPane;

    @FXML
    private HBox notificationBox;
    /**
     * Built in code rather than injected, and rebuilt as a whole bullet list by
     * updateNotificationArea.
     */
    private Label notificationLabel;

    @FXML
    private Label areasLabel;
    @FXML
    private ScrollPane areasScrollPane;
    /**
     * Created in initialize from the injected label and scroll pane, then fed the model, window
     * context and image handler later.
     */
    private UserDefinedAreasPlannerView areasPlannerView;

    @FXML
    private GridPane twoPointFourGHzChannelsGroupGridPane;
    @FXML
    private Pane twoPointFourGHzChannelsGroupLinkPane;
    @FXML
    private Hyperlink twoPointFourGHzChannelsGroupLink;
    @FXML
    private Hyperlink fiveGHzChannelsGroupLink;
    @FXML
    private Pane fiveGHzChannelsGroupLinkPane;
    @FXML
    private Pane accessPointTypePane;
    @FXML
    private Label twoPointFourGHzChannelsSelectionLabel;
    @FXML
    private Label fiveGHzChannelsSelectionLabel;
    @FXML
    private Pane fiveGHzChannelsSelectionPane;
    @FXML
    private GridPane fiveGHzChannelsSelectionGridPane;
    @FXML
    private Label twoPointFourGHzChannelsWholeGroupLabel;
    @FXML
    private Label fiveGHzChannelsWholeGroupLabel;
    @FXML
    private Label bandwidthLabel1;
    @FXML
    private Label bandwidthLabel2;

    @FXML
    private Pane networkCapacitySettingsPane;
    @FXML
    private Label accessPointTypeLabel;
    @FXML
    private Label transmitPowerLabel;
    @FXML
    private Label advancedSettingsLabel;
    /**
     * Controller of the separately loaded NetworkConfiguration.fxml. It stays null if loading that
     * view throws.
     */
    private NetworkConfigurationController networkConfigurationController;

    @FXML
    private TextField twoPointFourGHzTransmitPowerTextField;
    @FXML
    private TextField fiveGHzTransmitPowerTextField;
    @FXML
    private Label twoPointFourGHzPowerUnitsLabel;
    @FXML
    private Label fiveGHzPowerUnitsLabel;
    @FXML
    private Label twoPointFourGHzEIRPLabel;
    @FXML
    private Label fiveGHzEIRPLabel;
    @FXML
    private Label twoPointFourGHzTransmitPowerTitleLabel;
    @FXML
    private Label fiveGHzTransmitPowerTitleLabel;
    @FXML
    private Label antennaHeightTitleLabel;
    @FXML
    private TextField antennaHeightTextField;
    @FXML
    private Label antennaHeightUnitLabel;
    @FXML
    private CheckBox useDefaultsCheckBox;
    @FXML
    private GridPane advancedSettingsGridPane;
    @FXML
    private Pane useDefaultsPane;
    @FXML
    private CheckBox dual5GHzOperationAllowedCheckBox;
    @FXML
    private Label dual5GHzOperationAllowedTitleLabel;

    @FXML
    private CheckBox useViewAsMobileDeviceCheckBox;
    @FXML
    private Label optimizeLabel;

    /**
     * These two controllers and antennaEditor are created only in initComponentsData. Until then
     * they are null, and so is model.
     */
    private TransmitPowerViewFXController twoPointFourGHzTransmitPowerController;
    private TransmitPowerViewFXController fiveGHzTransmitPowerController;
    private LengthEditorFX antennaEditor;

    private SearchableComboBox<AccessPointType> searchableAccessPointTypeComboBox;
    private AutoPlannerModel model;
    /**
     * Bandwidth the user had chosen before the defaults view replaced the combo box value;
     * displayActualValuesForAdvancedSettings puts it back.
     */
    private ChannelBandwidth userSelectedChannelBandwidth;
    private ContextDialogController contextDialogController;
    private ViewOffsetManager viewOffsetManager;

    /**
     * Called by the FXML loader after injection and before initComponentsData, so nothing here may
     * touch model. An IOException from either FXML load is logged and skips the remaining steps.
     * For example, a failure in loadBandsPanes leaves the network settings and column widths
     * unset.
     */
    @FXML
    private void initialize() {
        try {
            setupNotificationsAndHyperLinks();
            areasPlannerView = new UserDefinedAreasPlannerView(areasLabel, areasScrollPane);
            localizeLabels();
            loadBandsPanes();
            loadNetworkCapacitySettings();
            setupColumnsWidthForChannelsSelectionGrids();
        } catch (IOException e) {
            LOGGER.error("Cannot load autoplanner FXML", e);
        }
    }

    /**
     * Fixes column 1 of both channel grids to one width so the grid does not shift when the link
     * toggles between its open and close texts. For example, text widths of 40 and 52 give 52 + 15
     * = 67 for min, pref and max. Both grids must already have at least two column constraints, or
     * set throws.
     */
    private void setupColumnsWidthForChannelsSelectionGrids() {
        int closeWidth = LabeledComponentFitter.calculateTextWidth(Messages.getString("AutoPlannerView.ChannelsGroupCloseLink"));
        int openWidth = LabeledComponentFitter.calculateTextWidth(Messages.getString("AutoPlannerView.ChannelsGroupOpenLink"));
        int columnWidth = (closeWidth > openWidth ? closeWidth : openWidth) + CHANNELS_GROUPS_LINKS_PADDING;

        fiveGHzChannelsSelectionGridPane.getColumnConstraints().set(1, new ColumnConstraints(columnWidth, columnWidth, columnWidth));
        twoPointFourGHzChannelsGroupGridPane.getColumnConstraints().set(1, new ColumnConstraints(columnWidth, columnWidth, columnWidth));
    }

    /**
     * Wraps the model's access point type selection in a searchable combo box sized 332 by 22 and
     * adds its node to the placeholder pane. The same listener is registered for selection changes
     * and option-list changes, and each event is re-posted to the FX thread before the controls
     * refresh.
     */
    private void initAccessPointsComboBox() {
        BaseObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();

        ObjectSelectionSearchableComboBoxData<AccessPointType> searchableComboBoxData = new ObjectSelectionSearchableComboBoxData<>(
          accessPointTypeSelection,
          model.getSystemSettings(),
          "AutoplannerAccessPointType",
          false);

        SearchableComboBoxModel<AccessPointType> comboBoxModel = new SearchableComboBoxModel<>(searchableComboBoxData);
        searchableAccessPointTypeComboBox = SearchableComboBox.create(comboBoxModel, 332, 22);
        BorderPane comboBoxPane = searchableAccessPointTypeComboBox.getNode();
        accessPointTypePane.getChildren().add(comboBoxPane);

        UpdateListener accessPointTypeUpdateListener = () -> JavaFXUtil.runLaterInJfxThread(this::accessPointTypeUpdateAction);

        accessPointTypeSelection.addSelectionUpdateListener(accessPointTypeUpdateListener);
        accessPointTypeSelection.addOptionsUpdateListener(accessPointTypeUpdateListener);
        createTooltipForAccessPointsComboBox(comboBoxPane, accessPointTypeSelection);
    }

    /**
     * A new access point type can change the allowed transmit power, the available bands and the
     * tooltip text, so all three are redone together.
     */
    private void accessPointTypeUpdateAction() {
        updateTransmitPower();
        updateChannelsGroups();
        createTooltipForAccessPointsComboBox(searchableAccessPointTypeComboBox.getNode(), model.getAccessPointTypeManager().getAccessPointTypeSelection());
    }

    /**
     * The host pane takes the loaded root's preferred height so the embedded form is not clipped.
     * The casts assume that file's controller and root types.
     */
    private void loadNetworkCapacitySettings() throws IOException {
        FXViewAndController fxViewAndController = UIUtil.loadView(NetworkConfigurationDialogController.class.getResource("NetworkConfiguration.fxml"));
        networkConfigurationController = (NetworkConfigurationController) fxViewAndController.getController();
        AnchorPane networkNode = (AnchorPane) fxViewAndController.getNode();
        networkCapacitySettingsPane.setPrefHeight(networkNode.getPrefHeight());
        networkCapacitySettingsPane.getChildren().add(networkNode);
        networkConfigurationController.setGridVerticalGap(GRID_VERTICAL_GAP_FOR_NETWORK_SETTINGS);
    }

    private void localizeLabels() {
        capacityOptionCheckBox.setText(Messages.getString("AutoPlannerView.OptimizeWithCapacity"));
        accessPointTypeLabel.setText(Messages.getString("AutoPlannerView.AccessPointTypeTitle"));
        transmitPowerLabel.setText(Messages.getString("AutoPlannerView.TransmitPowerTitle"));
        twoPointFourGHzTransmitPowerTitleLabel.setText(Messages.getString("AutoPlannerView.TwoPointFourGHzTransmitPowerTitle"));
        fiveGHzTransmitPowerTitleLabel.setText(Messages.getString("AutoPlannerView.FiveGHzTransmitPowerTitle"));
        antennaHeightTitleLabel.setText(Messages.getString("AutoPlannerView.AntennaHeightTitle"));
        useDefaultsCheckBox.setText(Messages.getString("AutoPlannerView.UseDefaultsTitle"));
        dual5GHzOperationAllowedTitleLabel.setText(Messages.getString("AutoPlannerView.Dual5GHZTitle"));
        dual5GHzOperationAllowedCheckBox.setText(Messages.getString("AutoPlannerView.AllowDual5GHzOperationMode"));
        advancedSettingsLabel.setText(Messages.getString("AutoPlannerView.AdvancedSettings"));
        twoPointFourGHzChannelsWholeGroupLabel.setText(Messages.getString("AutoPlannerView.TwoPointFourGHzChannelsWholeGroupLabel"));
        fiveGHzChannelsWholeGroupLabel.setText(Messages.getString("AutoPlannerView.FiveGHzChannelsWholeGroupLabel"));
        bandwidthLabel1.setText(Messages.getString("AutoPlannerView.BandwidthLabel1"));
        bandwidthLabel2.setText(Messages.getString("AutoPlannerView.BandwidthLabel2"));
        twoPointFourGHzChannelsGroupLink.setText(Messages.getString("AutoPlannerView.ChannelsGroupOpenLink"));
        fiveGHzChannelsGroupLink.setText(Messages.getString("AutoPlannerView.ChannelsGroupOpenLink"));
        optimizeLabel.setText(Messages.getString("AutoPlannerView.Optimization"));
        useViewAsMobileDeviceCheckBox.setText(Messages.getString("AutoPlannerView.OptimizeForMobileDevices"));
    }

    /**
     * Must be called once, after initialize. The combo box comes first because the later steps
     * read the same access point type selection. The network fields and the areas view are bound
     * last, after the model-driven controls are wired.
     */
    public void initComponentsData(AutoPlannerModel model, WindowContext windowContext, ContextDialogController contextDialogController, ViewOffsetManager viewOffsetManager) {
        this.model = model;
        this.contextDialogController = contextDialogController;
        this.viewOffsetManager = viewOffsetManager;
        initAccessPointsComboBox();
        twoPointFourGHzController.initTwoPointFourGHzChannels(model.getTwoPointFourGhzChannelSetSelection());
        initChannelBandwidthComboBox(model);
        initChannelsSelectionLabels();
        initBuildingRelatedControlsUpdate(windowContext);
        initCapacityRequirementsIncluding();
        initTransmitPower();
        initAntennaHeight();
        initOptimizeForMobileDevice();
        initUseDefaults();

        networkConfigurationController.initNumericalTextFields(model.getNetworkCapacitySettingService());
        areasPlannerView.setLengthUnitSelection(model.getLengthUnitSelection());
    }

    /**
     * The ribbon is added before the label so it sits to its left in the HBox. notificationLabel
     * exists only after this runs.
     */
    private void setupNotificationsAndHyperLinks() {
        notificationBox.getChildren().add(NotificationsUtil.createNotificationsLeftRibbon());
        notificationLabel = NotificationsUtil.createNotificationsLabel();
        notificationBox.getChildren().add(notificationLabel);
        UIUtil.setupHyperlinkDefaultStyling(twoPointFourGHzChannelsGroupLink);
        UIUtil.setupHyperlinkDefaultStyling(fiveGHzChannelsGroupLink);
    }

    /**
     * Renders the tooltip from whichever type is selected at call time, so it is reinstalled on
     * every type update.
     */
    private void createTooltipForAccessPointsComboBox(Parent comboBoxPane, BaseObjectSelection<AccessPointType> accessPointTypeSelection) {
        String tooltipText = AccessPointTypeComboboxTooltipRenderer.createToolTipFX(accessPointTypeSelection.getSelectedObject());
        Tooltip.install(comboBoxPane, ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_500));
    }

    /**
     * The model flag is written before redrawing. Passing true lets an unchecked box re-evaluate
     * which channel groups the current type allows.
     */
    private void initUseDefaults() {
        useDefaultsCheckBox.setOnAction(event -> {
            model.setUseDefaults(useDefaultsCheckBox.isSelected());
            drawUseDefaults(useDefaultsCheckBox.isSelected(), true);
        });
    }

    private void initCapacityRequirementsIncluding() {
        capacityOptionCheckBox.setOnAction(event -> model.getCapacityRequirementIncluded().setValue(capacityOptionCheckBox.isSelected()));
    }

    /**
     * Four listeners cover option and selection changes of both bands. Each runs on the FX thread,
     * rewrites the matching label and re-validates the create-plan button.
     */
    private void initChannelsSelectionLabels() {
        model.getTwoPointFourGhzChannelSetSelection().addOptionsUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            updateTwoPointFourGHzChannelsSelectionLabel();
            updateCreatePlanButtonEnabling();
        }));

        model.getFiveGhzFrequencyGroupSelection().addOptionsUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            updateFiveGHzChannelsSelectionLabel(model.getFiveGhzFrequencyGroupSelection().getSelection());
            updateCreatePlanButtonEnabling();
        }));

        model.getTwoPointFourGhzChannelSetSelection().addSelectionUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            updateTwoPointFourGHzChannelsSelectionLabel();
            updateCreatePlanButtonEnabling();
        }));

        model.getFiveGhzFrequencyGroupSelection().addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            updateFiveGHzChannelsSelectionLabel(model.getFiveGhzFrequencyGroupSelection().getSelection());
            updateCreatePlanButtonEnabling();
        }));
    }

    /**
     * A different map or a changed building list can change both the capacity areas and the
     * coverage message, so both are refreshed.
     */
    private void initBuildingRelatedControlsUpdate(WindowContext windowContext) {
        model.getMapSelection().addSelectionUpdateListener(() -> updateBuildingRelatedControls(windowContext));
        model.getBuildingService().getBuildingSelection().addOptionsUpdateListener(() -> updateBuildingRelatedControls(windowContext));
    }

    /**
     * Runs on whichever thread fired the model event. updateCreatePlanButtonEnabling moves its own
     * work to the FX thread.
     */
    private void updateBuildingRelatedControls(WindowContext windowContext) {
        areasPlannerView.updateCapacityAreas(model, windowContext);
        updateCreatePlanButtonEnabling();
    }

    private void updateTwoPointFourGHzChannelsSelectionLabel() {
        NamedChannelSet namedChannelSet = model.getTwoPointFourGhzChannelSetSelection().getSelectedObject();
        twoPointFourGHzChannelsSelectionLabel.setText(namedChannelSet.channels.toString());
    }

    /**
     * The combined name is set first and then fitted to the pane's current width. Before the first
     * layout that width can be 0.
     */
    private void updateFiveGHzChannelsSelectionLabel(Set<Channel> selectedChannels) {
        String fiveGHzSelection = ChannelNamesCombiner.createCombinedName(selectedChannels);

        fiveGHzChannelsSelectionLabel.setText(fiveGHzSelection);
        LabeledComponentFitter.fitLabelToColumn(new FormLabeledComponent(fiveGHzChannelsSelectionLabel), Double.valueOf(fiveGHzChannelsSelectionPane.getWidth()).intValue());
    }


    /**
     * Caps the bandwidth choices by both the selected 5 GHz channels and the access point. For
     * each 5 GHz radio it takes the smaller of the radio's maximum and the channel-based maximum.
     * If there are several radios, the last one with a known result wins. For example, channels
     * allowing 80 MHz and a 160 MHz radio give min 80, so the options become the ordered list up
     * to 80. With no 5 GHz radio, or only UNKNOWN results, only 20 MHz is offered.
     */
    private void updateMaxSupportedBandwidth() {
        Set<Channel> fiveGhzSelection = model.getFiveGhzFrequencyGroupSelection().getSelection();
        RegulatoryDomain regulatoryDomain = model.getRegulatoryDomain().getValue();
        ChannelBandwidth maxBandwidthBasedOnChannels = checkMaxBandwidthBasedOnSelectedFrequencyBlocks(fiveGhzSelection, regulatoryDomain);
        List<ChannelBandwidth> supportedBandwidths = null;
        List<RadioType> modeRadios = model.getAccessPointTypeManager().getAccessPointTypeSelection().getSelectedObject().radioTypes().collect(Collectors.toList());
        for (RadioType radioType : modeRadios) {
            if (FrequencyBand.FIVE.equals(radioType.getFrequencyBand())) {
                ChannelBandwidth maxBandwidthBasedOnAP = ChannelBandwidth.min(radioType.getMaxSupportedBandwidth(), maxBandwidthBasedOnChannels);
                if (!ChannelBandwidth.UNKNOWN.equals(maxBandwidthBasedOnAP)) {
                    supportedBandwidths = ChannelBandwidth.getOrderedUpTo(maxBandwidthBasedOnAP);
                }
            }
        }
        if (supportedBandwidths == null) {
            supportedBandwidths = Arrays.asList(ChannelBandwidth.BW_20);
        }
        List<ChannelBandwidth> currentOptions = model.getChannelBandwidthSelection().getOptions();
        // Options are replaced only when the size or the members differ, so an unchanged list is
        // not set again.
        if(currentOptions.size() != supportedBandwidths.size() || !currentOptions.containsAll(supportedBandwidths)) {
            model.getChannelBandwidthSelection().setOptions(supportedBandwidths);
        }
    }

    /**
     * Runs the selected channels through the regulatory domain's operating class restrictions,
     * with 160 MHz as the upper limit, and returns the widest bandwidth among the valid channels.
     * It starts from 20 MHz, so an empty or fully rejected selection yields 20 MHz. Valid channels
     * of 40 and 80 MHz give 80 MHz.
     */
    public ChannelBandwidth checkMaxBandwidthBasedOnSelectedFrequencyBlocks(Set<Channel> channels, RegulatoryDomain regulatoryDomain) {
        ChannelSet validChannels  = ChannelFactory.createValidChannels(new ChannelSet(channels),
          regulatoryDomain.getOperatingClassRestrictions(), ChannelBandwidth.BW_160);
        ChannelBandwidth maxBandwidth = ChannelBandwidth.BW_20;
        for (Channel channel : validChannels) {
            maxBandwidth = ChannelBandwidth.max(maxBandwidth, channel.getBandwidth());
        }
        return maxBandwidth;
    }

    /**
     * Runs on each dialog show. The areas and the network view are refreshed on the AWT thread
     * first. Only then are the FX controls reset from the model, so the nested FX work sees the
     * refreshed state. Both channel areas are collapsed so each show starts closed.
     */
    private void executeUpdatePlanTarget(WindowContext windowContext) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            areasPlannerView.updateCapacityAreas(model, windowContext);
            networkConfigurationController.updateView(model.getNetworkCapacitySettingService());
            Platform.runLater(() -> {
                useDefaultsCheckBox.setSelected(model.isUseDefaults());
                closeTwoPointFourGHzChannelsArea();
                closeFiveGHzChannelsArea();
                antennaEditor.setLength(model.getAntennaHeight().getValue());
                updateTwoPointFourGHzChannelsSelectionLabel();
                updateFiveGHzChannelsSelectionLabel(model.getFiveGhzFrequencyGroupSelection().getSelection());
                capacityOptionCheckBox.setSelected(model.getCapacityRequirementIncluded().getValue());
                dual5GHzOperationAllowedCheckBox.setSelected(model.getDual5GHzOperationAllowed().getValue());
                // The mobile-device checkbox and the model's adapter follow the view offset
                // manager's current adapter, not the model's previous value.
                boolean mobileDeviceOffset = viewOffsetManager.getSelectedAdapterProperty().get().isMobileDeviceOffset();
                model.getAdapterSelection().setValue(mobileDeviceOffset ? WlanAdapter.MOBILE_DEVICE_ADAPTER : WlanAdapter.RAW_ADAPTER);
                useViewAsMobileDeviceCheckBox.setSelected(mobileDeviceOffset);
                // A false result from updateAcessPointTypeSelection triggers the same refresh that
                // the access point type listeners run.
                if (!model.getAccessPointTypeManager().updateAcessPointTypeSelection()) {
                    accessPointTypeUpdateAction();
                }
                // Captured before drawUseDefaults, because in default mode the combo box value is
                // replaced and this field is what restores it.
                userSelectedChannelBandwidth = model.getChannelBandwidthSelection().getSelectedObject();
                // Aligns the network form's first column with the use-defaults pane's current
                // width.
                networkConfigurationController.updateFirstColumnWidth(useDefaultsPane.getWidth());
                drawUseDefaults(model.isUseDefaults(), false);
            });
        });
    }

    /**
     * Does nothing while defaults are used, since those controls stay disabled. Otherwise it
     * enables each band group only if the selected type has a radio in that band. Bandwidth
     * options are recomputed only when 5 GHz is present, and the dual 5 GHz option is enabled only
     * for types with a software-definable band.
     */
    private void updateChannelsGroups() {
        if (useDefaultsCheckBox.isSelected()) {
            return;
        }

        BaseObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        Set<FrequencyBand> frequencyBands = getAvailableFrequencyBands(accessPointTypeSelection);

        boolean disableFiveGHzGroup = !frequencyBands.contains(FrequencyBand.FIVE);

        if (!disableFiveGHzGroup) {
            updateMaxSupportedBandwidth();
        }

        boolean disableDual5GHzAllowed = !accessPointTypeSelection.getSelectedObject().containsSwDefinableFrequencyBand();

        disableTwoPointFourGHzGroup(!frequencyBands.contains(FrequencyBand.TWO));
        disableFiveGHzGroup(disableFiveGHzGroup);
        disableAllowDual5GhzOperationMode(disableDual5GHzAllowed);
        updateCreatePlanButtonEnabling();
    }

    private void disableAllowDual5GhzOperationMode(boolean disableDual5GHzAllowed) {
        dual5GHzOperationAllowedTitleLabel.setDisable(disableDual5GHzAllowed);
        dual5GHzOperationAllowedCheckBox.setDisable(disableDual5GHzAllowed);
    }

    /**
     * Always evaluated on the FX thread. The button is disabled when the type has a 5 GHz radio
     * but no 5 GHz channel is selected, or when verifyTransmitPower fails. The problems collected
     * along the way, at most three, feed the notification text either way.
     */
    private void updateCreatePlanButtonEnabling() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            boolean disableCreatePlanButton = false;
            List<PlanningProblem> planningProblems = new ArrayList<>(3);
            Set<FrequencyBand> frequencyBands = getAvailableFrequencyBands(model.getAccessPointTypeManager().getAccessPointTypeSelection());
            if (frequencyBands.contains(FrequencyBand.FIVE)) {
                disableCreatePlanButton = model.getFiveGhzFrequencyGroupSelection().getSelection().isEmpty();
                if (disableCreatePlanButton) {
                    planningProblems.add(PlanningProblem.CHANNELS_FOR_5GHZ_NOT_SELECTED);
                }
            }
            if (verifyTransmitPower(planningProblems)) {
                disableCreatePlanButton = true;
            }
            contextDialogController.disableRightButton(disableCreatePlanButton);
            updateNotificationArea(planningProblems);
        });
    }

    /**
     * Fails only when every band the access point offers has a disabled power value. With both
     * bands available, a disabled 2.4 GHz value and a valid 5 GHz value give false and add
     * nothing. With only 5 GHz available and that value disabled, it gives true and adds the 5 GHz
     * problem. With neither band available, it gives false. Problems are added only on failure.
     */
    private boolean verifyTransmitPower(List<PlanningProblem> planningProblems) {
        double twoPointFourValue = twoPointFourGHzTransmitPowerController.getTransmitPowerFieldValue();
        double fiveValue = fiveGHzTransmitPowerController.getTransmitPowerFieldValue();
        PowerUnit powerUnit = model.getTxPowerUnitSelection().getPowerUnit();
        boolean bothDisabledPower = false;
        boolean twoPointFourDisabledPower = false;
        boolean fiveDisabledPower = false;
        if (twoPointFourGHzTransmitPowerController.isAvailable()) {
            if (fiveGHzTransmitPowerController.isAvailable()) {
                twoPointFourDisabledPower = TransmitPowerController.isDisabledPower(powerUnit, twoPointFourValue);
                fiveDisabledPower = TransmitPowerController.isDisabledPower(powerUnit, fiveValue);
                bothDisabledPower = twoPointFourDisabledPower && fiveDisabledPower;
            } else {
                twoPointFourDisabledPower = TransmitPowerController.isDisabledPower(powerUnit, twoPointFourValue);
                bothDisabledPower = twoPointFourDisabledPower;
            }
        } else {
            if (fiveGHzTransmitPowerController.isAvailable()) {
                fiveDisabledPower = TransmitPowerController.isDisabledPower(powerUnit, fiveValue);
                bothDisabledPower = fiveDisabledPower;
            }
        }
        if (bothDisabledPower) {
            if (twoPointFourDisabledPower) {
                planningProblems.add(PlanningProblem.TRANSMIT_POWER_2GHZ_NOT_DEFINED);
            }
            if (fiveDisabledPower) {
                planningProblems.add(PlanningProblem.TRANSMIT_POWER_5GHZ_NOT_DEFINED);
            }
        }
        return bothDisabledPower;
    }

    /**
     * Disabling the group also collapses an open channel area, so no hidden selection buttons stay
     * on screen.
     */
    private void disableFiveGHzGroup(boolean disableFiveGHzGroup) {
        fiveGHzChannelsGroupLink.setDisable(disableFiveGHzGroup);
        fiveGHzChannelsSelectionLabel.setDisable(disableFiveGHzGroup);
        channelBandwidthComboBox.setDisable(disableFiveGHzGroup);
        bandwidthLabel1.setDisable(disableFiveGHzGroup);
        bandwidthLabel2.setDisable(disableFiveGHzGroup);
        fiveGHzChannelsWholeGroupLabel.setDisable(disableFiveGHzGroup);
        if (disableFiveGHzGroup) {
            closeFiveGHzChannelsArea();
        }
    }

    private void disableTwoPointFourGHzGroup(boolean disableTwoPointFourGHzGroup) {
        twoPointFourGHzChannelsGroupLink.setDisable(disableTwoPointFourGHzGroup);
        twoPointFourGHzChannelsSelectionLabel.setDisable(disableTwoPointFourGHzGroup);
        twoPointFourGHzChannelsWholeGroupLabel.setDisable(disableTwoPointFourGHzGroup);
        if (disableTwoPointFourGHzGroup) {
            closeTwoPointFourGHzChannelsArea();
        }
    }

    /**
     * Returns the distinct bands of the selected type's radios, or an empty set when there is no
     * selection or no selected type.
     */
    private Set<FrequencyBand> getAvailableFrequencyBands(ObjectSelection<AccessPointType> accessPointTypeSelection) {
        if (accessPointTypeSelection != null && accessPointTypeSelection.getSelectedObject() != null) {
            return accessPointTypeSelection.getSelectedObject().radioTypes().map(RadioType::getFrequencyBand).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Builds the text on the AWT thread and sets it on the FX thread. The first bullet describes
     * coverage: with no map it reports that maps must be added, a map on a floor counts all maps
     * of that floor's building, and a map without a floor counts as a single map. Each problem's
     * resolution follows on its own bullet line.
     */
    private void updateNotificationArea(List<PlanningProblem> planningProblems) {
        ActiveMapSelection mapSelection = model.getMapSelection();
        StringBuffer buffer = new StringBuffer();
        String changeNotificationPrefix = "\u2022 ";
        String newLinePrefixSeparator = "\n" + changeNotificationPrefix;
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            buffer.append(changeNotificationPrefix);
            if (mapSelection.getSelectedObject().isNull()) {
                appendMapTitleToNotification(buffer, NullBuilding.INSTANCE, Collections.emptyList());
            } else {
                Floor floor = model.getBuildingService().getFloorOfMap(mapSelection.getSelectedObject());
                if (floor != null) {
                    Building building = floor.getBuilding();
                    appendMapTitleToNotification(buffer, building, building.getAllMaps());
                } else {
                    appendMapTitleToNotification(buffer, NullBuilding.INSTANCE, Arrays.asList(mapSelection.getSelectedObject()));
                }
            }
            planningProblems.forEach(problems -> {buffer.append(newLinePrefixSeparator); buffer.append(problems.getResolution());});
            JavaFXUtil.runLaterInJfxThread(() -> notificationLabel.setText(buffer.toString()));
        });
    }

    /**
     * Picks the coverage message from the map count and whether the building is real. No maps
     * gives the add-maps text. A null building gives the one-map text or the count format. A real
     * building gives the one-map-in-building format with its name. Several maps in a building go
     * through a Velocity template with mapCount and buildingName, for example 3 and the building's
     * name.
     */
    private void appendMapTitleToNotification(StringBuffer notificationBuffer, Building building, List<Map> maps) {
        if(maps.isEmpty()) {
            notificationBuffer.append(Messages.getString("AutoPlannerView.PleaseAddMapsText"));
        } else if(building.isNull()) {
            if(maps.size() == 1) {
                notificationBuffer.append(Messages.getString("AutoPlannerView.PlanWillCoverOneMapText"));
            } else {
                notificationBuffer.append(String.format(Messages.getString("AutoPlannerView.PlanWillCoverNumberOfMapsFormat"), maps.size()));
            }
        } else {
            if(maps.size() == 1) {
                notificationBuffer.append(String.format(Messages.getString("AutoPlannerView.PlanWillCoverOneMapInBuildingText"), building.getName()));
            } else {
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("mapCount", maps.size());
                velocityContext.put("buildingName", building.getName());
                evaluateTemplate(velocityContext, Messages.getString("AutoPlannerView.PlanWillCoverNumberOfMapsInBuildingFormat"), new TemplateEvaluationResult() {
                    @Override
                    public void withResult(String result) {
                        notificationBuffer.append(result);
                    }
                });
            }
        }
    }

    /**
     * Uses a new engine for each call, with Velocity's own logging routed to NullLogSystem. The
     * callback runs only after a successful evaluation. On any exception the error is logged at
     * info level and nothing is appended, so the coverage line stays empty.
     */
    private static void evaluateTemplate(VelocityContext velocityContext, String template, TemplateEvaluationResult result) {
        VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        StringWriter writer = new StringWriter();
        try {
            velocityEngine.init();
            velocityEngine.evaluate(velocityContext, writer, AutoPlannerController.class.getSimpleName(), template);
            result.withResult(writer.toString());
        } catch(Exception e) {
            LOGGER.info(e);
        }
    }

    /**
     * Every time the dialog is shown, the controls are re-synced from the model with the dialog as
     * window context.
     */
    public void initShowListener(ContextDialog<AutoPlannerController> contextDialog) {
        contextDialog.addShowUpdateListener(() -> executeUpdatePlanTarget(contextDialog.getDialog()));
    }

    /**
     * In default mode the service is reset only when it does not already match its defaults.
     * Otherwise the map returned by saveSettings is applied, and get throws if it is empty.
     * saveSettings returns a value exactly when the model is not in default mode, so the two calls
     * must see the same flag.
     */
    public void updateNetworkCapacitySettings(Optional<java.util.Map<FrequencyBand, NetworkCapacitySettingsFX>> networkCapacitySettingsFXMapOptional) {
        if (model.isUseDefaults()) {
            if(!model.getNetworkCapacitySettingService().matchesUserSettings()) {
                LOGGER.debug("Load initial network capacity settings");
                model.getNetworkCapacitySettingService().resetSettings();
            } else {
                LOGGER.debug("Do not load initial network capacity settings, they are default already");
            }
        } else {
            getNetworkConfigurationController().updateNetworkCapacitySettings(model.getNetworkCapacitySettingService(), networkCapacitySettingsFXMapOptional.get());
        }
    }

    /**
     * A preferred height of 0 marks the area as collapsed. Channel buttons are refreshed from the
     * model before the area opens. The link is then right-aligned for its new text: for example, a
     * 300-wide pane and 60-wide text give layoutX 300 - 60 - 15 = 225.
     */
    @FXML
    private void handleCloseLabelForTwoPointFourGHzChannels() {
        if (twoPointFourGHzChannelsGroupLink.isDisabled()) {
            return;
        }
        if (twoPointFourGHzChannelsPane.getPrefHeight() == 0) {
            twoPointFourGHzController.updateChannelButtons(model.getTwoPointFourGhzChannelSetSelection());
            openChannelsGroupPane(twoPointFourGHzChannelsPane, twoPointFourGHzChannelsLoadedPane, twoPointFourGHzChannelsGroupLink);
        } else {
            closeTwoPointFourGHzChannelsArea();
        }

        double layoutX = twoPointFourGHzChannelsGroupLinkPane.getWidth() - LabeledComponentFitter.calculateTextWidth(twoPointFourGHzChannelsGroupLink.getText()) - CHANNELS_GROUPS_LINKS_PADDING;
        twoPointFourGHzChannelsGroupLink.setLayoutX(layoutX);
    }

    /**
     * Opens the loaded pane that matches the current bandwidth in MHz and then refreshes its
     * buttons. Any other width only logs a warning and leaves the area collapsed. The link is
     * repositioned in every case.
     */
    @FXML
    private void handleCloseLabelForFiveGHzChannels() {
        if (fiveGHzChannelsGroupLink.isDisabled()) {
            return;
        }
        if (fiveGHzChannelsPane.getPrefHeight() == 0) {
            switch (channelBandwidthComboBox.getValue().getBandwidthMHz()) {
                case 20:
                    openChannelsGroupPane(fiveGHzChannelsPane, fiveGHzChannels20MHzPane, fiveGHzChannelsGroupLink);
                    fiveGHzChannels20MHzController.updateChannelButtons(model);
                    break;
                case 40:
                    openChannelsGroupPane(fiveGHzChannelsPane, fiveGHzChannels40MHzPane, fiveGHzChannelsGroupLink);
                    fiveGHzChannels40MHzController.updateChannelButtons(model);
                    break;
                case 80:
                    openChannelsGroupPane(fiveGHzChannelsPane, fiveGHzChannels80MHzPane, fiveGHzChannelsGroupLink);
                    fiveGHzChannels80MHzController.updateChannelButtons(model);
                    break;
                case 160:
                    openChannelsGroupPane(fiveGHzChannelsPane, fiveGHzChannels160MHzPane, fiveGHzChannelsGroupLink);
                    fiveGHzChannels160MHzController.updateChannelButtons(model);
                    break;
                default:
                    LOGGER.warn("There is not 5GHz panel for the bandwidth frequency " + channelBandwidthComboBox.getValue().getBandwidthMHz());
            }
        } else {
            closeFiveGHzChannelsArea();
        }

        double layoutX = fiveGHzChannelsGroupLinkPane.getWidth() - LabeledComponentFitter.calculateTextWidth(fiveGHzChannelsGroupLink.getText()) - CHANNELS_GROUPS_LINKS_PADDING;
        fiveGHzChannelsGroupLink.setLayoutX(layoutX);
    }

    private void closeTwoPointFourGHzChannelsArea() {
        closeChannelsGroupPane(twoPointFourGHzChannelsPane, twoPointFourGHzChannelsGroupLink);
    }

    private void closeFiveGHzChannelsArea() {
        closeChannelsGroupPane(fiveGHzChannelsPane, fiveGHzChannelsGroupLink);
    }

    /**
     * Acts only on an open area. It empties the container, collapses it to height 0 and restores
     * the open text, so calling it on a closed area is harmless.
     */
    private void closeChannelsGroupPane(Pane channelsPane, Hyperlink link) {
        if (channelsPane.getPrefHeight() != 0) {
            channelsPane.getChildren().clear();
            channelsPane.setPrefHeight(0);
            link.setText(Messages.getString("AutoPlannerView.ChannelsGroupOpenLink"));
        }
    }

    /**
     * Callers invoke this only while the area is collapsed, because adding the same loaded pane
     * again would put a duplicate child into the container. The height is taken from the loaded
     * pane.
     */
    private void openChannelsGroupPane(Pane channelsPane, Pane channelsLoadedPane, Hyperlink link) {
        channelsPane.getChildren().add(channelsLoadedPane);
        channelsPane.setPrefHeight(channelsLoadedPane.getPrefHeight());
        link.setText(Messages.getString("AutoPlannerView.ChannelsGroupCloseLink"));
    }

    private void updateTransmitPower() {
        twoPointFourGHzTransmitPowerController.setUpTransmitPowerValueToTextField();
        fiveGHzTransmitPowerController.setUpTransmitPowerValueToTextField();
    }

    /**
     * Both controllers share the access point type selection and the power unit selection. Any
     * edit to either field re-runs the create-plan validation.
     */
    private void initTransmitPower() {
        UpdateListener validationListener = () -> updateCreatePlanButtonEnabling();
        BaseObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        twoPointFourGHzTransmitPowerController = new TransmitPowerViewFXController(model.getTransmit2GHzPowervalue(),
          accessPointTypeSelection, model.getTxPowerUnitSelection(),
          twoPointFourGHzTransmitPowerTextField, twoPointFourGHzPowerUnitsLabel, twoPointFourGHzEIRPLabel, twoPointFourGHzTransmitPowerTitleLabel,
          FrequencyBand.TWO, validationListener);
        fiveGHzTransmitPowerController = new TransmitPowerViewFXController(model.getTransmit5GHzPowervalue(),
          accessPointTypeSelection, model.getTxPowerUnitSelection(),
          fiveGHzTransmitPowerTextField, fiveGHzPowerUnitsLabel, fiveGHzEIRPLabel, fiveGHzTransmitPowerTitleLabel,
          FrequencyBand.FIVE, validationListener);
    }

    /**
     * Transmit power is always saved first. In default mode the antenna height, the first 2.4 GHz
     * channel set, the first bandwidth and every 5 GHz block channel are written. Those 5 GHz
     * channels are also copied into the selected channels, dual 5 GHz is allowed, and an empty
     * Optional is returned so no network values are read from the form. Otherwise the editor and
     * checkbox values are saved, and a disabled dual 5 GHz checkbox counts as allowed.
     */
    public Optional<java.util.Map<FrequencyBand, NetworkCapacitySettingsFX>> saveSettings() {
        twoPointFourGHzTransmitPowerController.saveTransmitPowerValue();
        fiveGHzTransmitPowerController.saveTransmitPowerValue();

        if (model.isUseDefaults()) {
            model.getAntennaHeight().setValue(SimulatedWifiRadioImpl.DEFAULT_ANTENNA_HEIGHT);

            Set<FrequencyBand> frequencyBands = getAvailableFrequencyBands(model.getAccessPointTypeManager().getAccessPointTypeSelection());
            if (frequencyBands.contains(FrequencyBand.TWO)) {
                setupDefaultSelection(model.getTwoPointFourGhzChannelSetSelection());
            }

            if (frequencyBands.contains(FrequencyBand.FIVE)) {
                setupDefaultSelection(model.getChannelBandwidthSelection());
                selectAllBlocksInFiveGHzChannels(model.getFiveGhzFrequencyGroupSelection());
                model.getSelectedChannels().clear();
                model.getSelectedChannels().addAll(model.getFiveGhzFrequencyGroupSelection().getSelection());
            }
            model.getDual5GHzOperationAllowed().setValue(true);
            return Optional.empty();
        }

        antennaEditor.saveLengthValue();
        if (dual5GHzOperationAllowedCheckBox.isDisabled()) {
            model.getDual5GHzOperationAllowed().setValue(true);
        } else {
            model.getDual5GHzOperationAllowed().setValue(dual5GHzOperationAllowedCheckBox.isSelected());
        }

        return Optional.of(networkConfigurationController.saveSettings(model.getNetworkCapacitySettingService()));
    }

    /**
     * Clears the selection of all options and then adds back those options that lie in a 5 GHz
     * frequency block.
     */
    private void selectAllBlocksInFiveGHzChannels(GroupSelection<Channel> fiveGhzSelection) {
        fiveGhzSelection.remove(fiveGhzSelection.getOptions());
        fiveGhzSelection.add(fetchAllAvailableChannelsForFiveGHz(fiveGhzSelection));
    }

    /**
     * Intersects each 5 GHz block's channels with the selection's options. The HashSet keeps a
     * channel listed in several blocks only once, and an option outside every block is left out.
     */
    private Set<Channel> fetchAllAvailableChannelsForFiveGHz(GroupSelection<Channel> fiveGhzSelection) {
        Set<Channel> availableChannels = fiveGhzSelection.getOptions();
        Set<Channel> fetchedChannels = new HashSet<>();
        for (FrequencyBlock block : FrequencyBlock.FIVE_GHZ_BLOCKS) {
            ChannelSet channelSet = block.getNamedChannelSet().channels;
            channelSet.channels().stream()
                    .filter(availableChannels::contains)
                    .forEach(fetchedChannels::add);
        }
        return fetchedChannels;
    }

    /**
     * Selects the first option, or null when there are none.
     */
    private <T> void setupDefaultSelection(ObjectSelection<T> objectSelection) {
        List<T> options = objectSelection.getOptions();
        objectSelection.select(options.size() == 0 ? null : options.get(0));
    }

    private void initAntennaHeight() {
        antennaEditor = new LengthEditorFXAutoPlanner(antennaHeightTextField, antennaHeightUnitLabel, model.getLengthUnitSelection(), model.getAntennaHeight(), Length.metres(100));
    }

    /**
     * Default mode collapses both areas, shows the default values and disables every grid child
     * and the network form. useDefaultsPane is re-enabled after that loop, which keeps it usable
     * if it is one of those children, and the grid is dimmed to half opacity. Leaving default mode
     * restores the model values and re-evaluates the band groups only when updateChannelsGroups is
     * true.
     */
    private void drawUseDefaults(boolean useDefaults, boolean updateChannelsGroups) {
        if (useDefaults) {
            closeTwoPointFourGHzChannelsArea();
            closeFiveGHzChannelsArea();

            displayDefaultValuesForAdvancedSettings();
            advancedSettingsGridPane.getChildren().forEach(node -> node.setDisable(true));
            networkCapacitySettingsPane.setDisable(true);
            useDefaultsPane.setDisable(false);
            advancedSettingsGridPane.setOpacity(0.5);
        } else {
            displayActualValuesForAdvancedSettings();
            advancedSettingsGridPane.getChildren().forEach(node -> node.setDisable(false));
            networkCapacitySettingsPane.setDisable(false);
            if (updateChannelsGroups) {
                updateChannelsGroups();
            }
            advancedSettingsGridPane.setOpacity(1.0);
        }
    }

    /**
     * Shows the model's own values, with the bandwidth taken from the value saved when the
     * defaults were displayed.
     */
    private void displayActualValuesForAdvancedSettings() {
        antennaEditor.setLength(model.getAntennaHeight().getValue());
        updateTwoPointFourGHzChannelsSelectionLabel();
        channelBandwidthComboBox.setValue(userSelectedChannelBandwidth);
        updateFiveGHzChannelsSelectionLabel(model.getFiveGhzFrequencyGroupSelection().getSelection());
        dual5GHzOperationAllowedCheckBox.setSelected(model.getDual5GHzOperationAllowed().getValue());
        networkConfigurationController.updateView(model.getNetworkCapacitySettingService());
    }

    /**
     * Shows defaults without writing them to the model. It records the current bandwidth first,
     * then shows the first 2.4 GHz pattern, the first bandwidth option or none, and every
     * available 5 GHz block channel.
     */
    private void displayDefaultValuesForAdvancedSettings() {
        antennaEditor.setLength(SimulatedWifiRadioImpl.DEFAULT_ANTENNA_HEIGHT);
        twoPointFourGHzChannelsSelectionLabel.setText(AbstractPlanningController._2_POINT_4_GHZ_CHANNEL_PATTERNS.get(0).channels.toString());

        userSelectedChannelBandwidth = model.getChannelBandwidthSelection().getSelectedObject();
        List<ChannelBandwidth> channelBandwidthOptions = model.getChannelBandwidthSelection().getOptions();
        if (channelBandwidthOptions.isEmpty()) {
            channelBandwidthComboBox.setValue(null);
        } else {
            channelBandwidthComboBox.setValue(channelBandwidthOptions.get(0));
        }
        updateFiveGHzChannelsSelectionLabel(fetchAllAvailableChannelsForFiveGHz(model.getFiveGhzFrequencyGroupSelection()));

        dual5GHzOperationAllowedCheckBox.setSelected(true);
        networkConfigurationController.displayDefaultValues(model.getNetworkCapacitySettingService());
    }

    public NetworkConfigurationController getNetworkConfigurationController() {
        return networkConfigurationController;
    }

    /**
     * Both popup methods need the combo box created by initComponentsData.
     */
    public boolean isSearchableComboBoxOpened() {
        return searchableAccessPointTypeComboBox.getPopup().isShowing();
    }

    public void closeAccessPointTypeComboBox() {
        searchableAccessPointTypeComboBox.getPopup().hide();
    }

    public AutoPlannerModel getModel() {
        return model;
    }

    public void passImageHandlerAndProjectService(NoteImageHandler imageHandler, ProjectService projectService) {
        areasPlannerView.catchImageHandlerAndProjectService(imageHandler, projectService);
    }

    private void initOptimizeForMobileDevice() {
        // A checked box selects the mobile-device adapter in the model and an unchecked one the
        // raw adapter. The raw listener type makes newValue an Object, hence the cast to boolean.
        useViewAsMobileDeviceCheckBox.selectedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> model.getAdapterSelection().setValue(((boolean) newValue) ? WlanAdapter.MOBILE_DEVICE_ADAPTER : WlanAdapter.RAW_ADAPTER));
    }

    /**
     * A parent scene taller than 900 pixels gets the 820 height; for example 1080 gives 820, while
     * exactly 900 gives 560.
     */
    public void adjustDialogHeight(WindowContext parentContext) {
        anchorPane.setPrefHeight(parentContext.getScene().getHeight() > 900 ? DIALOG_MAX_HEIGHT : DIALOG_MIN_HEIGHT);
    }

    /**
     * Callback that receives the rendered template text. It is invoked only when evaluation
     * succeeds.
     */
    interface TemplateEvaluationResult {
        void withResult(String result);
    }
}
