/*
 * Builds the JavaFX panel that edits several simulated radios at once, and pushes each change into
 * MultipleSimulatedRadiosEditModel and, for height, tilt and mounting, also into the enclosing
 * MultipleAccessPointsEditView. The constructor reads shared values from the model: where all
 * radios agree, a control starts with that value; otherwise it shows the "[ ? ]" prompt or an
 * indeterminate state. A copy of the first radio with a fresh ID backs the tilt diagram, and
 * antenna, mounting and tilt changes are mirrored onto that copy so the diagram stays current. A
 * band change rebuilds the antenna combo box, because its options are filtered by the selected
 * band. createBox arranges the controls in two grids, and dispose detaches the tilt listeners.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.math.Numbers;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointEditView;
import com.sellenia.sitesurvey.ui.accesspoint.MultipleAccessPointsEditView;
import com.sellenia.sitesurvey.ui.accesspoint.antenna.AntennaTiltView;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public class MultipleSimulatedRadiosEditView {

    public static final String SELECTION_NOT_AVAILABLE = Messages.getString("MultipleSimulatedRadiosEditView.SelectionNotAvailable");
    /**
     * Shown as prompt text or button label wherever the edited radios hold differing values, so no
     * single value can be displayed.
     */
    public static final String MULTIPLE_SELECTIONS = "[ ? ]";
    public static final String MULTIPLE_SELECTIONS_EXPLANATION = Messages.getString("MultipleSimulatedRadiosEditView.MultipleSelections");
    public static final String ANTENNA_WARNING_MULTIPLE_BANDS = Messages.getString("MultipleSimulatedRadiosEditView.AntennaSelectionWarningMultipleBands");
    public static final String ANTENNA_WARNING_INTERNAL_ANTENNAS = Messages.getString("MultipleSimulatedRadiosEditView.AntennaSelectionWarningInternalAntennas");

    /**
     * Style class handed to JavaFXStyle.styleComboBox for the spatial streams combo box.
     */
    public static final String COMBOBOX_NARROWED_STYLE_CLASS = "narrowed-combo-box";

    private final SystemSettings settings;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final MultipleSimulatedRadiosEditModel radioEditModel;
    /**
     * Taken from the model in the constructor; several steps read element 0 as the sample radio,
     * so the list must not be empty.
     */
    private final List<SimulatedRadio<?, ?>> radios;
    /**
     * Copy of the first radio that only feeds the tilt diagram; it receives the shared antenna,
     * mounting and tilt so the diagram can be drawn for the group.
     */
    private final SimulatedRadio<?, ?> tiltViewMockRadio;
    private final MultipleAccessPointsEditView apEditView;

    /**
     * Decided by the first radio alone; when true, the spatial streams and short guard interval
     * controls are never created.
     */
    private final boolean isBLEView;

    // Labels
    private final Label radioIndexLabel;
    private final Label antennaLabel;
    private final Label bandAndChannelLabel;
    private final Label bandLabel;
    private final Label channelLabel;
    private final Label powerLabel;
    private final Label powerUnitLabel;
    private final Label heightLabel;
    private final Label heightUnitLabel;
    private final Label spatialStreamsLabel;
    private final Label shortGuardIntervalLabel;
    private final Label tiltLabel;

    private final Label antennaSelectionWarning;
    private final Label tiltViewWarning;

    private final StackPane antennaSelectionNode;
    private final StackPane tiltViewNode;
    private final AntennaTiltView tiltView;

    // Input controls
    private final BandChannelSelection bandChannelSelection;
    private final DoubleTextField txPowerTextField;
    private final DoubleTextField heightTextField;
    /**
     * Empty when the view is BLE or when not all WLAN radios are at least 802.11n; createBox then
     * leaves out the matching row.
     */
    private final Optional<ComboBox<Integer>> spatialStreamsComboBox;
    private final Optional<CheckBox> shortGuardIntervalCheckBox;
    /**
     * Not final because the band listener replaces it with a new combo box built for the newly
     * selected band.
     */
    private SearchableComboBox<AntennaType> antennaSelectionComboBox;

    public MultipleSimulatedRadiosEditView(MultipleSimulatedRadiosEditModel editModel, List<AntennaType> allAvailableAntennas, LengthUnitSetting heightUnitSelection, PowerUnitSetting txPowerUnitSelection, SystemSettings settings, RegulatoryDomainSelection domainSelection, MultipleAccessPointsEditView apEditViewRef) {
        this.radioEditModel = editModel;
        this.lengthUnitSelection = heightUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.settings = settings;
        this.regulatoryDomainSelection = domainSelection;
        this.radios = editModel.getRadios();
        // Must be set before createBandChannelSelection and createSpatialStreamsComboBox run,
        // since both read it.
        this.isBLEView = radios.get(0).getRadioTechnology().isBluetooth();
        this.apEditView = apEditViewRef;
        // Created before the antenna combo box is built, because createAntennaSelectionComboBox
        // writes its icon and tooltip and would fail on a null label.
        this.antennaSelectionWarning = new Label();
        this.tiltViewWarning = new Label();

        // Create model component views
        this.bandChannelSelection = createBandChannelSelection(allAvailableAntennas);
        this.powerUnitLabel = SimulatedRadioHelper.createTxPowerUnitLabel(txPowerUnitSelection);
        this.txPowerTextField = createPowerTextField();
        this.heightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(heightUnitSelection);
        this.heightTextField = createHeightTextField();

        this.spatialStreamsComboBox = createSpatialStreamsComboBox();

        this.shortGuardIntervalCheckBox = createShortGuardIntervalCheckBox();

        // Must exist before createTiltView, which passes it to the AntennaTiltView constructor.
        this.tiltViewMockRadio = radios.get(0).copyWithId(new ID());
        this.tiltView = createTiltView();

        // Create labels
        this.radioIndexLabel = SimulatedRadioHelper.createRadioIndexLabel(editModel.getAccessPointIndex(), radios.get(0).isBluetooth());
        this.antennaLabel = SimulatedRadioHelper.createAntennaLabel();
        this.tiltLabel = SimulatedRadioHelper.createTiltLabel();
        this.bandAndChannelLabel = SimulatedRadioHelper.createBandChannelLabel();
        this.bandLabel = SimulatedRadioHelper.createBandLabel();
        this.channelLabel = SimulatedRadioHelper.createChannelLabel();
        this.powerLabel = SimulatedRadioHelper.createTxPowerLabel(false);
        this.heightLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        this.spatialStreamsLabel = SimulatedRadioHelper.createSpatialStreamsLabel();
        this.shortGuardIntervalLabel = SimulatedRadioHelper.createShortGuardIntervalLabel();
        this.shortGuardIntervalLabel.setWrapText(true);

        // Create antenna selection combobox node
        this.antennaSelectionComboBox = createAntennaSelectionComboBox(allAvailableAntennas);
        this.antennaSelectionNode = createNodeAndWarningLabelContainer();
        this.tiltViewNode = createNodeAndWarningLabelContainer();
        // The warning label is stacked over the tilt diagram in the top-right corner, so the alert
        // icon overlays the diagram instead of taking its own space.
        this.tiltViewNode.getChildren().setAll(tiltView.getNode(), tiltViewWarning);
        tiltViewWarning.setPadding(new Insets(5d));
        StackPane.setAlignment(tiltViewWarning, Pos.TOP_RIGHT);

        // Runs last because each update step reads controls that the constructor assigned above.
        init();
    }

    /**
     * Applies the model's current disabled and linked-antenna state to the freshly built controls
     * and puts the combo box into its container.
     */
    private void init() {
        updateTiltViewDisabledState();
        updateAntennaSelectionNode();
        updateLinkAntennasState();
        updatePowerTextFieldEnabledState();
    }

    /**
     * setAll replaces the container's children, so when the band listener rebuilds the combo box
     * the old node is removed and not stacked under the new one.
     */
    private void updateAntennaSelectionNode() {
        this.antennaSelectionWarning.setPadding(new Insets(0, 5, 0, 0));
        StackPane.setAlignment(antennaSelectionWarning, Pos.CENTER_RIGHT);
        antennaSelectionNode.getChildren().setAll(antennaSelectionComboBox.getNode(), antennaSelectionWarning);
    }

    /**
     * The returned StackPane keeps its preferred size inside a GridPane cell instead of
     * stretching, so the right-aligned warning icon stays next to the control.
     */
    public static StackPane createNodeAndWarningLabelContainer() {
        StackPane container = new StackPane();
        GridPane.setFillHeight(container, false);
        GridPane.setFillWidth(container, false);
        return container;
    }

    /**
     * When the model reports that linked antennas control these settings, the height field is
     * locked and the tilt view's disabled state is recomputed.
     */
    public void updateLinkAntennasState() {
        boolean isLinkAntennas = radioEditModel.isSettingsDisabledByLinkedAntennas();
        heightTextField.setDisable(isLinkAntennas);
        updateTiltViewDisabledState();
    }

    /**
     * The model supplies a flag plus a reason. The reason always goes to the tilt view, but the
     * alert icon and tooltip are added only when the view is disabled for a reason other than the
     * linked-antennas text.
     */
    private void updateTiltViewDisabledState() {
        Pair<Boolean, String> disabledState = radioEditModel.getTiltViewDisabledStateAndReason();
        tiltView.setDisable(disabledState.getKey(), disabledState.getValue());
        if (disabledState.getKey() && !disabledState.getValue().equals(SimulatedRadioHelper.getLinkAntennasTooltipText())) {
            tiltViewWarning.setGraphic(ThemeIcon.ALERT.getImageView(16));
            tiltViewWarning.setTooltip(new Tooltip(disabledState.getValue()));
        }
    }

    /**
     * When the radios disagree on tilt, the diagram starts with an undefined angle and shows the
     * "[ ? ]" prompt. Each user change goes first to the access point view and then to the model
     * through updateTilt.
     */
    private AntennaTiltView createTiltView() {
        boolean tiltAngleDefined = radioEditModel.allRadiosShareSameTilt();
        AntennaTiltView tiltView = new AntennaTiltView(tiltViewMockRadio, !tiltAngleDefined);
        tiltView.setTiltAngleDefined(tiltAngleDefined);
        tiltView.addUpdateListener(() -> {
            double tiltAngle = tiltView.getTiltAngle();
            apEditView.updateAPTilt(tiltAngle);
            updateTilt(tiltAngle);
        });
        tiltView.setUnknownTiltPromptText(MULTIPLE_SELECTIONS);
        return tiltView;
    }

    /**
     * Used when a linked antenna supplies the tilt. It refreshes the diagram from the mock radio
     * and records the change state, but does not call the model's updateAPTilt or the access point
     * view as updateTilt and the tilt listener do.
     */
    public void updateTiltByLinkedAntennas(double tiltAngle) {
        tiltViewMockRadio.setAntennaTilt(tiltAngle);
        tiltView.updateViewFromModel();
        radioEditModel.updateTiltChangedState(radioEditModel.getMountingValue(), tiltAngle);
    }

    /**
     * Called from the tilt view's own listener, so the diagram already shows the angle and is not
     * refreshed here.
     */
    public void updateTilt(double tiltAngle) {
        tiltViewMockRadio.setAntennaTilt(tiltAngle);
        radioEditModel.updateTiltChangedState(radioEditModel.getMountingValue(), tiltAngle);
        radioEditModel.updateAPTilt(tiltAngle);
    }

    /**
     * A new mounting resets the mock radio's tilt to 0 before the diagram is redrawn. The disabled
     * state is then recomputed, the resulting angle is stored through updateTilt, and any tilt
     * warning icon is removed.
     */
    public void setMounting(AntennaType.Mounting mounting) {
        radioEditModel.updateAPMounting(mounting);
        tiltViewMockRadio.setMounting(mounting);
        tiltViewMockRadio.setAntennaTilt(0);
        tiltView.updateViewFromModel();
        updateTiltViewDisabledState();
        updateTilt(tiltView.getTiltAngle());
        tiltViewWarning.setGraphic(null);
    }

    private BandChannelSelection createBandChannelSelection(List<AntennaType> allAvailableAntennas) {
        // The first radio serves as the template for the band and channel options of the whole
        // group.
        SimulatedRadio<?, ?> sampleRadio = radios.get(0);
        BandChannelSelection bandSelection = new BandChannelSelection(sampleRadio, regulatoryDomainSelection, true, false);
        bandSelection.overrideNoSelectionText(MULTIPLE_SELECTIONS);
        Optional<RadioBandChannelState> commonBandChannel = radioEditModel.getBandChannel();
        radioEditModel.getNoBandSelectionChannelSet().ifPresent(bandSelection::overrideNoBandSelectionChannelOptions);
        // With no channel shared by all radios, the selection starts on BandChannel.UNKNOWN, and
        // the "[ ? ]" text overrides the empty-selection display.
        bandSelection.setBandChannel(commonBandChannel.orElse(RadioBandChannelState.create(sampleRadio.getRadioTechnology(), BandChannel.UNKNOWN)));

        // A BLE view without a common band channel starts with no band selection made.
        if (isBLEView && commonBandChannel.isEmpty()) {
            bandSelection.setBandSelectionMade(false);
        }

        // Runs on every band or channel change. It stores the selection in the model, adjusts the
        // antenna when it no longer fits the band, and rebuilds the antenna combo box.
        bandSelection.addUpdateListener(() -> {
            bandSelection.setBandSelectionMade(true);
            FrequencyBand newBand = bandSelection.getSelectedBandChannel().getBandChannel().getChannel().getFrequencyBand();
            radioEditModel.updateBandChannelSelection(Optional.of(bandSelection.getSelectedBandChannel()));

            // True only for a known new band that differs from the shared antenna's band; for
            // example, if the shared antenna is for band A and the user picks a channel in band B,
            // the antenna must change.
            boolean differentBandCondition = radioEditModel.getAntenna().isPresent() && !radioEditModel.getAntenna().get().getFrequencyBand().equals(newBand) && newBand.isKnown();
            if (differentBandCondition) {
                    AntennaType antennaToSet = sampleRadio.getDefaultAntennaType(newBand);
                    // When all radios share one antenna, each gets the default antenna for the new
                    // band. Otherwise the model's antenna types are reset and the diagram falls
                    // back to the first radio's antenna type.
                    if (radioEditModel.allRadiosWithSameAntenna()) {
                        radioEditModel.updateAntenna(antennaToSet);
                        tiltViewMockRadio.setAntenna(antennaToSet);
                    } else {
                        radioEditModel.resetAntennaType();
                        tiltViewMockRadio.setAntenna(sampleRadio.getAntennaType());
                    }
                    tiltView.updateViewFromModel();
            }
            // Rebuilt even when the antenna was not changed, because the filtered list of external
            // antennas depends on the band just selected.
            this.antennaSelectionComboBox = createAntennaSelectionComboBox(allAvailableAntennas);
            updateAntennaSelectionNode();
            // Re-checked after the model update, since the enabled state is read again from the
            // model's someRadiosEnabled.
            updatePowerTextFieldEnabledState();
        });

        return bandSelection;
    }

    private DoubleTextField createPowerTextField() {
        // Shows the shared transmit power when the model has one; otherwise the field starts empty
        // and shows the "[ ? ]" prompt.
        DoubleTextField textField = radioEditModel.getTxPowerValue().map((power) -> SimulatedRadioHelper.createTxPowerTextField(power, txPowerUnitSelection.getTxPowerUnit(), false))
                .orElseGet(() -> SimulatedRadioHelper.createTxPowerTextFieldWithoutInitialValue(txPowerUnitSelection.getTxPowerUnit()));
        textField.setPromptText(MULTIPLE_SELECTIONS);
        // The value reaches the model only when focus leaves the field, so partial typing is never
        // written.
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                radioEditModel.updateTxPower(textField.getValue());
            }
        });
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.setPrefWidth(50d);
        // Locked when no radio in the group is enabled, since there would be nothing to apply a
        // power value to.
        textField.setDisable(!radioEditModel.someRadiosEnabled());
        return textField;
    }

    private void updatePowerTextFieldEnabledState() {
        txPowerTextField.setDisable(!radioEditModel.someRadiosEnabled());
    }

    private DoubleTextField createHeightTextField() {
        DoubleTextField textField = null;
        // Same pattern as the power field: a shared height becomes the initial value in the
        // selected length unit, and a mixed height leaves the field empty with a prompt.
        if (radioEditModel.getHeight().isPresent()) {
            textField = SimulatedRadioHelper.createHeightTextField(radioEditModel.getHeight().get(), lengthUnitSelection);
        } else {
            textField = SimulatedRadioHelper.createHeightTextFieldWithNoInitialValue();
        }
        textField.setPromptText(MULTIPLE_SELECTIONS);
        DoubleTextField heightField = textField;
        // On focus loss the height is sent to the access point view first and then to the model.
        heightField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                double currentValue = heightField.getValue();
                apEditView.updateSimulatedAPHeight(currentValue);
                radioEditModel.updateHeight(currentValue);
            }
        });
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.setPrefWidth(50d);
        return textField;
    }

    /**
     * Only updates the shown value; nothing reaches the model here, because the focus listener
     * fires only when the user leaves the field.
     */
    public void updateHeightByLinkedAntennas(double currentValue) {
        heightTextField.setValue(currentValue);
    }

    private Optional<ComboBox<Integer>> createSpatialStreamsComboBox() {
        if (this.isBLEView) {
            return Optional.empty();
        }
        // Spatial streams apply only when every WLAN radio is 802.11n or later; otherwise the
        // control is omitted.
        if (!radioEditModel.allWLANRadiosOfAtLeast80211NTechnology()) {
            return Optional.empty();
        }
        ComboBox<Integer> spatialStreamsComboBox = new ComboBox<>();
        JavaFXStyle.styleComboBox(spatialStreamsComboBox, COMBOBOX_NARROWED_STYLE_CLASS);
        spatialStreamsComboBox.setPrefWidth(50d);
        // The choices come from Numbers.inclusiveRange starting at 1 and ending at the highest
        // stream count the model allows for the group.
        spatialStreamsComboBox.getItems().addAll(Numbers.inclusiveRange(1, radioEditModel.findMaximumSpatialStreamsValueToSet()));
        if (radioEditModel.allRadiosHaveSameSpatialStreamCount()) {
            // The cast is valid because BLE views returned earlier, so the first radio is a Wi-Fi
            // radio.
            spatialStreamsComboBox.getSelectionModel().select(
                    Integer.valueOf(((SimulatedWifiRadio) radios.get(0)).getSpatialStreamCount()));
        } else {
            spatialStreamsComboBox.setPromptText(MULTIPLE_SELECTIONS);
        }
        // The listener is attached after the initial selection, so showing the shared count does
        // not write it back to the model.
        spatialStreamsComboBox.getSelectionModel()
                .selectedItemProperty()
                .addListener((ChangeListener<Integer>) (observable, oldValue, newValue) -> radioEditModel.setSpatialStreams(newValue));
        return Optional.of(spatialStreamsComboBox);
    }

    private Optional<CheckBox> createShortGuardIntervalCheckBox() {
        if (!radioEditModel.allWLANRadiosOfAtLeast80211NTechnology() || this.isBLEView) {
            return Optional.empty();
        }
        CheckBox checkBox = new CheckBox();
        checkBox.setPadding(AccessPointEditView.CHECKBOX_PADDING);
        Optional<Boolean> shortGuardIntervalState = radioEditModel.getShortGuardIntervalState();
        // Use the shared state if there is one, otherwise show as indeterminate
        if (shortGuardIntervalState.isPresent()) {
            checkBox.setSelected(shortGuardIntervalState.get());
        } else {
            // A mixed state is shown as indeterminate. Because indeterminate is not allowed as a
            // user choice, the first click clears it and checks the box, and later clicks only
            // toggle between checked and unchecked.
            checkBox.indeterminateProperty().set(true);
            checkBox.setAllowIndeterminate(false);
        }
        // Attached after the initial state is set, so only user changes reach the model.
        checkBox.selectedProperty()
                .addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> radioEditModel.setShortGuardInterval(newValue));
        return Optional.of(checkBox);
    }

    /**
     * Decides how the antenna combo box behaves. Radios on mixed bands, or radios with internal
     * antennas that differ, get a disabled combo box with a warning. Radios with one identical
     * internal antenna get that antenna as the only option. Radios without internal antennas get
     * the external Wi-Fi antennas for the band, preselected only when all radios share the same
     * antenna.
     */
    private SearchableComboBox<AntennaType> createAntennaSelectionComboBox(List<AntennaType> allAvailableAntennas) {
        FrequencyBand selectedBand = bandChannelSelection.getSelectedBandChannel().getBandChannel().getChannel().getFrequencyBand();
        AntennaType selectedValue = null;
        boolean containsInternalAntennas = radioEditModel.containsInternalAntennas();
        boolean allAntennasIdentical = radioEditModel.allRadiosWithSameAntenna();
        boolean allRadiosSameBand = radioEditModel.allRadiosOnSameFrequencyBand();
        boolean enabled = true;
        Optional<String> buttonLabel = Optional.empty();
        BaseObjectSelection objectSelect = new BaseObjectSelection();
        List<AntennaType> externalWifiAntennasFilteredForSelectedBand = AntennaTypeRepository.filterApplicableExternalWifiAntennasForBand(allAvailableAntennas, selectedBand);
        // Checked first: no antenna list fits radios on different bands, so the combo box gets no
        // options at all.
        if (!allRadiosSameBand) {
            buttonLabel = Optional.of(SELECTION_NOT_AVAILABLE);
            updateAntennaSelectionWarningLabel(true, ANTENNA_WARNING_MULTIPLE_BANDS);
            enabled = false;
        } else if (containsInternalAntennas) { // All radios share same frequency band & have internal antennas
            if (allAntennasIdentical) {
                selectedValue = radioEditModel.getAntenna().get();
                // Internal antennas cannot be swapped, so the shared one is offered as the only
                // choice.
                objectSelect.setOptions(Collections.singletonList(selectedValue), selectedValue);
            } else { // There are different internal antenna types
                buttonLabel = Optional.of(SELECTION_NOT_AVAILABLE);
                updateAntennaSelectionWarningLabel(true, ANTENNA_WARNING_INTERNAL_ANTENNAS);
                enabled = false;
            }
        } else {
            if (allAntennasIdentical) {
                selectedValue = radioEditModel.getAntenna().get();
                objectSelect.setOptions(externalWifiAntennasFilteredForSelectedBand, selectedValue);
            } else {
                objectSelect.setOptions(externalWifiAntennasFilteredForSelectedBand);
                // Mixed external antennas: the full filtered list is offered with nothing
                // preselected, and the button explains that the values differ.
                buttonLabel = Optional.of(MULTIPLE_SELECTIONS + " " + MULTIPLE_SELECTIONS_EXPLANATION);
            }
        }
        // Any warning left from an earlier build is cleared when the combo box is usable.
        if (enabled) {
            updateAntennaSelectionWarningLabel(false, "");
        }
        ObjectSelectionSearchableComboBoxData<AntennaType> data = new ObjectSelectionSearchableComboBoxData<>(
                objectSelect, settings, RadioEditView.createAntennaSelectionComboboxTypeNameForFrequencyBand(selectedBand));
        SearchableComboBox<AntennaType> combobox = SearchableComboBox.create(new SearchableComboBoxModel<>(data), 230, 22);
        combobox.setMenuItemLabelMaxWidth(300d);
        // Each menu entry gets a 40 by 40 drawing of the antenna's gain pattern in both planes,
        // painted in the theme's text colour.
        combobox.setMenuItemLabelGraphicPainter(antennaType ->
                AntennaShapeFactory.paintedGainsBothPlanes(
                        new Dimension2D(40, 40), 0, antennaType, true, true,
                        JavaFXStyle.getCurrentTheme().getTextColor()));
        // Choosing an antenna removes the "[ ? ]" label and stores the antenna in the model and
        // the mock radio. It then applies the antenna's default mounting through setMounting,
        // which resets tilt to 0, and informs the access point view.
        combobox.addItemClickedListener(() -> {
            AntennaType newAntennaType = data.selectedItemProperty().get();
            combobox.revertOverrideDefaultButtonLabel();
            radioEditModel.updateAntenna(newAntennaType);
            tiltViewMockRadio.setAntenna(newAntennaType);
            setMounting(newAntennaType.getDefaultMounting());
            apEditView.updateAPMounting(newAntennaType.getDefaultMounting());
            apEditView.updateNotificationsLabelText();
        });
        buttonLabel.ifPresent((label) -> {
            combobox.overrideDefaultButtonLabel(new Label(label));
            // Only the not-available label disables the node; the mixed-antenna label keeps the
            // combo box usable.
            if (label.equals(SELECTION_NOT_AVAILABLE)) {
                combobox.getNode().setDisable(true);
            }
        });

        combobox.setPopupEnabled(enabled);
        return combobox;
    }

    /**
     * Either sets both the alert icon and the tooltip or clears both, so a tooltip never remains
     * without its icon.
     */
    private void updateAntennaSelectionWarningLabel(boolean show, String tooltipText) {
        if (show) {
            this.antennaSelectionWarning.setGraphic(ThemeIcon.ALERT.getImageView(16));
            this.antennaSelectionWarning.setTooltip(new Tooltip(tooltipText));
        } else {
            this.antennaSelectionWarning.setGraphic(null);
            this.antennaSelectionWarning.setTooltip(null);
        }
    }

    public BandChannelSelection getBandChannelSelection() {
        return bandChannelSelection;
    }

    public DoubleTextField getPowerTextField() {
        return txPowerTextField;
    }

    public DoubleTextField getHeightTextField() {
        return heightTextField;
    }

    public Optional<ComboBox<Integer>> getSpatialStreamsComboBox() {
        return spatialStreamsComboBox;
    }

    public Optional<CheckBox> getShortGuardIntervalCheckBox() {
        return shortGuardIntervalCheckBox;
    }

    public Node getAntennaSelectionNode() {
        return antennaSelectionNode;
    }

    public Label getRadioIndexLabel() {
        return radioIndexLabel;
    }

    public Label getAntennaLabel() {
        return antennaLabel;
    }

    public Label getPowerLabel() {
        return powerLabel;
    }

    public Label getPowerUnitLabel() {
        return powerUnitLabel;
    }

    public Label getHeightLabel() {
        return heightLabel;
    }

    public Label getHeightUnitLabel() {
        return heightUnitLabel;
    }

    public Label getSpatialStreamsLabel() {
        return spatialStreamsLabel;
    }

    public Label getShortGuardIntervalLabel() {
        return shortGuardIntervalLabel;
    }

    public Label getTiltLabel() {
        return tiltLabel;
    }

    public Node getTiltViewNode() {
        return tiltViewNode;
    }

    /**
     * Removes the tilt listeners so a discarded panel no longer forwards tilt changes to the
     * access point view and the model.
     */
    public void dispose() {
        this.tiltView.removeAllUpdateListeners();
    }

    /**
     * Places band, channel, power, height and the optional Wi-Fi controls in a left grid with
     * fixed label and value columns. The antenna and tilt controls go in a right grid. With
     * combinedAntennaTiltLabel, one "antenna / tilt" label sits above both controls in a single
     * column; otherwise each control has its own label in a 50-wide column.
     */
    public Pane createBox(boolean combinedAntennaTiltLabel) {
        VBox radioContainer = new VBox(5d);
        radioContainer.setAlignment(Pos.TOP_LEFT);
        Label radioIndexLabel = getRadioIndexLabel();
        radioContainer.getChildren().add(radioIndexLabel);
        HBox row = new HBox(30d);
        row.setAlignment(Pos.TOP_LEFT);
        radioContainer.getChildren().add(row);
        GridPane leftContainer = new GridPane();
        leftContainer.setHgap(5d);
        leftContainer.setVgap(5d);
        row.getChildren().add(leftContainer);
        leftContainer.getColumnConstraints().addAll(
                new ColumnConstraints(90),
                new ColumnConstraints(85)
        );
        GridPane.setFillWidth(getBandChannelSelection().getNode(), true);
        GridPane.setFillHeight(getBandChannelSelection().getNode(), false);
        // The counter advances only when a row is added, so optional rows leave no empty gaps.
        int row_0 = 0;
        leftContainer.addRow(row_0++, radioIndexLabel);
        BandChannelSelection bandChannelSelection = getBandChannelSelection();
        leftContainer.addRow(row_0++, bandLabel, bandChannelSelection.getBandNode());
        // The channel row is added only when the band and channel selection provides a separate
        // channel node.
        if (bandChannelSelection.getChannelNode() != null) {
            leftContainer.addRow(row_0++, channelLabel, bandChannelSelection.getChannelNode());
        }
        leftContainer.addRow(row_0++, getPowerLabel(), createValueTextFieldAndUnitLabelNode(getPowerTextField(), getPowerUnitLabel()));
        leftContainer.addRow(row_0++, getHeightLabel(), createValueTextFieldAndUnitLabelNode(getHeightTextField(), getHeightUnitLabel()));

        if (getSpatialStreamsComboBox().isPresent()) {
            leftContainer.addRow(row_0++, getSpatialStreamsLabel(), getSpatialStreamsComboBox().get());
        }
        if (getShortGuardIntervalCheckBox().isPresent()) {
            leftContainer.addRow(row_0++, getShortGuardIntervalLabel(), getShortGuardIntervalCheckBox().get());
        }

        GridPane rightContainer = new GridPane();
        rightContainer.setHgap(5d);
        rightContainer.setVgap(5d);
        row.getChildren().add(rightContainer);

        if (combinedAntennaTiltLabel) {
            rightContainer.getColumnConstraints().addAll(
                    new ColumnConstraints()
            );
            int row_1 = 0;
            // An empty node fills row 0 of the right grid, where the left grid holds the radio
            // index label, so the antenna rows start one row down.
            rightContainer.addRow(row_1++, AccessPointEditView.emptyNode());
            HBox labelContainer = new HBox(5d);
            labelContainer.getChildren().addAll(getAntennaLabel(), new Label("/"), getTiltLabel());
            rightContainer.addRow(row_1++, labelContainer);
            rightContainer.addRow(row_1++, getAntennaSelectionNode());
            rightContainer.addRow(row_1++, getTiltViewNode());
        }
        else {
            rightContainer.getColumnConstraints().addAll(
                    new ColumnConstraints(50),
                    new ColumnConstraints()
            );
            int row_1 = 0;
            rightContainer.addRow(row_1++, AccessPointEditView.emptyNode());
            rightContainer.addRow(row_1++, getAntennaLabel(), getAntennaSelectionNode());
            rightContainer.addRow(row_1++, getTiltLabel(), getTiltViewNode());
        }
        // An empty node closes the box, leaving a gap before the next radio's panel.
        radioContainer.getChildren().add(AccessPointEditView.emptyNode());
        return radioContainer;
    }

    /**
     * Puts an input field and its unit label side by side, 10 apart and vertically centred.
     */
    private static HBox createValueTextFieldAndUnitLabelNode(TextField field, Label valueTypeLabel) {
        HBox box = new HBox(10d);
        box.setAlignment(Pos.CENTER_LEFT);
        box.getChildren().setAll(field, valueTypeLabel);
        return box;
    }
}
